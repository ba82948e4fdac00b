/*
 * Converts date strings between the patterns declared here and builds relative "time ago" labels
 * from string resources. parseUTC is the shared parser: it picks a pattern by the string's shape
 * and returns null on failure. formatDateTimeToLocal and isNewer build on parseUTC. The two
 * relative-time methods parse with their own pattern, measure milliseconds since that instant, and
 * fall back to a printed date after one day. nowUTC and midnightTodayAsUTC produce DEFAULT_FORMAT
 * strings that parseUTC reads back.
 */
package com.elvaria.android.application.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvaria.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SLUIDateUtil {
    /**
     * ZZZZZ parses an RFC 822 offset such as +0000, so the zone in the string fixes the instant.
     */
    public static final String TWITTER_TIME_FORMAT = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String MONTH_DAY_DATE_FORMAT = "MMM d";
    public static final String DAY_MONTH_HOUR_MINUTE_AM_PM_DATE_FORMAT = "EEE, MMM d, h:mm a z";
    public static final String DAY_MONTH_DATE_FORMAT = "EEE, MMM d";
    public static final String FULL_MONTH_DAY_YEAR_HOUR_MINUTE_AM_PM_TIMEZONE_FORMAT = "MMMM d, yyyy, h:mm a z";
    /**
     * SimpleDateFormat prints "yyy" as the full year, the same as "yyyy".
     */
    public static final String MONTH_DAY_YEAR_DATE_FORMAT = "MMM d, yyy";
    public static final String HOUR_MINUTE_AM_PM_TIMEZONE_FORMAT = "h:mm a z";
    public static final String HOUR_MINUTE_AM_PM_FORMAT = "h:mm a";
    public static final String DAYS_AGO_DISPLAY_FORMAT = "MMM d, yyyy";
    public static final String TWITTER_AGO_DISPLAY_FORMAT = "MMM d";

    /**
     * Any failure, including parseUTC returning null, is logged, and the input string is returned
     * unchanged. The input is also returned unchanged when either argument is empty.
     */
    public static String formatDateTimeToLocal(String dateTime, String outputFormat) {
        if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(outputFormat)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(outputFormat);
                df.setTimeZone(TimeZone.getDefault());
                Date date = parseUTC(dateTime);
                dateTime = df.format(date);
            } catch (Throwable t) {
                Log.e("SLUIDateUtil", "Error paring dateTime: " + t.getMessage());
            }
        }
        return dateTime;
    }

    public static String formatTimeFromDate(Context c, String inutFormat, String dateToFormat) {

        String returnString = "";

        if (dateToFormat != null && c != null) {
            // English names match regardless of device locale, and non-lenient parsing rejects
            // out-of-range fields such as month 13. UTC applies only when inutFormat has no zone
            // field of its own.
            SimpleDateFormat df = new SimpleDateFormat(inutFormat, Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            df.setLenient(false);

            Date workingTime = new Date();
            try {
                workingTime = df.parse(dateToFormat);
            } catch (ParseException e) {
                Log.e("SLUIDateUtil", "Parsing creation date threw exception");
                // An unparsable string still yields the just-now text. An empty string comes back
                // only when c or dateToFormat is null.
                return c.getResources().getString(
                        R.string.just_now);
            }

            Date today = new Date();

            // This is in milliseconds
            Long timePassed = today.getTime() - workingTime.getTime();

            int oneSecond = 1000;
            int oneMinute = oneSecond * 60;
            int oneHour = oneMinute * 60;
            int oneDay = oneHour * 24;

            // Division of the Long by an int truncates before Math.floor. For example, 150000 ms
            // passes the 120000 ms cutoff and gives "2" plus the plural minutes label, and 5400000
            // ms, under 7200000, gives the singular hour label. A future time makes timePassed
            // negative and lands in the just-now branch.
            if (timePassed < oneMinute) {
                returnString = c.getResources().getString(
                        R.string.just_now);
            } else if (timePassed < 120000) {
                returnString = "1 "
                        + c.getResources().getString(
                        R.string.minute_ago_singular);
            } else if (timePassed < oneHour) {
                returnString = ((int) Math.floor(timePassed / oneMinute))
                        + " "
                        + c.getResources().getString(
                        R.string.minutes_ago_plural);
            } else if (timePassed < 7200000) {
                returnString = "1 "
                        + c.getResources().getString(
                        R.string.hour_ago_singular);
            } else if (timePassed < oneDay) {
                returnString = ((int) Math.floor(timePassed / oneHour))
                        + " "
                        + c.getResources().getString(
                        R.string.hours_ago_plural);
            } else {
                // is more than 24 hours ago so print the day
                SimpleDateFormat df2 = new SimpleDateFormat(SLUIDateUtil.DAYS_AGO_DISPLAY_FORMAT, Locale.ENGLISH);
                // Older times show month, day and year in the device's default zone rather than
                // UTC.
                df2.setTimeZone(TimeZone.getDefault());
                returnString = df2.format(workingTime);
            }
        }

        return returnString;
    }

    public static String formatTweetTime(Context c, String dateToFormat) {

        String returnString = "";

        if (dateToFormat != null && c != null) {
            // No zone is set here because the offset in the Twitter string decides the instant.
            SimpleDateFormat df = new SimpleDateFormat(TWITTER_TIME_FORMAT, Locale.ENGLISH);
            df.setLenient(false);
            Date workingTime = new Date();
            try {
                workingTime = df.parse(dateToFormat);
            } catch (ParseException e) {
                return c.getResources().getString(
                        R.string.just_now);
            }

            Date today = new Date();

            // This is in milliseconds
            Long timePassed = today.getTime() - workingTime.getTime();

            int oneSecond = 1000;
            int oneMinute = oneSecond * 60;
            int oneHour = oneMinute * 60;
            int oneDay = oneHour * 24;

            // The count is followed directly by an abbreviation with no space. For example, 45000
            // ms gives 45 plus the seconds abbreviation, and 7200000 ms gives 2 plus the hour
            // abbreviation.
            if (timePassed < oneMinute) {
                returnString = ((int) Math.floor(timePassed / oneSecond))
                        + c.getResources().getString(
                        R.string.second_abbreviation);
            } else if (timePassed < oneHour) {
                returnString = ((int) Math.floor(timePassed / oneMinute))
                        + c.getResources().getString(
                        R.string.minute_abbreviation);
            } else if (timePassed < oneDay) {
                returnString = ((int) Math.floor(timePassed / oneHour))
                        + c.getResources().getString(
                        R.string.hour_abbreviation);
            } else {
                // is more than 24 hours ago so print the day
                SimpleDateFormat df2 = new SimpleDateFormat(SLUIDateUtil.MONTH_DAY_DATE_FORMAT, Locale.ENGLISH);
                df2.setTimeZone(TimeZone.getDefault());
                try {
                    returnString = df2.format(workingTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return returnString;
    }

    public static String nowUTC() {
        // No locale is passed, so the device default locale is used, unlike the English locale
        // used when parsing.
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(DEFAULT_FORMAT);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(new Date());
    }

    public static String midnightTodayAsUTC() {
        // Midnight is taken in the device's default zone and then written in UTC. In a zone two
        // hours ahead of UTC, the result shows 22:00 on the previous day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(DEFAULT_FORMAT);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(midnight.getTime());
    }

    /**
     * Returns true when date1 parses and either date2 is missing or unparsable, or date1 is
     * strictly later. Equal instants and an unparsable date1 give false.
     */
    public static boolean isNewer(String date1, String date2) {
        Date firstDate = parseUTC(date1);
        if (firstDate == null) {
            return false;
        }

        Date secondDate = parseUTC(date2);
        if (secondDate != null && firstDate.compareTo(secondDate) <= 0) {
            return false;
        }
        return true;
    }

    public static Date parseUTC(String date) {
        Date parsedDate = null;

        // The pattern is picked by shape. A date that starts "yyyy-MM-ddT" with a trailing .SSSZ
        // uses ISO_8601, any other such date uses DEFAULT_FORMAT, and the rest use the Twitter
        // format. Empty or unparsable input returns null.
        if (date != null && date.length() != 0) {
            String templateToUse = DEFAULT_FORMAT;
            // This check reads the untrimmed string while the ISO check trims, so trailing
            // whitespace after ".SSSZ" still selects ISO_8601. DateFormat.parse(String) ignores
            // characters after the pattern ends, so with DEFAULT_FORMAT a trailing offset or
            // fraction is not read and the time is taken as UTC.
            if (date.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
                if (date.trim().matches(".*\\.\\d{3}Z")) {
                    templateToUse = ISO_8601;
                }
            } else {
                templateToUse = TWITTER_TIME_FORMAT;
            }

            try {
                SimpleDateFormat dateFormatGmt = new SimpleDateFormat(templateToUse, Locale.US);
                dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                // In ISO_8601 the Z is a quoted literal, so the UTC zone set on the formatter
                // supplies the zone.
                parsedDate = dateFormatGmt.parse(date);
            } catch (Throwable throwable) {

            }
        }

        return parsedDate;
    }
}
