/*
 * A plain LinearLayout subclass with no behaviour of its own, offering only the code and
 * XML-inflation constructors.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EventInProgressView extends LinearLayout {

    public EventInProgressView(Context context) {
        super(context);
    }

    public EventInProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
