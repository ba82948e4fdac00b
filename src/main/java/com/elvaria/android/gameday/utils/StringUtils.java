/*
 * Title-cases text by lower-casing all of it and then upper-casing the first character of the text
 * and each character that follows whitespace.
 */
package com.elvaria.android.gameday.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * "GAME CENTER" and "game center" both give "Game Center". Spacing is kept as given.
     */
    public static String convertStringToTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder titleCase = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Only whitespace starts a word, so "GAME-DAY" becomes "Game-day". Locale.US gives the
        // same lower-casing whatever the device's locale.
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                titleCase.append(c);
            } else if (startOfWord) {
                titleCase.append(Character.toTitleCase(c));
                startOfWord = false;
            } else {
                titleCase.append(c);
            }
        }
        return titleCase.toString();
    }
}
