/*
 * Drives the app's game screens end to end under Robolectric against a served JSON feed store.
 * Each test edits the store's sports, events, schools or config before launching MainActivity,
 * then navigates by taps and touches and asserts on the feed requests logged and on the texts and
 * layout of the views shown. The helpers build on one another: data is seeded, a schedule card is
 * scrolled into view and read, and requests are sliced from a point in the log. Store edits made
 * after launch only reach the screen after a refresh, a pull or a new navigation, and every test
 * stops its run in a finally block.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.AlertsActivity;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameCenterFragment;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GamedayBracketFragment;
import com.elvaria.android.gameday.fragment.ScheduleDetailFragment;
import com.elvaria.android.gameday.fragment.ScoresAndSchedulesFragment;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.event.view.OnBaseEventView;
import com.elvaria.android.event.view.StatTableView;
import com.elvaria.android.event.view.TeamNameEventView;
import com.elvaria.android.event.view.TeamNameAndRecordAutoResizeEventView;
import com.elvaria.android.event.view.TeamRankEventView;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.navigation.view.SportView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Game center, scores and schedules, schedule detail and bracket, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameJobsTest {

    /**
     * Returns the requests logged from position from onward, keeping only entries whose text
     * contains " /feeds/", so an entry like "GET /feeds/events/..." stays and calls to other hosts
     * drop out; tests pass the log size taken just before an action to see only that action's feed
     * calls.
     */
    private static List<String> requestsSince(AppRun run, int from) {
        List<String> requests = run.requestsSince(from);
        // The feeds only: the Facebook SDK's own requests come at moments of their own.
        requests.removeIf(request -> !request.contains(" /feeds/"));
        return requests;
    }

    /**
     * Opens the sport selector by tapping the current activity's toolbar icon, then touches the
     * index-th SportView found inside R.id.selector; the tests rely on index 1 being basketball
     * and index 2 the baseball sport appended in the first test.
     */
    static void pickSport(AppRun run, int index) {
        run.tap(Screen.toolbarIcon(run.current()));
        run.touch(Screen.shown(run.current().findViewById(R.id.selector), SportView.class, 0).get(index));
    }

    @Test
    public void gameCenterShowsTheFeaturedGameItsSchoolArticleAndLastMatchup() throws Exception {
        // The store is edited before launch so the first sports and events feeds the app loads
        // already carry the rank and the baseball game.
        AppRun run = AppRun.serve();
        // Ridgeview is ranked 9th; a third sport, baseball, has a game in progress with a runner on second.
        run.server.store().get("feeds/sports").getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("rankings").addProperty("ridgeview", 9);
        // Appending puts baseball after the sample sports, at the index that pickSport(run, 2)
        // touches at the end of the test.
        run.server.store().get("feeds/sports").getAsJsonArray().add(JsonParser.parseString("{\"sportCode\":\"m-basebl\","
                + "\"displayName\":\"Baseball\",\"sportName\":\"Baseball\",\"season\":\"2016\",\"hasGameCenter\":true}"));
        // The game's details give period 7, clock "2 Outs" and baseRunners "2"; the last assertion
        // expects these to draw a single OnBaseEventView.
        run.server.store().get("feeds/events").getAsJsonArray().add(JsonParser.parseString("{\"id\":\"bsb-2016-01\",\"sportCode\":\"m-basebl\","
                + "\"season\":\"2016\",\"eventType\":\"HeadToHeadEvent\",\"eventStatus\":\"IN_PROGRESS\",\"eventDate\":\"2016-09-24T19:00:00Z\","
                + "\"participants\":[{\"schoolCode\":\"ridgeview\",\"homeOrAway\":\"away\"},{\"schoolCode\":\"northfield\",\"homeOrAway\":\"home\"}],"
                + "\"details\":{\"type\":\"baseball\",\"period\":\"7\",\"clock\":\"2 Outs\",\"baseRunners\":\"2\"}}"));
        try {
            MainActivity main = run.launch();
            // On launch the content is the game center for the default school and sport; the two
            // requests asserted next show it fetched the featured event and then the school's
            // article for that event's id, fb-2016-04.
            assertTrue(run.contentFragment() instanceof GameCenterFragment);
            List<String> requests = requestsSince(run, 0);
            assertTrue(requests.contains("GET /feeds/events/featured?school=northfield&sport=m-footbl&season=2016"));
            assertTrue(requests.contains("GET /feeds/articles/school?school=northfield&eventIds=fb-2016-04"));
            String texts = run.visibleTexts();
            assertTrue(texts, texts.contains("Reyes pass complete to Dunn for 18 yards, TOUCHDOWN.\n"));
            assertTrue(texts, texts.contains("3RD\n08:12\n"));
            // visibleTexts joins texts with newlines; this row reads clock, the #9 rank added
            // above, each team with its record, and the two scores.
            assertTrue(texts, texts.contains("08:12\n#9\nRidgeview   1-0\n10\n17\nNorthfield   1-1\n"));
            // The band's period and clock stand apart, and so do the rank and the name.
            View band = Screen.shown(main.getWindow().getDecorView(), HeaderEventScoreboardView.class, 0).get(0);
            // A right edge less than the next left edge means the two views do not overlap
            // horizontally, so a label and clock that stack or overlap fail here.
            assertTrue(band.findViewById(R.id.period_label).getRight() < band.findViewById(R.id.clock).getLeft());
            assertTrue(Screen.shown(band, TeamRankEventView.class, 0).get(0).getRight()
                    < Screen.shown(band, TeamNameAndRecordAutoResizeEventView.class, 0).get(0).getLeft());

            // The clock moves on the server; a refresh within the feed's max age asks for the event again.
            serverEventDetails(run, "fb-2016-04").addProperty("clock", "05:40");
            // Refresh goes through the options menu action; the edited clock only reaches the
            // screen if the app asks the server again rather than reusing the copy it holds.
            run.tap(Screen.menuAction(main, R.id.menu_refresh));
            assertTrue(run.visibleTexts(), run.visibleTexts().contains("3RD\n05:40\n"));

            run.tap(main.findViewById(R.id.tab_preview_article));
            texts = run.visibleTexts();
            assertTrue(texts, texts.contains("Falcons host Ridgeview for Homecoming\n"));
            // The assertFalse checks that a built-in preview title is not shown in place of the
            // served headline.
            assertFalse(texts, texts.contains("Preview: Ridgeview at Northfield"));
            run.tap(main.findViewById(R.id.tab_matchup_stats));
            // The matchup rows lie under the band: the list scrolls up to them.
            ((GameCenterFragment) run.contentFragment()).getListView().scrollListBy(200);
            // run.run(100) lets the scroll and the relayout it posts finish before the texts are
            // read.
            run.run(100);
            assertTrue(run.visibleTexts().contains("Sat, Oct 17, 2015 Ridgeview, NV\n"));
            run.tap(main.findViewById(R.id.tab_team_stats));
            assertTrue(run.visibleTexts().contains("Total Yards\n"));
            // Player stats: the table sits beside the name column, its values as the feed gives them.
            run.tap(main.findViewById(R.id.tab_player_stats));
            StatTableView table = Screen.shown(main.getWindow().getDecorView(), StatTableView.class, 0).get(0);
            int[] at = new int[2];
            table.getLocationInWindow(at);
            // The table's window x must lie in the left half of the decor view; the message shows
            // the x and the width on failure.
            assertTrue(at[0] + " of " + main.getWindow().getDecorView().getWidth(), at[0] < main.getWindow().getDecorView().getWidth() / 2);
            List<String> drawn = new ArrayList<>();
            // Cell values are read by drawing the table onto a Canvas whose drawText only records
            // each string; the bitmap is just a surface of the table's size and its pixels are
            // never checked. Only this drawText overload is captured, so text drawn through other
            // overloads is not collected.
            table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            // containsAll ignores order and extra strings, so headers and player names may be
            // drawn alongside the four values.
            assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("13", "20", "172", "1")));

            // The harmless mistake: a sport with no game to feature gets the no-game row.
            JsonArray events = run.server.store().get("feeds/events").getAsJsonArray();
            // Iterator.remove lets items leave the array during the walk, which a for-each loop
            // over the JsonArray could not do; every basketball event is dropped, leaving that
            // sport's game center nothing to feature.
            for (Iterator<JsonElement> it = events.iterator(); it.hasNext(); ) {
                if ("m-baskbl".equals(it.next().getAsJsonObject().get("sportCode").getAsString())) {
                    it.remove();
                }
            }
            pickSport(run, 1);
            assertTrue(run.contentFragment() instanceof GameCenterFragment);
            // The expected text is the app's own string resource followed by the newline
            // visibleTexts puts after each text.
            assertTrue(run.visibleTexts().contains(main.getString(R.string.text_no_featured_game_available_error) + "\n"));

            // The baseball game in progress shows its bases once.
            pickSport(run, 2);
            // Counting all OnBaseEventViews shown, rather than finding one, catches the bases
            // being drawn in more than one place.
            assertEquals(1, Screen.shown(main.getWindow().getDecorView(), OnBaseEventView.class, 0).size());
        } finally {
            run.stop();
        }
    }

    /** The sample data as a season in progress: no image schedule and a home game next week. */
    private static AppRun serveScheduleData() throws Exception {
        AppRun run = AppRun.serve();
        // With imageSchedule removed, the first sport's schedule tab lists the season's events.
        run.server.store().get("feeds/sports").getAsJsonArray().get(0).getAsJsonObject().remove("imageSchedule");
        // nextWeek is now plus 7 × 86,400,000 ms, seven days, formatted with a fixed 19:00:00 time
        // and a literal Z, so the added game is upcoming on whatever day the test runs; the card
        // assertions therefore match its date and time by pattern.
        String nextWeek = new java.text.SimpleDateFormat("yyyy-MM-dd'T'19:00:00'Z'")
                .format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L));
        // fb-2016-07 is the home game against Lakeside at northfield-stadium that the schedule
        // tests open; its detail header shows the venue in capitals.
        run.server.store().get("feeds/events").getAsJsonArray().add(JsonParser.parseString("{\"id\":\"fb-2016-07\","
                + "\"sportCode\":\"m-footbl\",\"season\":\"2016\",\"eventType\":\"HeadToHeadEvent\",\"eventStatus\":\"SCHEDULED\","
                + "\"eventDate\":\"" + nextWeek + "\",\"dateTimeType\":\"date_time\",\"venueId\":\"northfield-stadium\",\"participants\":["
                + "{\"schoolCode\":\"lakeside\",\"homeOrAway\":\"away\"},{\"schoolCode\":\"northfield\",\"homeOrAway\":\"home\"}]}"));
        return run;
    }

    /** The details of the given game as the stand-in server holds them. */
    private static JsonObject serverEventDetails(AppRun run, String eventId) {
        // Scans the events feed for the matching id and returns its details object itself, not a
        // copy, so adding properties to it changes what the server hands out on the next request;
        // an unknown id fails the test, and an event with no details gives null.
        for (JsonElement event : run.server.store().get("feeds/events").getAsJsonArray()) {
            if (eventId.equals(event.getAsJsonObject().get("id").getAsString())) {
                return event.getAsJsonObject().getAsJsonObject("details");
            }
        }
        throw new AssertionError("No event " + eventId);
    }

    /** The schedule card of the given game, scrolled into view as a user would. */
    private static View card(AppRun run, String eventId) {
        // Walks the adapter's items to the Event with the given id; the list position adds the
        // header count because ListView positions include headers while adapter indices do not.
        ScoresAndSchedulesFragment schedules = (ScoresAndSchedulesFragment) run.contentFragment();
        for (int i = 0; i < schedules.getListAdapter().getCount(); i++) {
            Object item = schedules.getListAdapter().getItem(i);
            if (item instanceof Event && eventId.equals(((Event) item).getId())) {
                int position = i + schedules.getListView().getHeaderViewsCount();
                // setSelection scrolls the row into view and run.run(300) lets the list lay it
                // out, so getChildAt with position minus the first visible position finds the
                // row's view; a row left off screen would have no child view to return.
                schedules.getListView().setSelection(position);
                run.run(300);
                View row = schedules.getListView().getChildAt(position - schedules.getListView().getFirstVisiblePosition());
                // The card's content container is what the tests read texts from and tap buttons
                // on.
                return row.findViewById(R.id.content_container);
            }
        }
        throw new AssertionError("No card of " + eventId);
    }

    @Test
    public void schedulesListTheSchoolGamesWithMediaShowsTicketsAndAlerts() throws Exception {
        AppRun run = serveScheduleData();
        // Removing conferenceCode from the first school makes its conference tab, tapped at the
        // end, come back empty.
        run.server.store().get("feeds/schools").getAsJsonArray().get(0).getAsJsonObject().remove("conferenceCode");
        run.server.store().get("feeds/sports").getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("rankings").addProperty("ridgeview", 9);
        try {
            MainActivity main = run.launch();
            // The request count before the tab touch marks where this tab's own requests begin.
            int before = run.server.requests().size();
            run.touch(Screen.tab(main, 1));
            assertTrue(run.contentFragment() instanceof ScoresAndSchedulesFragment);
            // The exact, ordered list pins that the tab makes just three feed calls: the school's
            // scores, the sport's media events and the weekly show image.
            assertEquals("[GET /feeds/scores/school?school=northfield&sport=m-footbl&season=2016, "
                    + "GET /feeds/media/events?sport=m-footbl&season=2016, GET /feeds/images/show_football_weekly.png]",
                    requestsSince(run, before).toString());
            ScoresAndSchedulesFragment schedules = (ScoresAndSchedulesFragment) run.contentFragment();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < schedules.getListAdapter().getCount(); i++) {
                Object item = schedules.getListAdapter().getItem(i);
                // Items that are not events, such as the trailing null, are recorded by
                // String.valueOf so they take their place in the expected order too.
                rows.add(item instanceof Event ? ((Event) item).getId() : String.valueOf(item));
            }
            // The expected list fixes both the order and the count of rows, including the media
            // item fb-2016-m1 and a final null item.
            assertEquals("[fb-2016-01, fb-2016-02, fb-2016-04, fb-2016-m1, fb-2016-05, fb-2016-06, fb-2016-07, null]", rows.toString());

            // The schedule changes on the server: new games, a new score; a pull within the feed's max age shows them.
            serverEventDetails(run, "fb-2016-04").addProperty("scoreHome", "24");
            // Each row gives id, event type, status, date and an extra JSON fragment appended
            // before the closing brace; the empty fragment leaves scheduled games without details,
            // while fb-2016-j3 gets a final football score of 14 to 7.
            for (String[] game : new String[][] {{"fb-2016-08", "HeadToHeadEvent", "SCHEDULED", "2016-11-19", ""},
                    {"fb-2016-j2", "PolyCompetitorEvent", "SCHEDULED", "2016-11-26", ""},
                    {"fb-2016-j3", "PolyCompetitorEvent", "FINAL", "2016-09-03", ",\"details\":{\"type\":\"football\",\"scoreHome\":\"14\",\"scoreAway\":\"7\"}"}}) {
                run.server.store().get("feeds/events").getAsJsonArray().add(JsonParser.parseString("{\"id\":\"" + game[0] + "\","
                        + "\"sportCode\":\"m-footbl\",\"season\":\"2016\",\"eventType\":\"" + game[1] + "\",\"eventStatus\":\"" + game[2] + "\","
                        + "\"eventDate\":\"" + game[3] + "T19:00:00Z\",\"dateTimeType\":\"date_time\",\"participants\":["
                        + "{\"schoolCode\":\"summit\",\"homeOrAway\":\"away\"},{\"schoolCode\":\"northfield\",\"homeOrAway\":\"home\"}]" + game[4] + "}"));
            }
            // Scrolling back to the top first puts the list where a pull-down gesture triggers a
            // refresh.
            schedules.getListView().setSelection(0);
            run.run(300);
            UserSteps.pullDown(run, schedules.getView());
            String texts = run.visibleTextsOf(card(run, "fb-2016-04"));
            // Card texts are pipe-joined, so "|Northfield|24|" checks that the new home score
            // follows the home team's name.
            assertTrue(texts, texts.contains("|Northfield|24|"));
            texts = run.visibleTextsOf(card(run, "fb-2016-08"));
            assertTrue(texts, texts.contains("Summit|Northfield|"));

            View nextGame = card(run, "fb-2016-07");
            assertTrue(run.visibleTextsOf(nextGame).startsWith(main.getString(R.string.scores_upcoming) + "|Lakeside|Northfield|"));
            // An upcoming card gives the game's date and start time, a finished one its result.
            String dateAndTime = ".*\\|\\w{3}, \\w{3} \\d+\\|\\d+:\\d\\d [AP]M\\|.*";
            texts = run.visibleTextsOf(nextGame);
            assertTrue(texts, texts.matches(dateAndTime));
            assertTrue(run.visibleTextsOf(card(run, "fb-2016-02")).endsWith("|Final|"));
            run.tap(nextGame.findViewById(R.id.tickets_button));
            // The last started activity is the one the tickets button launched.
            Intent tickets = run.startedActivities().get(run.startedActivities().size() - 1);
            assertEquals(Intent.ACTION_VIEW, tickets.getAction());
            assertEquals("https://tickets.example.com/northfield/football", tickets.getDataString());
            // The alerts button opens AlertsActivity, and back must return to MainActivity with
            // the schedule still in place for the cards read next.
            run.tap(nextGame.findViewById(R.id.launch_notificaton_activity));
            assertTrue(run.current() instanceof AlertsActivity);
            run.back();
            assertTrue(run.current() instanceof MainActivity);
            // An invitational's card reads alike.
            texts = run.visibleTextsOf(card(run, "fb-2016-j2"));
            assertTrue(texts, texts.matches(dateAndTime));
            assertTrue(run.visibleTextsOf(card(run, "fb-2016-j3")).endsWith("|Final|"));
            // The pinned bug keeps the ranked team's rank apart from its name.
            View bug = Screen.shown(main.getWindow().getDecorView(), BugScoreboardView.class, 0).get(0);
            assertTrue(Screen.shown(bug, TeamRankEventView.class, 0).get(0).getRight()
                    < Screen.shown(bug, TeamNameEventView.class, 0).get(0).getLeft());

            // The harmless mistake: an independent school's conference feed is empty.
            run.tap(main.findViewById(R.id.tab_conference));
            assertTrue(run.visibleTexts().contains(main.getString(R.string.text_no_data_available_error) + "\n"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void tappedCardOpensItsDetailAndUpGoesBackToSchedules() throws Exception {
        AppRun run = serveScheduleData();
        // A poly-competitor game: its card shows its participants.
        run.server.store().get("feeds/events").getAsJsonArray().add(JsonParser.parseString("{\"id\":\"fb-2016-j1\","
                + "\"sportCode\":\"m-footbl\",\"season\":\"2016\",\"eventType\":\"PolyCompetitorEvent\",\"eventStatus\":\"SCHEDULED\","
                + "\"name\":\"Falcons Spring Jamboree\",\"eventDate\":\"2016-10-22T17:00:00Z\",\"dateTimeType\":\"date_time\",\"participants\":["
                + "{\"schoolCode\":\"summit\",\"homeOrAway\":\"away\"},{\"schoolCode\":\"northfield\",\"homeOrAway\":\"home\"}]}"));
        try {
            MainActivity main = run.launch();
            run.touch(Screen.tab(main, 1));
            // The card text runs the event name, then each participant followed by its record, in
            // the order the feed gives them.
            assertTrue(run.visibleTextsOf(card(run, "fb-2016-j1")).contains("|Falcons Spring Jamboree|Summit|0-0|Northfield|1-1|"));

            // The harmless mistake: a media show has no detail screen, only a note.
            run.touch(card(run, "fb-2016-m1").findViewById(R.id.card_content));
            // getLatestDialog is the most recent dialog shown; dismissing it keeps it out of later
            // checks, and the content fragment must be unchanged.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(run.contentFragment() instanceof ScoresAndSchedulesFragment);

            int before = run.server.requests().size();
            // Touching a scheduled game's card_content replaces the schedule with its detail and
            // fetches that one event.
            run.touch(card(run, "fb-2016-07").findViewById(R.id.card_content));
            assertTrue(run.contentFragment() instanceof ScheduleDetailFragment);
            // Opening a detail hides the main tab layout; the Up tap below must show it again.
            assertEquals(View.GONE, main.findViewById(R.id.activity_main_tablayout).getVisibility());
            assertTrue(requestsSince(run, before).toString(),
                    requestsSince(run, before).contains("GET /feeds/events/event?sport=m-footbl&season=2016&eventUid=fb-2016-07"));
            String texts = run.visibleTexts();
            // (?s) lets .* run across newlines; the date and time part is a pattern because
            // fb-2016-07's date is computed at run time.
            assertTrue(texts, texts.matches("(?s)Game Details\n\\d+/\\d+/\\d{4} [^\n]+ \\| NORTHFIELD STADIUM\nUPCOMING\n.*"));

            run.tap(Screen.toolbarIcon(main));
            assertTrue(run.contentFragment() instanceof ScoresAndSchedulesFragment);
            assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tablayout).getVisibility());
        } finally {
            run.stop();
        }
    }

    @Test
    public void bracketAreasSelectTheirGameAndReturn() throws Exception {
        AppRun run = AppRun.serve();
        // The More list leaves out sections of type "bracket"; this config lists the bracket as a playoffs page.
        for (JsonElement section : run.server.store().get("feeds/config").getAsJsonObject()
                .getAsJsonObject("sections").getAsJsonArray("dependencies")) {
            if ("bracket".equals(section.getAsJsonObject().get("id").getAsString())) {
                // Retyping the section keeps the bracket row in the list so it can be touched by
                // its text.
                section.getAsJsonObject().addProperty("type", "playoffs");
            }
        }
        try {
            MainActivity main = run.launch();
            pickSport(run, 1);
            // Tab 4 leads to the list holding the Bracket row.
            run.touch(Screen.tab(main, 4));
            int before = run.server.requests().size();
            run.touch(Screen.text(main, "Bracket"));
            assertTrue(run.contentFragment() instanceof GamedayBracketFragment);
            assertEquals("Bracket", main.getTitle().toString());
            List<String> requests = requestsSince(run, before);
            assertTrue(requests.toString(), requests.contains("GET /feeds/images/bracket_m-baskbl.png"));
            // The final is the game chosen until one is tapped.
            assertTrue(requests.toString(), requests.contains("GET /feeds/events/event?sport=m-baskbl&season=2016-17&eventUid=bb-2017-f"));
            ViewGroup areas = (ViewGroup) main.findViewById(R.id.container);
            // The bracket image yields three touchable areas, each a child of R.id.container
            // tagged with its Event, in the order p1, final, p2.
            assertEquals(3, areas.getChildCount());
            List<String> games = new ArrayList<>();
            for (int i = 0; i < areas.getChildCount(); i++) {
                games.add(((Event) areas.getChildAt(i).getTag()).getId());
            }
            assertEquals("[bb-2017-p1, bb-2017-f, bb-2017-p2]", games.toString());

            before = run.server.requests().size();
            // Touching an area loads that game and shows it in a GameDayMoreFragment; tab 0 then
            // shows its date, venue and status.
            run.touch(areas.getChildAt(0));
            assertTrue(run.contentFragment() instanceof GameDayMoreFragment);
            assertTrue(requestsSince(run, before).contains("GET /feeds/events/event?sport=m-baskbl&season=2016-17&eventUid=bb-2017-p1"));
            run.touch(Screen.tab(main, 0));
            assertTrue(run.visibleTexts().contains("3/9/2017 | COASTAL CONFERENCE CENTER\nFINAL\n"));

            // The harmless mistake: no bracket picture; the page says so and offers no areas.
            run.server.store().get("feeds/images").getAsJsonObject().remove("bracket_m-baskbl");
            run.touch(Screen.tab(main, 4));
            run.touch(Screen.text(main, "Bracket"));
            Fragment bracket = run.contentFragment();
            assertTrue(bracket instanceof GamedayBracketFragment);
            areas = (ViewGroup) main.findViewById(R.id.container);
            assertTrue(run.visibleTexts().contains(main.getString(R.string.feed_error_loading_content) + "\n"));
            // Areas may still exist as children; the rule checked is only that none of them is
            // visible.
            for (int i = 0; i < areas.getChildCount(); i++) {
                assertEquals(View.GONE, areas.getChildAt(i).getVisibility());
            }
        } finally {
            run.stop();
        }
    }
}
