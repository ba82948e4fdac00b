// Stands in for the Two Toasters "servos" DensityUtils, which no package registry serves.
package com.twotoasters.servos.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
