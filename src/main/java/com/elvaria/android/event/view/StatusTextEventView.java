/*
 * Shows an event's status text and exposes the event's phase as a custom drawable state, so a
 * styled background or text colour can follow it. update hides the view, then recomputes the
 * status and the started flag through updateState. It shows the trimmed status text only when the
 * wrapper returns some. updateState ends with refreshDrawableState, which makes the framework call
 * onCreateDrawableState with the new fields.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

public class StatusTextEventView extends AutoResizeTextView implements EventView {

    /**
     * Single-attribute state sets; onCreateDrawableState merges at most one of them into the
     * view's state.
     */
    protected static int[] STATE_IN_PROGRESS = {R.attr.state_inprogress};
    protected static int [] STATE_PREGAME = { R.attr.state_pregame };
    protected static int [] STATE_FINAL = { R.attr.state_final };

    private EventStatus mEventStatus;
    private boolean mHasStarted = false;

    public StatusTextEventView(Context context) {
        this(context, null);
    }

    public StatusTextEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evStatusTextEventViewStyle);
    }

    public StatusTextEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        //Auto hide the view
        setVisibility(View.GONE);

        // A null wrapper leaves the view gone and keeps the previous state fields.
        if (eventWrapper != null) {
            updateState(eventWrapper);

            String statusText = eventWrapper.getEventStatus(getContext());

            if (!TextUtils.isEmpty(statusText)) {
                setText(statusText.trim());
                setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateState(EventWrapper eventWrapper){
        if (eventWrapper != null && eventWrapper.getEvent() != null){
            mEventStatus = eventWrapper.getEvent().getEventStatus();
        }else{
            mEventStatus = null;
        }

        // The wrapper's in-progress flag overrides whatever status the event reports.
        if (eventWrapper != null && eventWrapper.getIsInProgressState()) {
            mEventStatus = EventStatus.IN_PROGRESS;
        }

        mHasStarted = false;
        if (eventWrapper != null && mEventStatus != null &&
                eventWrapper.getEvent() != null && eventWrapper.getEvent().getPlays() != null && (!eventWrapper.getEvent().getPlays().isEmpty())){
            // Reset on each update. When the current event has plays, delayed or
            // postponed statuses map to in-progress.
            mHasStarted = true;
        }

        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int [] drawableState;

        if (mEventStatus == null){
            drawableState = super.onCreateDrawableState(extraSpace);
        }else{
            // One extra slot is reserved for the single state merged below.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            if (mEventStatus.equals(EventStatus.FINAL) ||
                    mEventStatus.equals(EventStatus.CANCELLED)) {
                // Final and cancelled events share the final state.
                mergeDrawableStates(drawableState, STATE_FINAL);
            } else if (mEventStatus.equals(EventStatus.PRE_GAME) ||
                    mEventStatus.equals(EventStatus.SCHEDULED) ||
                    ((mEventStatus.equals(EventStatus.DELAYED) ||
                            mEventStatus.equals(EventStatus.POSTPONED)) && (!mHasStarted))) {
                // Delayed or postponed events without plays count as pregame; with plays they
                // reach the in-progress branch below.
                mergeDrawableStates(drawableState, STATE_PREGAME);
            } else if (mEventStatus.equals(EventStatus.IN_PROGRESS) ||
                    ((mEventStatus.equals(EventStatus.POSTPONED) ||
                            mEventStatus.equals(EventStatus.DELAYED)) &&
                            mHasStarted)) {
                mergeDrawableStates(drawableState, STATE_IN_PROGRESS);
            } else {
                // Any other status gets the plain base state, replacing the array that had the
                // reserved slot.
                drawableState = super.onCreateDrawableState(extraSpace);
            }
        }

        return drawableState;
    }
}
