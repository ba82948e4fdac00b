/*
 * Shows the event's description from the wrapper and stays GONE when there is no wrapper or the
 * description is empty.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

public class DescriptionEventView extends TextView implements EventView {

    public DescriptionEventView(Context context) {
        this(context, null);
    }

    public DescriptionEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evDescriptionEventViewStyle);
    }

    /**
     * The two-argument constructor supplies evDescriptionEventViewStyle as the default style
     * attribute.
     */
    public DescriptionEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        //Hide and return if we don't have a valid description.
        this.setVisibility(View.GONE);
        // Hiding the view first means a null wrapper leaves it GONE rather than showing text from
        // an earlier update.
        if (eventWrapper == null) {
            return;
        }
        String desc = eventWrapper.getEventDescription(getContext());

        //show view if we have text
        if (TextUtils.isEmpty(desc)) {
            this.setVisibility(View.GONE); //non-visible
        } else {
            this.setText(desc);
            this.setVisibility(View.VISIBLE);
        }
    }
}
