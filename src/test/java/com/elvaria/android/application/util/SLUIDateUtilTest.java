/*
 * Checks the date helpers: parsing of three UTC text shapes, newer-than comparison, formatting
 * into the local zone, and "time ago" text. utcAgo formats the moment a given number of
 * milliseconds before now, in UTC with English month names, so that the relative-time tests work
 * from real elapsed time.
 */
package com.elvaria.android.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvaria.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SLUIDateUtilTest {

    private static final long KICKOFF = 1472931000000L; // 2016-09-03T19:30:00Z

    private static String utcAgo(long millis, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void parsesTheThreeUtcShapesAndComparesThem() {
        assertEquals(KICKOFF, SLUIDateUtil.parseUTC("2016-09-03T19:30:00").getTime());
        assertEquals(KICKOFF + 123, SLUIDateUtil.parseUTC("2016-09-03T19:30:00.123Z").getTime());
        assertEquals(KICKOFF, SLUIDateUtil.parseUTC("Sat Sep 03 19:30:00 +0000 2016").getTime());
        // Text that fits none of the shapes parses to null.
        assertNull(SLUIDateUtil.parseUTC("soon"));

        assertTrue(SLUIDateUtil.isNewer("2016-09-03T19:30:01", "2016-09-03T19:30:00"));
        assertFalse(SLUIDateUtil.isNewer("2016-09-03T19:30:00", "2016-09-03T19:30:00"));
        // An unparsable second argument counts as older, and an unparsable first argument is never
        // newer.
        assertTrue(SLUIDateUtil.isNewer("2016-09-03T19:30:00", "never"));
        assertFalse(SLUIDateUtil.isNewer("never", "2016-09-03T19:30:00"));

        // The default zone is swapped and restored in finally so that other tests keep the JVM
        // zone. 19:30 UTC is 3:30 PM in New York under daylight time (UTC−4).
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals("3:30 PM", SLUIDateUtil.formatDateTimeToLocal("2016-09-03T19:30:00", SLUIDateUtil.HOUR_MINUTE_AM_PM_FORMAT));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Text that is not a date comes back unchanged.
        assertEquals("TBA", SLUIDateUtil.formatDateTimeToLocal("TBA", SLUIDateUtil.HOUR_MINUTE_AM_PM_FORMAT));
    }

    @Test
    public void tellsHowLongAgo() {
        Context c = RuntimeEnvironment.getApplication();
        String f = SLUIDateUtil.DEFAULT_FORMAT;
        // Ages round down: 90 s gives "1 minute", 150 s gives 2 minutes, 5400 s gives 1 hour. The
        // extra minute in the 3-hour case keeps it safely above the boundary. Unparsable text
        // falls back to "just now".
        assertEquals(c.getString(R.string.just_now), SLUIDateUtil.formatTimeFromDate(c, f, utcAgo(30000, f)));
        assertEquals("1 " + c.getString(R.string.minute_ago_singular), SLUIDateUtil.formatTimeFromDate(c, f, utcAgo(90000, f)));
        assertEquals("2 " + c.getString(R.string.minutes_ago_plural), SLUIDateUtil.formatTimeFromDate(c, f, utcAgo(150000, f)));
        assertEquals("1 " + c.getString(R.string.hour_ago_singular), SLUIDateUtil.formatTimeFromDate(c, f, utcAgo(5400000, f)));
        assertEquals("3 " + c.getString(R.string.hours_ago_plural), SLUIDateUtil.formatTimeFromDate(c, f, utcAgo(3 * 3600000 + 60000, f)));
        assertEquals(c.getString(R.string.just_now), SLUIDateUtil.formatTimeFromDate(c, f, "yesterday"));

        // The regex allows 45 or 46 seconds because a second may tick over between formatting the
        // time and the call.
        assertTrue(SLUIDateUtil.formatTweetTime(c, utcAgo(45000, SLUIDateUtil.TWITTER_TIME_FORMAT))
                .matches("4[56]" + c.getString(R.string.second_abbreviation)));
        assertEquals("2" + c.getString(R.string.hour_abbreviation),
                SLUIDateUtil.formatTweetTime(c, utcAgo(2 * 3600000 + 60000, SLUIDateUtil.TWITTER_TIME_FORMAT)));
    }
}
