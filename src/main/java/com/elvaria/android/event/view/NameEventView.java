/*
 * Shows the event's name from the wrapper and hides itself when there is no event, no event model
 * or no name text.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

public class NameEventView extends TextView implements EventView {

    public NameEventView(Context context) {
        this(context, null);
    }

    public NameEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evNameEventViewStyle);
    }

    public NameEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper event) {
        // Hidden first, so every path that finds no name ends hidden.
        setVisibility(GONE);

        if(event == null || event.getEvent() == null) {
            // nothing to do, we are already GONE.
        }
        else {
            String text = event.getEventName(getContext());

            if(!TextUtils.isEmpty(text)) {
                setText(text);
                setVisibility(VISIBLE);
            } else {
                // nothing to do, we are already GONE.
            }
        }
    }
}
