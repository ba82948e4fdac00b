/*
 * Formats one Date, fixed at construction, for display. getFormattedDate splits it into a
 * time-and-month prefix, a day-of-month string from CalendarUtils and a year suffix, while the
 * remaining-time methods compare it with a caller-supplied now.
 */
package com.dranotix.amgr.sdk.helpers;

import com.twotoasters.servos.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {
    private Date date;

    private static final int SECOND = 1000;
    private static final int MINUTE = SECOND * 60;
    private static final int HOUR = MINUTE * 60;
    /**
     * DAY is 86,400,000 ms, which still fits in an int.
     */
    private static final int DAY = HOUR * 24;

    public DateFormatHelper(Date date) {
        this.date = date;
    }

    public String[] getFormattedDate() {
        String beginningString = getBeginningString(date);
        String endingString = getEndingString(date);
        String dateNumber = CalendarUtils.getOrdinalDayOfMonth(date);

        return new String[]{beginningString, dateNumber, endingString};
    }

    private String getBeginningString(Date date) {
        // The hour is two-digit 12-hour time, and the AM/PM marker and month abbreviation follow
        // the default locale, e.g. "09:05 AM Jan " with a trailing space before the day.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a MMM ", Locale.getDefault());
        return removeLeadingZero(format.format(date));
    }

    private String getEndingString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(", yyyy", Locale.getDefault());

        return format.format(date);
    }

    private String removeLeadingZero(String date) {
        // Only the first character is checked, so "09:05 AM Jan " becomes "9:05 AM Jan " while
        // "12:30 PM Jan " is left as is.
        return date.charAt(0) == '0' ? date.substring(1, date.length()) : date;
    }

    /**
     * Formats date minus now as dd:hh:mm:ss. For example, 90061000 ms gives "01:01:01:01".
     * Days are not capped at two digits, and every field is negative when date is before
     * now.
     */
    public String getFormattedTimeRemaining(Date now) {
        long diff = date.getTime() - now.getTime();

        StringBuffer buffer = new StringBuffer("");
        buffer.append(String.format("%02d", diff / DAY)).append(":");
        diff %= DAY;
        buffer.append(String.format("%02d", diff / HOUR)).append(":");
        diff %= HOUR;
        buffer.append(String.format("%02d", diff / MINUTE)).append(":");
        diff %= MINUTE;
        buffer.append(String.format("%02d", diff / SECOND));

        return buffer.toString();
    }

    public boolean isTimeRemaining(Date now) {
        // Equal times count as remaining, so a countdown at exactly zero still returns true.
        return (date.getTime() >= now.getTime());
    }
}
