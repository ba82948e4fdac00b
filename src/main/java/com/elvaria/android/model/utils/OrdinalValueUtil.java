/*
 * Turns a numeric string into its ordinal abbreviation through StringFormat, and returns any other
 * input unchanged.
 */
package com.elvaria.android.model.utils;

import android.text.TextUtils;

import com.elvaria.android.utils.StringFormat;

public class OrdinalValueUtil {

    public static String getOrdinalValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            int intValue = Integer.parseInt(value.trim());
            // Negative numbers come back as given, like empty or unparseable text; surrounding
            // spaces are trimmed only for parsing.
            if (intValue < 0) {
                return value;
            }
            return StringFormat.ordinalAbbreviation(intValue, false);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
