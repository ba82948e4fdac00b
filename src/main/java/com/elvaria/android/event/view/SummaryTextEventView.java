/*
 * Shows a short summary for an event and, like the status view, exposes the event's phase as a
 * custom drawable state. update first hides the view and calls updateState to set the status and
 * started flag and refresh the drawable state. It then picks one text: an outs count for
 * in-progress baseball, the wrapper's summary for in-progress events, or the status name for
 * postponed and delayed events. The view becomes visible only when that text is non-empty, and is
 * hidden again for null events or basketball sport codes.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

public class SummaryTextEventView extends TextView implements EventView {

    //style extras
    private boolean mAutoHideView = true;

    //state extras
    protected static int[] STATE_IN_PROGRESS = {R.attr.state_inprogress};
    protected static int [] STATE_PREGAME = { R.attr.state_pregame };
    protected static int [] STATE_FINAL = { R.attr.state_final };

    /**
     * Protected, so subclasses can read the phase that the drawable state is built from.
     */
    protected EventStatus mEventStatus;
    private boolean mHasStarted = false;

    public SummaryTextEventView(Context context) {
        this(context, null);
    }

    public SummaryTextEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evSummaryTextEventViewStyle);
    }

    public SummaryTextEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //load the extra styles.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SummaryTextEventViewStyle, defStyle, 0);
        try {
            // The style attribute falls back to the field default of true, and the TypedArray is
            // recycled even if reading fails.
            mAutoHideView = a.getBoolean(R.styleable.SummaryTextEventViewStyle_autoHideView, mAutoHideView);
        }finally{
            a.recycle();
        }
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        if (mAutoHideView) {
            //Auto hide the view
            setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the layout space, so neighbours do not shift while the summary is
            // empty.
            setVisibility(View.INVISIBLE);
        }

        if (eventWrapper != null) {
            updateState(eventWrapper);

            String summaryText = "";
            if (eventWrapper instanceof BaseballEventWrapper && eventWrapper.getIsInProgressState() && eventWrapper.getEvent().getDetails().getOuts() != null ){
                // Builds the outs label from the trimmed count, singular only for exactly "1": "1"
                // gives "1 Out", and "2" gives "2 Outs".
                summaryText = eventWrapper.getEvent().getDetails().getOuts().trim() + " Out" + (eventWrapper.getEvent().getDetails().getOuts().trim().equals("1") ? "" : "s");
            }
            else if (EventStatus.IN_PROGRESS.equals(mEventStatus)){
                summaryText = eventWrapper.getEventSummary(getContext());
            }
            else if(EventStatus.POSTPONED.equals(mEventStatus) || EventStatus.DELAYED.equals(mEventStatus)){
                // The enum constant's string form becomes the visible text.
                summaryText = mEventStatus.toString();
            }

            if (!TextUtils.isEmpty(summaryText)) {
                setText(summaryText);
                setVisibility(View.VISIBLE);
            }

            // This runs last, so it hides the view even after text was set, for a null event or
            // any sport code containing "baskbl"; it also overrides the INVISIBLE choice above.
            if (eventWrapper.getEvent() == null || (eventWrapper.getEvent().getSportCode() != null && eventWrapper.getEvent().getSportCode().contains("baskbl"))){
                setVisibility(View.GONE);
            }
        }
    }

    private void updateEventStatus(EventWrapper eventWrapper){
        if (eventWrapper != null && eventWrapper.getEvent() != null){
            mEventStatus = eventWrapper.getEvent().getEventStatus();
        }else{
            mEventStatus = null;
        }
    }

    protected void updateState(EventWrapper eventWrapper){
        updateEventStatus(eventWrapper);

        if (eventWrapper != null && eventWrapper.getIsInProgressState()) {
            mEventStatus = EventStatus.IN_PROGRESS;
        }

        // Started means the event has a known status and a non-empty list of plays.
        if (eventWrapper != null && mEventStatus != null && eventWrapper.getEvent() != null &&
                eventWrapper.getEvent().getPlays() != null && (!eventWrapper.getEvent().getPlays().isEmpty())){
            // Set on every update, so it does not carry over across updates of a reused
            // view.
            mHasStarted = true;
        } else {
            mHasStarted = false;
        }

        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int [] drawableState;

        if (mEventStatus == null){
            drawableState = super.onCreateDrawableState(extraSpace);
        }else{
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            if (mEventStatus.equals(EventStatus.FINAL) ||
                    mEventStatus.equals(EventStatus.CANCELLED)) {
                mergeDrawableStates(drawableState, STATE_FINAL);
            } else if (mEventStatus.equals(EventStatus.PRE_GAME) ||
                    mEventStatus.equals(EventStatus.SCHEDULED) ||
                    ((mEventStatus.equals(EventStatus.DELAYED) ||
                            mEventStatus.equals(EventStatus.POSTPONED)) && (!mHasStarted))) {
                // Delayed or postponed events without plays map to pregame; with plays they reach
                // the in-progress branch.
                mergeDrawableStates(drawableState, STATE_PREGAME);
            } else if (mEventStatus.equals(EventStatus.IN_PROGRESS) ||
                    ((mEventStatus.equals(EventStatus.POSTPONED) ||
                            mEventStatus.equals(EventStatus.DELAYED)) &&
                            mHasStarted)) {
                mergeDrawableStates(drawableState, STATE_IN_PROGRESS);
            } else {
                // Any other status gets the base state without the reserved slot.
                drawableState = super.onCreateDrawableState(extraSpace);
            }
        }

        return drawableState;
    }
}
