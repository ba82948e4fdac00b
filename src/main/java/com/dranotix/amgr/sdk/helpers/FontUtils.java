package com.dranotix.amgr.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontUtils {

    private static final String TAG = MiscUtils.makeLogTag(FontUtils.class);

    /**
     * Sets font for the entire application
     *
     * @param contextFontToOverride Font to override
     *                              e.g. {@link Typeface#DEFAULT},{@link Typeface#DEFAULT_BOLD},{@link Typeface#MONOSPACE} and {@link Typeface#SANS_SERIF}
     * @param newContextFont        Font to apply
     */
    public static void setContextFont(Context context, String contextFontToOverride, String newContextFont) {
        Typeface newFont = Typeface.createFromAsset(context.getAssets(), newContextFont);
        replaceFont(contextFontToOverride, newContextFont, newFont);
    }

    /**
     * Overrides the default context font and changes it to a new one by replacing
     * a static field of {@link Typeface} through reflection.
     *
     * @param contextFontToOverride The font to be replaced
     * @param newContextFont        The font to use in place of the old font
     * @param newFont               The new font
     */
    private static void replaceFont(String contextFontToOverride, String newContextFont, Typeface newFont) {
        // An unknown field name is only printed, leaving the font unchanged.
        try {
            final Field staticField = Typeface.class.getDeclaredField(contextFontToOverride);
            staticField.setAccessible(true);
            staticField.set(null, newFont);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
