package com.elvaria.android.gameday.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils
{
    /**
     * Converts pixels to density independent pixels.
     * 
     * @param context Current application context
     * @param pixels Pixels to convert to dp
     * @return dps. Automatically rounded to nearest whole number
     */
    public static int convertPixelsToDP(Context context, float pixels)
    {
        // Density comes from the display metrics of the context's resources.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return convertPixelsToDP(pixels, metrics.density);
    }

    /**
     * Converts pixels to density independent pixels.
     * 
     * @param pixels Pixels to convert to dp
     * @param density Scaling factor of display
     * @return dps. Automatically rounded to nearest whole number
     */
    public static int convertPixelsToDP(float pixels, float density)
    {
        // Divides by density, e.g. 300 px at density 2.0 gives 150 dp. Halves round up, so 3 px at
        // density 2.0 (1.5) gives 2 dp.
        return Math.round(pixels / density);
    }

    /**
     * Converts dps to pixels based on current display density.
     * 
     * @param context Current application context
     * @param dp Density independent pixels to convert
     * @return pixels. Automatically rounded to nearest whole number
     */
    public static int convertDPToPixels(Context context, float dp)
    {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return convertDPToPixels(dp, metrics.density);
    }

    /**
     * Converts dps to pixels based on display density.
     * 
     * @param dp Density independent pixels to convert
     * @param density Scaling factor of display
     * @return pixels. Automatically rounded to nearest whole number
     */
    public static int convertDPToPixels(float dp, float density)
    {
        // Multiplies by density, e.g. 16 dp at density 1.5 gives 24 px. 15 dp at 1.5 is 22.5,
        // which rounds to 23 px.
        return Math.round(dp * density);
    }
}
