/*
 * Checks the user-facing texts of event wrappers. Each event is parsed from JSON with Gson and
 * passed to EventWrapperFactory, which picks a wrapper class from the sport code or the event
 * type. wrap() splices a sport code, a status and a raw details JSON value into a fixed pair of
 * participants: home "HOM" and away "AWY". The assertions pin the exact strings for status,
 * scores, records, possession, line scores, football field position, basketball bonus and media
 * events.
 */
package com.elvaria.android.event.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventWrapperTextsTest {
    private static final Gson GSON = new Gson();
    /**
     * The home record has draws and a national rank, and the away record has neither, so that both
     * record forms are covered.
     */
    private static final String TEAMS = "\"participants\":["
            + "{\"homeOrAway\":\"home\",\"schoolCode\":\"hom\",\"schoolName\":\"Home U\",\"schoolAbbreviation\":\"HOM\","
            + "\"record\":{\"wins\":10,\"losses\":2,\"draws\":1,\"nationalRank\":5}},"
            + "{\"homeOrAway\":\"away\",\"schoolCode\":\"awy\",\"schoolName\":\"Away St\",\"schoolAbbreviation\":\"AWY\","
            + "\"record\":{\"wins\":3,\"losses\":9}}]";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * details is inserted as raw JSON, so passing "null" gives an event with no details.
     */
    private static EventWrapper wrap(String sportCode, String status, String details) {
        return EventWrapperFactory.getEventWrapper(GSON.fromJson("{\"sportCode\":\"" + sportCode + "\",\"eventStatus\":\""
                + status + "\",\"dateTimeType\":\"date_time\",\"details\":" + details + "," + TEAMS + "}", Event.class));
    }

    @Test
    public void defaultWrapperStatusScoresRecordsAndPossession() {
        EventWrapper live = wrap("w-volley", "IN_PROGRESS",
                "{\"clock\":\"4:56\",\"period\":\"2\",\"scoreHomeRaw\":\"14.0\",\"scoreHome\":\"14.0\",\"teamInPossession\":\"AWY\"}");
        assertSame(DefaultEventWrapper.class, live.getClass());
        // The clock is followed by the period as an ordinal: period "2" becomes "2nd".
        assertEquals("4:56 2nd", live.getEventStatus(context));
        // A score of "14.0" is shown as "14", and a missing away score as "--".
        assertEquals("14", live.getHomeTeamScore(context));
        assertEquals("--", live.getAwayTeamScore(context));
        // Draws are appended only when present: "10-2-1" for home, "3-9" for away.
        assertEquals("10-2-1", live.getTeamRecordForDesignator(EventTeamDesignator.Home));
        assertEquals("3-9", live.getTeamRecordForDesignator(EventTeamDesignator.Away));
        assertEquals(5, live.getSchoolNationalRankForDesignator(EventTeamDesignator.Home));
        // Possession is matched by the school abbreviation "AWY". The default wrapper does not use
        // a possession arrow.
        assertEquals(EventTeamDesignator.Away, live.getTeamInPossession(context));
        assertFalse(live.getUsesPossessionArrow(context));

        EventWrapper labelled = wrap("w-volley", "IN_PROGRESS", "{\"periodLabel\":\"2nd Half\"}");
        // periodLabel replaces the clock-and-period status. getPeriodLabel returns it in upper
        // case.
        assertEquals("2nd Half", labelled.getEventStatus(context));
        assertEquals("2ND HALF", labelled.getPeriodLabel());

        EventWrapper done = wrap("w-volley", "FINAL", "{\"scoreHomeRaw\":\"65\",\"scoreAwayRaw\":\"70\"}");
        assertEquals("Final", done.getEventStatus(context));
        // The winner comes from the raw scores: 65 against 70 gives Away. With no possession
        // given, the result is Unknown.
        assertEquals(EventTeamDesignator.Away, done.getWinner(context));
        assertEquals(EventTeamDesignator.Unknown, done.getTeamInPossession(context));
        assertFalse(wrap("w-volley", "FINAL", "null").getIsValidLineScores(context));
    }

    @Test
    public void baseballWrapperInningLineScoresAndTotals() {
        // The upper-case "W-SOFTBL" still gets the baseball wrapper, so the sport code is matched
        // without regard to case.
        EventWrapper w = wrap("W-SOFTBL", "IN_PROGRESS", "{\"periodLabel\":\"5th\",\"teamInPossession\":\"home\","
                + "\"lineScoreLabels\":\"1,2,3\",\"lineScoreHome\":\"0,-1\",\"lineScoreAway\":\"1,2,0\",\"runsHome\":\"3\",\"hitsHome\":\"7\"}");
        assertTrue(w instanceof BaseballEventWrapper);
        // Home in possession means the bottom of the inning, and the label is upper-cased: "BOTTOM
        // 5TH".
        assertEquals("BOTTOM 5TH", w.getEventStatus(context));
        // With three labels, the home entry "0,-1" gives "0", then -1 shown as "X", then a space
        // to pad the missing third inning.
        assertArrayEquals(new String[] {"0", "X", " "}, w.getLinescoreForParticipant(context, w.getHomeTeamParticipant()));
        assertTrue(w.getIsValidLineScores(context));
        assertArrayEquals(new String[] {"R", "H", "E"}, w.getBoxscoreTotalsLabels(context));
        // Missing errors are shown as an en dash.
        assertArrayEquals(new String[] {"3", "7", "\u2013"}, w.getBoxscoreTotalsForParticipant(context, w.getHomeTeamParticipant()));

        EventWrapper top = wrap("m-basebl", "IN_PROGRESS", "{\"period\":\"7\",\"clock\":\"2 Outs\",\"teamInPossession\":\"awy\"}");
        // Possession given by the school code "awy" means the top of the inning. The clock is
        // appended after " - " in upper case.
        assertEquals("TOP 7TH - 2 OUTS", top.getEventStatus(context));
    }

    @Test
    public void footballWrapperDownDistanceAndYardline() {
        EventWrapper w = wrap("m-footbl", "IN_PROGRESS", "{\"down\":\"3\",\"distance\":\"0\",\"yardline\":\"65\"}");
        assertTrue(w instanceof FootballEventWrapper);
        // A distance of 0 reads "inches". Yardline 65 is 100 − 65 = 35 on the away side, so it
        // reads "AWY 35".
        assertEquals("3rd & inches at AWY 35", w.getEventSummary(context));
        assertTrue(w.getUsesPossessionArrow(context));
        // With no down, only the location part is produced. Here "a35" gives "at HOM 35".
        assertEquals("at HOM 35", wrap("m-footbl", "IN_PROGRESS", "{\"yardline\":\"a35\"}").getEventSummary(context));
        // Yardline 0 reads as the home goal line.
        assertEquals("1st & 10 at HOM goal line",
                wrap("m-footbl", "IN_PROGRESS", "{\"down\":\"1\",\"distance\":\"10\",\"yardline\":\"0\"}").getEventSummary(context));
    }

    @Test
    public void basketballWrapperFoulsAndBonus() {
        String details = "{\"foulsHome\":\"8\",\"homeBonus\":true,\"awayBonus\":true,\"awayDoubleBonus\":true}";
        BasketballEventWrapper w = (BasketballEventWrapper) wrap("w-baskbl", "IN_PROGRESS", details);
        // Home shows its foul count followed by "Bonus". Away has no fouls given, and its double
        // bonus is shown instead of the plain bonus.
        assertEquals("Fouls: 8 | Bonus", w.buildBonusText(EventTeamDesignator.Home));
        assertEquals("Double Bonus", w.buildBonusText(EventTeamDesignator.Away));
        // The Unknown designator and a FINAL event both give null.
        assertNull(w.buildBonusText(EventTeamDesignator.Unknown));
        assertNull(((BasketballEventWrapper) wrap("m-baskbl", "FINAL", details)).buildBonusText(EventTeamDesignator.Home));
    }

    @Test
    public void mediaWrapperNameAndShowThumbnail() {
        // The event type AdHocMediaEvent selects the media wrapper even though the sport code is a
        // football code.
        EventWrapper w = EventWrapperFactory.getEventWrapper(GSON.fromJson("{\"sportCode\":\"m-footbl\",\"eventType\":\"AdHocMediaEvent\","
                + "\"name\":\"Coach's Show\",\"hasLiveStats\":true,\"show\":{\"image\":{\"small\":\"\",\"medium\":\"m.jpg\"}}}", Event.class));
        assertTrue(w instanceof MediaEventWrapper);
        assertTrue(w.getIsMediaEvent());
        assertEquals("Coach's Show", w.getEventSummary(context));
        // The empty small image is skipped, and the medium one is used.
        assertEquals("m.jpg", w.getEventThumbnailUrl(context));
        // hasLiveStats is true in the JSON, but the media wrapper reports false.
        assertFalse(w.getHasLiveStats());
    }
}
