/*
 * Formats non-negative integers as English ordinals such as "1st" or "22nd".
 */
package com.elvaria.android.utils;

public class StringFormat {
    public static String ordinalAbbreviation(String integerValueAsString, boolean pad0) {
        // Text that is not a number makes Integer.valueOf throw NumberFormatException.
        return ordinalAbbreviation(Integer.valueOf(integerValueAsString), pad0);
    }
    
    public static String ordinalAbbreviation(int value, boolean pad0) {
        if(value < 0) {
            throw new IllegalArgumentException("value may not be a negative integer");
        }

        if(value == 0){
            return pad0 ? "0th" : "";
        }

        // temp keeps the last two digits and diff their tens part, so 10–19 end in "th": 112 gives
        // 12 and 10, hence "112th".
        int temp = value % 100;
        int diff = temp - (temp%10);

        if(diff == 10){
            return value + "th";
        }

        switch(value % 10) {
            case 1:
                return value + "st";

            case 2:
                return value + "nd";

            case 3:
                return value + "rd";

            default:
                return value + "th";
        }
    }

}
