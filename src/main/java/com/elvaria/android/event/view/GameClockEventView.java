/*
 * Shows an event's status text in upper case and exposes the event's phase as a custom drawable
 * state, so styles can change the look per phase. update sets the phase first and then the text.
 * refreshDrawableState makes Android call onCreateDrawableState, which maps the stored EventStatus
 * to one of three state attributes. A null event or null status text hides the view.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

public class GameClockEventView extends TextView implements EventView {

    @SuppressWarnings("unused")
    private static final String TAG = GameClockEventView.class.getSimpleName();

    /**
     * Read by onCreateDrawableState; set only in updateState.
     */
    protected EventStatus mEventStatus;

    protected static int[] STATE_IN_PROGRESS = new int[]{R.attr.state_inprogress};
    protected static int[] STATE_PREGAME = new int[]{R.attr.state_pregame};
    protected static int[] STATE_FINAL = new int[]{R.attr.state_final};

    public GameClockEventView(Context context) {
        this(context, null);
    }

    public GameClockEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evGameClockEventViewStyle);
    }

    public GameClockEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(isInEditMode()) {
        }
    }

    @Override
    public void update(EventWrapper event) {
        updateState(event);
        updateGameClockText(event);
    }

    protected void updateState(EventWrapper event){

        if(event != null && event.getEvent() != null) {
            mEventStatus = event.getEvent().getEventStatus();
        }
        else {
            mEventStatus = null;
        }

        // The wrapper's in-progress flag wins over the status reported by the event itself.
        if(event != null && event.getIsInProgressState()){
            mEventStatus = EventStatus.IN_PROGRESS;
        }

        refreshDrawableState();
    }

    protected void updateGameClockText(EventWrapper eventWrapper){

        if(eventWrapper == null) {
            this.setVisibility(View.GONE);
        }
        else {
            String gameProgress = this.getTextForGameClock(eventWrapper);

            // Null text hides the view; any non-null text, even empty, makes it visible.
            if(gameProgress == null) {
                this.setVisibility(View.GONE);
            }
            else {
                this.setVisibility(View.VISIBLE);
                this.setText(gameProgress.toUpperCase());
            }
        }
    }

    /**
     * Subclasses can override this to supply other text; the caller only passes a non-null
     * wrapper.
     */
    protected String getTextForGameClock(EventWrapper eventWrapper){
        return eventWrapper.getEventStatus(getContext());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        int[] drawableState = null;

        if (mEventStatus == null) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // One extra slot is reserved for the single custom state merged below. FINAL and
            // CANCELLED map to state_final; PRE_GAME, SCHEDULED, DELAYED and POSTPONED map to
            // state_pregame; IN_PROGRESS maps to state_inprogress.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            if (mEventStatus.equals(EventStatus.FINAL) || mEventStatus.equals(EventStatus.CANCELLED)) {
                mergeDrawableStates(drawableState, STATE_FINAL);
            } else if (mEventStatus.equals(EventStatus.PRE_GAME) || mEventStatus.equals(EventStatus.SCHEDULED) || mEventStatus.equals(EventStatus.DELAYED) || mEventStatus.equals(EventStatus.POSTPONED)) {
                mergeDrawableStates(drawableState, STATE_PREGAME);
            } else if (mEventStatus.equals(EventStatus.IN_PROGRESS)) {
                mergeDrawableStates(drawableState, STATE_IN_PROGRESS);
            } else {
                // Any other status gets no custom state, so the array is rebuilt without the extra
                // slot.
                drawableState = super.onCreateDrawableState(extraSpace);
            }

        }

        return drawableState;
    }

}
