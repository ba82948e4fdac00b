package com.elvaria.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class SizeUtils {

    /**
     * Returns a size in dp converted to raw pixel size to be used
     * for UI sizing calculations.
     *
     * @param context the {@link Context} this method is called from.
     * @param size the size to convert in dp.
     *
     * @return the size converted to raw pixel.
     */
    public static int dpSize(Context context, int size) {
        // Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, context.getResources().getDisplayMetrics()));
    }

    public static int convertPixelsToDensityPixels(float pixels) {
        // Uses the system display metrics, not a context's. It multiplies by densityDpi/160 and
        // truncates, e.g. 10 at 480dpi gives 30.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        //noinspection SuspiciousNameCombination
        return (int) ((metrics.densityDpi / 160f) * pixels);
    }
}
