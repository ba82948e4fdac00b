/*
 * Picasso transformation whose target height is fixed at construction from display density; key
 * ties cached results to both the caller's key and that height.
 */
package com.elvaria.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an icon, keeping its aspect ratio, to the height of an action bar icon on this screen.
 */
public class ActionbarIconResizeTransformation implements Transformation {

    private static final int ICON_HEIGHT_DP = 32;

    private final String mKey;
    private final int mHeight;

    public ActionbarIconResizeTransformation(String key, Resources resources) {
        mKey = key;
        // For example, 32 dp at density 2.0 gives 64 px.
        mHeight = Math.round(ICON_HEIGHT_DP * resources.getDisplayMetrics().density);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (source.getHeight() == mHeight || source.getHeight() == 0) {
            return source;
        }
        // A 100x50 source scaled to height 64 gets width 128; max keeps very tall icons at least 1
        // px wide.
        int width = Math.max(1, Math.round(source.getWidth() * (float) mHeight / source.getHeight()));
        Bitmap result = Bitmap.createScaledBitmap(source, width, mHeight, true);
        // Picasso requires recycling the source when a new bitmap is returned; createScaledBitmap
        // may hand back the source itself.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "actionbarIconResize(" + mKey + "," + mHeight + ")";
    }
}
