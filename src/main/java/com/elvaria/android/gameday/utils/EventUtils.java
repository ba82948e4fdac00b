package com.elvaria.android.gameday.utils;

import java.util.Calendar;

/**
 * Day boundaries for the schedule lists.
 */
public class EventUtils {

    public static final long DAYS_IN_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * @return the start of today (local midnight) in epoch milliseconds
     */
    public static long determineOffsetTodayStart() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
