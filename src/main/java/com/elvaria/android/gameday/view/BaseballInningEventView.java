/*
 * Shows the game status text for a baseball event, but only while the event is in progress,
 * delayed or postponed. update hides the label, checks that the wrapper is a baseball wrapper with
 * an event and details, and then lets the wrapper format the status text using this view's
 * context.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.EventView;
import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;

public class BaseballInningEventView extends TextView implements EventView {

    public BaseballInningEventView(Context context) {
        this(context, null);
    }

    public BaseballInningEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseballInningEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        setVisibility(View.GONE);
        if (eventWrapper != null && eventWrapper instanceof BaseballEventWrapper
                && eventWrapper.getEvent() != null && eventWrapper.getEvent().getDetails () != null) {

            EventStatus state = eventWrapper.getEvent().getEventStatus();
            // Any other status leaves the label hidden by the earlier setVisibility call, so, for
            // example, a finished game shows nothing here.
            if (state.equals(EventStatus.IN_PROGRESS) || state.equals(EventStatus.DELAYED) || state.equals(EventStatus.POSTPONED)) {
                setText (eventWrapper.getEventStatus (getContext()));
                setVisibility(View.VISIBLE);
            }
        }
    }
}
