package com.elvaria.android.event.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elvaria.android.event.util.ViewFinder;
import com.elvaria.android.event.view.EventView;
import com.elvaria.android.event.view.state.EventState;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

import java.util.List;

/**
 * Container class that holds Event View Combinations, and by default it support Event State changes
 * and applies properly the Drawable State. If any Views inside the holder implements
 * the EventView interface, the update method will be called on each one of them.
 */
public class FrameLayoutEventViewGroup extends FrameLayout implements EventView {

    private static final int[] STATE_PREGAME = new int[] { R.attr.state_pregame };
    private static final int[] STATE_INPROGRESS = new int[] { R.attr.state_inprogress };
    private static final int[] STATE_FINAL = new int[] { R.attr.state_final };

    /**
     * Null until the first update whose wrapper carries an event. While null, no event state is
     * added to the drawable state.
     */
    private EventState mEventState;

    /**
     * Assigned only in onFinishInflate, so a group built in code without inflation keeps this null
     * and forwards no updates.
     */
    protected List<EventView> eventSubviewHolder;

    public FrameLayoutEventViewGroup(Context context) {
        this(context, null);
    }

    public FrameLayoutEventViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) { }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keep a list of the sub views if necessary so that a single update method can
        // propagate the update call to all of them
        eventSubviewHolder = ViewFinder.getInstance().findTopLevelEventViews(this);
    }


    /**
     * Children are updated before this group's own state, and each child gets the same wrapper,
     * even a null one.
     */
    @Override
    public void update(EventWrapper eventWrapper) {
        // Call update method on the subViewHolder
        if (eventSubviewHolder != null) {
            for (EventView eventSubView : eventSubviewHolder) {
                eventSubView.update(eventWrapper);
            }
        }
        // Apply the necessary event state changes
        updateEventState(eventWrapper);
    }

    /**
     * A null wrapper or event keeps the previous state, but the drawable state is still refreshed.
     */
    private void updateEventState(EventWrapper eventWrapper) {
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            EventStatus eventStatus = eventWrapper.getEvent().getEventStatus();

            // Any status other than in progress or final, including null, maps to Pregame.
            if (EventStatus.IN_PROGRESS.equals(eventStatus)) {
                mEventState = EventState.InProgress;
            } else if (EventStatus.FINAL.equals(eventStatus)) {
                mEventState = EventState.Final;
            } else {
                // Preparing as default to be Pregame, given that for additional facts we don't
                // know about the Event view Combination
                mEventState = EventState.Pregame;
            }
        }
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot makes room for the single event-state attribute merged below. Without it
        // mergeDrawableStates has no space to write into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (EventState.Pregame.equals(mEventState)) {
            mergeDrawableStates(drawableState, STATE_PREGAME);
        } else if (EventState.InProgress.equals(mEventState)) {
            mergeDrawableStates(drawableState, STATE_INPROGRESS);
        } else if (EventState.Final.equals(mEventState)) {
            mergeDrawableStates(drawableState, STATE_FINAL);
        }
        return drawableState;
    }
}
