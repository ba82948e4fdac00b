/*
 * Shows the number of outs for a baseball event as an upper-case label built from the numberOfOuts
 * plural resource. update hides the view and reveals it only when a baseball wrapper holds an
 * event with a non-empty outs string.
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
import com.elvaria.android.gameday.R;

import java.util.Locale;

public class BaseballOutsEventView extends TextView implements EventView {
    public BaseballOutsEventView(Context context) {
        super(context);
    }

    public BaseballOutsEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        setVisibility(View.GONE);

        if (eventWrapper != null && eventWrapper.getEvent() != null
                && eventWrapper instanceof BaseballEventWrapper
                && !TextUtils.isEmpty(eventWrapper.getEvent().getDetails().getOuts())) {
            // getOuts must hold a decimal integer string; the parsed count both selects the plural
            // form and fills the format argument.
            int outs = Integer.valueOf(eventWrapper.getEvent().getDetails().getOuts());
            // Locale.US keeps the upper-casing independent of the device's locale.
            setText(getResources().getQuantityString(R.plurals.numberOfOuts, outs, outs).toUpperCase(Locale.US));
            setVisibility(VISIBLE);
        }
    }
}
