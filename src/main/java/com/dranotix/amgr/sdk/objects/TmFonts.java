/*
 * Names the font asset files used as the default and hint fonts. FontType labels the same two
 * choices.
 */
package com.dranotix.amgr.sdk.objects;

public class TmFonts {
    public static final String DEFAULT_FONT = "Roboto-Regular.ttf";
    public static final String HINT_FONT = "Roboto-Light.ttf";

    public enum FontType {
        DEFAULT,
        HINT
    }
}
