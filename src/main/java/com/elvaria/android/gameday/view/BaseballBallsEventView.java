/*
 * Shows a baseball event's ball count as a text label. update hides the view, then sets "Balls: "
 * plus the count and shows it only for a non-null baseball wrapper that holds an event.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.EventView;
import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;

public class BaseballBallsEventView extends TextView implements EventView {
    public BaseballBallsEventView(Context context) {
        super(context);
    }

    public BaseballBallsEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        // Hiding first means a null, non-baseball or eventless wrapper leaves the label hidden
        // instead of showing a stale count.
        setVisibility(View.GONE);

        if (eventWrapper != null && eventWrapper.getEvent() != null
                && eventWrapper instanceof BaseballEventWrapper) {
            setText("Balls: " + eventWrapper.getEvent().getDetails().getBalls());
            setVisibility(VISIBLE);
        }
    }
}
