package com.dranotix.amgr.sdk.helpers;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public final class ColorHelper {
    private static final double DEFAULT_ALPHA = 0.3;

    private ColorHelper() {
    }

    /**
     * Converts a color to it's transparent counterpart with 30% opacity.
     *
     * @param color In integer form, as a color from the resources.
     * @return In integer form, a color with 70% transparency.
     */
    public static int getTransparentColor(@ColorInt int color) {
        // The hex string keeps only the RGB bits, so any alpha already in the color is dropped.
        String transColor = convertIntColorToHexColor(color);
        transColor = addAlpha(transColor, DEFAULT_ALPHA);
        return Color.parseColor(transColor);
    }

    /**
     * Add alpha value to standard hexadecimal rgb color (six digits).
     *
     * @param originalColor The color to form adjust.
     * @param alpha         A double ranging from 0.0 to 1.0, where 0 is fully transparent and 1.0 is opaque.
     * @return Original color with alpha attribute appended, e.g. #AARRGGBB.
     */
    public static String addAlpha(String originalColor, double alpha) {
        // Alpha must stay within 0.0 to 1.0 to give one or two hex digits. For example, 0.3 rounds
        // 76.5 to 77, which is "4d".
        long alphaFixed = Math.round(255 * alpha);
        String alphaHex = Long.toHexString(alphaFixed);
        // Pads to two digits, e.g. 0.02 gives 5, which becomes "05".
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        // Every '#' is replaced, so the input should hold exactly one, leading.
        return originalColor.replace("#", "#" + alphaHex);
    }

    /**
     * Convert integer color to a hex string.
     *
     * @param intColor The color in an integer, e.g. from a resource file.
     * @return A standard hex string, e.g. #FF0000.
     */
    private static String convertIntColorToHexColor(@ColorInt int intColor) {
        // The mask drops the alpha byte and %06X zero-pads, e.g. 0xFF0A0B0C gives "#0A0B0C".
        return String.format("#%06X", (0xFFFFFF & intColor));
    }
}
