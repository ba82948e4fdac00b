package com.elvaria.android.gameday.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Euclidean distance of the two colours in RGB space (alpha ignored): 0 for the same colour,
     * about 441 from black to white.
     */
    public static double caculateColorDistance(int color1, int color2) {
        int red = Color.red(color1) - Color.red(color2);
        int green = Color.green(color1) - Color.green(color2);
        int blue = Color.blue(color1) - Color.blue(color2);
        return Math.sqrt(red * red + green * green + blue * blue);
    }

    /**
     * Scales the colour's brightness (HSV value) by the factor, capped at full brightness; below 1
     * darkens, above 1 lightens. Alpha is kept.
     */
    public static int adjustColorBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
