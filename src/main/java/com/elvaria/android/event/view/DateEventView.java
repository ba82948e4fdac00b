/*
 * Shows the event's date, formatted according to optional style attributes and optionally followed
 * by a TBA suffix, and collapses to GONE when the result is empty. The attributes are read from
 * StatusTextEventViewStyle, with evStatusTextEventViewStyle as the default style.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

public class DateEventView extends TextView implements EventView {

    String mDateFormat;
    String mTbaFormat;
    String mTbaAppendText;

    public DateEventView(Context context) {
        this(context, null);
    }

    public DateEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evStatusTextEventViewStyle);
    }

    public DateEventView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable
                .StatusTextEventViewStyle, defStyle, 0);

        try {
            // Any of the three strings can be null when its attribute is unset; update checks each
            // with TextUtils.isEmpty.
            mDateFormat = array.getString(R.styleable.StatusTextEventViewStyle_dateFormat);
            mTbaFormat = array.getString(R.styleable.StatusTextEventViewStyle_tbaDateFormat);
            mTbaAppendText = array.getString(R.styleable.StatusTextEventViewStyle_tbaAppendText);
        } finally {
            array.recycle();
        }
    }

    @Override
    public void update(final EventWrapper mEventWrapper) {
        //Hide and return if we don't have an event.
        this.setVisibility(View.GONE);
        if (mEventWrapper == null) {
            return;
        }

        String desc;
        // Formatting falls back in steps. With no date format the wrapper's default is used. With
        // a date format but no TBA format only the date format is passed. With both, both are
        // passed.
        if (TextUtils.isEmpty(mDateFormat)) {
            desc = mEventWrapper.getEventDate(getContext());
        } else if (TextUtils.isEmpty(mTbaFormat)) {
            desc = mEventWrapper.getEventDate(getContext(), mDateFormat);
        } else {
            desc = mEventWrapper.getEventDate(getContext(), mDateFormat, mTbaFormat);
        }
        // The suffix is appended with no separator, and only when it is set and the event is TBA;
        // for example, a date text followed by the suffix becomes one joined string.
        if (!TextUtils.isEmpty(mTbaAppendText) && mEventWrapper.isEventTBA()) {
            StringBuilder tbaBuilder = new StringBuilder(desc);
            tbaBuilder.append(mTbaAppendText);
            desc = tbaBuilder.toString();
        }

        //show view if we have text
        if (TextUtils.isEmpty(desc)) {
            return; //non-visible
        }

        this.setText(desc);
        this.setVisibility(View.VISIBLE);
    }
}
