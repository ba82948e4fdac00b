/*
 * Round image button whose background is an oval filled with the app's primary colour, with its
 * icon centred on it.
 */
package com.elvaria.android.gameday.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.elvaria.android.gameday.R;

/**
 * A round action button showing its android:src icon on the app colour.
 */
public class FloatingActionButtonCustom extends ImageButton {

    public FloatingActionButtonCustom(Context context) {
        this(context, null);
    }

    public FloatingActionButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(ContextCompat.getColor(context, R.color.app_primary_1));
        setBackgroundDrawable(circle);
        // CENTER_INSIDE shrinks an icon larger than the button to fit but never enlarges a smaller
        // one.
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
