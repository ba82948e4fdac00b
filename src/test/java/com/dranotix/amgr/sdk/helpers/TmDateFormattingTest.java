/*
 * Checks Gson date parsing through MiscUtils.JsonIsoDateDeSerializer and the TmUiUtils helpers
 * that format event dates for display. Event date JSON is parsed into TmEventDateTime, and the
 * helpers' output strings are compared exactly.
 */
package com.dranotix.amgr.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventDateTime;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmDateFormattingTest {

    /**
     * Only Date fields go through the ISO deserializer; every other field uses Gson's defaults.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MiscUtils.JsonIsoDateDeSerializer()).create();

    private TmEventDateTime eventDate(String json) {
        return gson.fromJson(json, TmEventDateTime.class);
    }

    @Test
    public void isoDatesParseWithAndWithoutZones() {
        // 19:05 at offset -04:00 is 23:05 UTC, so the first two lines expect the same instant; a
        // bare number is read as epoch milliseconds.
        assertEquals(1947193500000L, eventDate("{\"datetime\":\"2031-09-14T19:05:00-04:00\"}").datetime.getTime());
        assertEquals(1947193500000L, eventDate("{\"datetime\":\"2031-09-14T23:05:00Z\"}").datetime.getTime());
        // The .5 fraction adds 500 ms, and a +0000 offset without a colon is also accepted.
        assertEquals(1947193500500L, eventDate("{\"datetime\":\"2031-09-14T23:05:00.5+0000\"}").datetime.getTime());
        assertEquals(1947193500000L, eventDate("{\"datetime\":1947193500000}").datetime.getTime());
        // An empty string parses to null rather than throwing.
        assertNull(eventDate("{\"datetime\":\"\"}").datetime);
        assertEquals("9/3/31", TmUiUtils.getSimpleDateString(eventDate("{\"date\":\"2031-09-03\"}").date));
    }

    @Test
    public void eventDatesAndTimesAreFormattedForDisplay() {
        TmEvent event = new TmEvent();
        event.venue.name = "Riverside Stadium";
        event.event_date = eventDate("{\"date\":\"2031-09-14\",\"time\":\"19:05:00\",\"datetime\":\"2031-09-21T13:30:00\"}");
        assertEquals("Sun, Sep 14, 2031, 7:05 PM - Riverside Stadium", TmUiUtils.getEventLine2Text(event));
        assertEquals("1:30 pm \u2022 Sun, Sep 21st \u2022 ", TmUiUtils.getEventTimeAndDate(event));

        event.event_date.has_date_override = true;
        // The bold tags in the override text do not appear in the expected output.
        event.event_date.date_override_text = "<b>Date TBA</b>";
        event.event_date.has_time_override = true;
        event.event_date.time_override_text = "Time TBA";
        assertEquals("Date TBA, Time TBA - Riverside Stadium", TmUiUtils.getEventLine2Text(event));

        // A -0400 offset without a colon is accepted, and the expected output keeps the written
        // clock time, 12:00 PM.
        assertEquals("Sun, Sep 14, 2031 12:00 PM", TmUiUtils.getExpiresStringEx("2031-09-14T12:00:00-0400"));
    }
}
