/*
 * Loads typefaces from assets by file name and keeps each one in a static map, so repeat requests
 * for a name return the same Typeface. Entries are never removed while the process lives.
 */
package com.dranotix.amgr.sdk.business;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TmFontCache {
    private static Map<String, Typeface> fontMap = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context, String name) {
        Typeface tf;
        if (fontMap.containsKey(name)) {
            tf = fontMap.get(name);
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), name);
            fontMap.put(name, tf);
        }
        return tf;
    }
}
