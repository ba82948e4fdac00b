/*
 * A plain LinearLayout subclass with no added behavior; both constructors only pass their
 * arguments to the parent.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScoreboardView extends LinearLayout {
    public ScoreboardView(final Context context) {
        super(context);
    }

    public ScoreboardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
