/*
 * Shows the current pitcher's name for a baseball event as "Pitcher: <name> | ", with a trailing
 * bar separator. update hides the view and reveals it only when the wrapper is a baseball wrapper
 * with an event, details and a non-empty pitcher name.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.EventView;
import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;

public class BaseballPitcherEventView extends TextView implements EventView {
    public BaseballPitcherEventView(Context context) {
        super(context);
    }

    public BaseballPitcherEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        setVisibility(View.GONE);

        if (eventWrapper != null && eventWrapper instanceof BaseballEventWrapper
                && eventWrapper.getEvent() != null
                && eventWrapper.getEvent().getDetails() != null
                && !TextUtils.isEmpty(eventWrapper.getEvent().getDetails().getPitcherName())) {

            // A null or empty name fails the TextUtils.isEmpty check above, so the label stays
            // hidden instead of showing "Pitcher:  | ".
            String name = eventWrapper.getEvent().getDetails().getPitcherName();
            setText("Pitcher: " + name + " | ");
            setVisibility(VISIBLE);
        }
    }
}
