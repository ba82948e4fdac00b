/*
 * Tints a view's background with one color while it has focus and with another once it loses
 * focus, for use as a focus listener.
 */
package com.dranotix.amgr.sdk.helpers;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public class EditTextColorFocusChangeListener implements android.view.View.OnFocusChangeListener {
    private int defaultColor;
    private int focusColor;

    public EditTextColorFocusChangeListener(int defaultColor, int focusColor) {
        this.defaultColor = defaultColor;
        this.focusColor = focusColor;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The background drawable is tinted in place, so the view must have one; a null background
        // would throw here.
        Drawable bg = v.getBackground();
        if (hasFocus) {
            bg.setColorFilter(focusColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            bg.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        }

        v.setBackground(bg);
    }
}
