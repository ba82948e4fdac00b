package com.dranotix.amgr.sdk.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels using the screen density, where the scale densityDpi / 160 maps
 * dp to px.
 */
public class PixelConverter {

    public static float convertDpToPixelsWithoutRounding(Context context, float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At 320 dpi the scale is 2.0, so 10 dp gives 20.0 px with no rounding.
        return dp * (metrics.densityDpi / 160f);
    }

    public static int convertDpToPixels(Context context, float dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Rounds up: at 240 dpi the scale is 1.5, so 7 dp gives 10.5 and returns 11.
        return (int) Math.ceil(dp * (metrics.densityDpi / 160f));
    }

    public static float convertPixelsToDpWithoutRounding(Context context, float px){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static int convertPixelsToDp(Context context, float px){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Also rounds up: at 320 dpi, 15 px gives 7.5 and returns 8 dp.
        return (int) Math.ceil(px / (metrics.densityDpi / 160f));
    }
}
