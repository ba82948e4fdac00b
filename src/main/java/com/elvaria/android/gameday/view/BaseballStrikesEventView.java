/*
 * Shows a baseball event's strike count as "Strikes: " followed by the value from the event
 * details. update shows the label only for a non-null baseball wrapper that holds an event.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.EventView;
import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;

public class BaseballStrikesEventView extends TextView implements EventView {
    public BaseballStrikesEventView(Context context) {
        super(context);
    }

    public BaseballStrikesEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        // Hiding up front keeps the label hidden for any wrapper that fails the checks below, so
        // no earlier count lingers.
        setVisibility(View.GONE);

        if (eventWrapper != null && eventWrapper.getEvent() != null
                && eventWrapper instanceof BaseballEventWrapper) {
            setText("Strikes: " + eventWrapper.getEvent().getDetails().getStrikes());
            setVisibility(VISIBLE);
        }
    }
}
