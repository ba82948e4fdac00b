package com.elvaria.android.gameday.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Draws the drawable into a new bitmap with every visible pixel painted in the given system
     * colour resource (e.g. android.R.color.white), keeping the drawable's shape and alpha.
     */
    public static Bitmap colorizeDrawable(Drawable drawable, int colorRes) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        copy.setBounds(0, 0, width, height);
        copy.setColorFilter(Resources.getSystem().getColor(colorRes), PorterDuff.Mode.SRC_IN);
        copy.draw(canvas);
        return bitmap;
    }
}
