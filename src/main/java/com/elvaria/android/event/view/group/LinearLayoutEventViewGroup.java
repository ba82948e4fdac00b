package com.elvaria.android.event.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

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
public class LinearLayoutEventViewGroup extends LinearLayout implements EventView {

    private static final int[] STATE_PREGAME = new int[] { R.attr.state_pregame };
    private static final int[] STATE_INPROGRESS = new int[] { R.attr.state_inprogress };
    private static final int[] STATE_FINAL = new int[] { R.attr.state_final };

    /**
     * Starts as Pregame, so the pregame state applies before any update. During the superclass
     * constructor this initializer has not yet run, so drawable state computed then has no event
     * state.
     */
    protected EventState mEventState = EventState.Pregame;

    /**
     * Assigned only in onFinishInflate, so a group created in code without inflation keeps this
     * null and forwards nothing.
     */
    protected List<EventView> eventSubviewHolder;

    public LinearLayoutEventViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) { }
    }

    public LinearLayoutEventViewGroup(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Keep a list of the sub views if necessary so that a single update method can
        // propagate the update call to all of them
        eventSubviewHolder = ViewFinder.getInstance().findTopLevelEventViews(this);
    }


    /**
     * Children are updated first, then this group's own drawable state, with the same wrapper
     * passed to all.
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
     * A null wrapper or event leaves the previous state in place, yet the drawable state is
     * refreshed anyway.
     */
    private void updateEventState(EventWrapper eventWrapper) {
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            EventStatus eventStatus = eventWrapper.getEvent().getEventStatus();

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
        // One slot is added for the one event-state attribute merged below; mergeDrawableStates
        // needs that room in the array.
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
