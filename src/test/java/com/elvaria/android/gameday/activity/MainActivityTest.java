/*
 * Each test starts StandInServer, edits its JSON store in place, then start() syncs that config
 * into the app's provider and state and builds MainActivity on it. @After hands the controller and
 * server to ScreensTestSupport.stop, which skips a null controller, so a test that fails before
 * start() still stops the server. One test walks every section id of the football sport to its
 * fragment and title. The other restarts the activity on changed version metadata to check which
 * first-run dialog appears.
 */
package com.elvaria.android.gameday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.fragment.FanGuideListFragment;
import com.elvaria.android.gameday.fragment.GameCenterFragment;
import com.elvaria.android.gameday.fragment.GameDayGoogleMapFragment;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.fragment.GamedayRankingsStaticFragment;
import com.elvaria.android.gameday.fragment.ScoresAndSchedulesFragment;
import com.elvaria.android.gameday.view.UpdateDialog;
import com.elvaria.android.gameday.view.WelcomeDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class MainActivityTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ScreensTestSupport.startServer();
    }

    @After
    public void stop() {
        ScreensTestSupport.stop(controller, server);
    }

    /**
     * Any edit to the server's store must come before this call, because the sync here is what
     * carries the config into app state for MainActivity to read.
     */
    private MainActivity start() {
        ScreensTestSupport.syncConfig();
        controller = ScreensTestSupport.startMainActivity();
        return controller.get();
    }

    @Test
    public void routesEachSectionOfTheSportToItsScreen() {
        // This rankings_static section goes into the shared "dependencies" list, and its id goes
        // into the m-footbl list, so football gains a rankings screen before the sync runs.
        JsonObject rankings = new JsonObject();
        rankings.addProperty("id", "rankings_static");
        rankings.addProperty("type", "rankings_static");
        rankings.addProperty("title", "Rankings");
        rankings.addProperty("url", "http://localhost:8765/feeds/rankings");
        ScreensTestSupport.sections(server, "dependencies").add(rankings);
        ScreensTestSupport.sections(server, "m-footbl").add(new JsonPrimitive("rankings_static"));
        MainActivity activity = start();

        assertTrue(ScreensTestSupport.contentFragment(activity) instanceof GameCenterFragment);
        // The tab count stays at five even though the football sport now has more sections than
        // tabs.
        assertEquals(5, activity.getTabLayout().getTabCount());

        // Each row holds a section id, the fragment class that id must show, and the activity
        // title that must follow.
        Object[][] routes = {
                {"stream", GameDaySocialFragment.class, "Stream"},
                {"schedules", ScoresAndSchedulesFragment.class, "Schedules"},
                {"media", GamedayMediaFragment.class, "Media"},
                {"more", GameDayMoreFragment.class, "More"},
                {"map", GameDayGoogleMapFragment.class, "Map"},
                {"guide", FanGuideListFragment.class, "Fan Guide"},
                {"rankings_static", GamedayRankingsStaticFragment.class, "Rankings"},
                {"live", GameCenterFragment.class, "Game Center"},
        };
        // showSection posts a SectionSelectedEvent and idles for 1.5 s, so each route is checked
        // only after the fragment transaction has run.
        for (Object[] route : routes) {
            Fragment shown = ScreensTestSupport.showSection(activity, (String) route[0]);
            // The section id is the assertion message, so a failure names the route that broke.
            assertEquals((String) route[0], route[1], shown.getClass());
            assertEquals((String) route[0], route[2], activity.getTitle().toString());
        }

        // The bracket is a basketball section: football has no screen for it, so nothing changes.
        Fragment before = ScreensTestSupport.contentFragment(activity);
        // assertSame demands the very same fragment instance, so replacing it with a new fragment
        // of the same class would also fail.
        assertSame(before, ScreensTestSupport.showSection(activity, "bracket"));
    }

    /**
     * This returns null unless the latest dialog is an UpdateDialog that is still showing. A wrong
     * dialog then fails the assertEquals instead of throwing a cast error.
     */
    private String startAndReadUpdateDialog() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof UpdateDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.update_content)).getText().toString() : null;
    }

    @Test
    public void updateAndOsChecksChooseTheFirstRunDialog() {
        // metadata is the live object in the server's store, so each edit below carries into every
        // later start() in this test.
        JsonObject metadata = ScreensTestSupport.config(server).getAsJsonObject("metadata");
        // With the minimum set to 999.0, the test expects the required-upgrade message.
        metadata.addProperty("androidAppMinimumVersion", "999.0");
        assertEquals(metadata.get("androidAppUpgradeRequiredMessage").getAsString(), startAndReadUpdateDialog());
        // The activity is destroyed before the next start(), which replaces the controller field,
        // so each check reads a dialog from a fresh activity.
        controller.pause().stop().destroy();

        // With the minimum at 0.1 and the latest at 999.0, only the optional-upgrade message
        // should remain.
        metadata.addProperty("androidAppMinimumVersion", "0.1");
        metadata.addProperty("androidAppLatestVersion", "999.0");
        assertEquals(metadata.get("androidAppUpgradeOptionalMessage").getAsString(), startAndReadUpdateDialog());
        controller.pause().stop().destroy();

        metadata.remove("androidAppLatestVersion");
        // The OS limit is written as a number, not a string. At 999 the app's check should pick
        // the system-upgrade message once the app-version limits no longer apply.
        metadata.addProperty("androidSystemMinimumVersion", 999);
        assertEquals(metadata.get("androidSystemUpgradeRequiredMessage").getAsString(), startAndReadUpdateDialog());
        controller.pause().stop().destroy();

        // Without version or OS limits in the config, a first run shows the welcome tour and
        // turns the default alerts on.
        metadata.remove("androidAppMinimumVersion");
        metadata.remove("androidSystemMinimumVersion");
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
        // The default of false makes this fail if the welcome flag was never written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(MainActivity.SHARED_PREFERENCE_HAS_SEEN_WELCOME, false));
        // The tags come from the shared push singleton, which TestApplication resets on create, so
        // they belong to this app instance.
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        // tags.toString() is the message, so a failure lists every tag that was actually set.
        assertTrue(tags.toString(), tags.contains("northfield|all|CustomEvent|CUSTOMALERT"));
        assertTrue(tags.contains("northfield|m-footbl|CustomEvent|CUSTOMALERT"));
        assertTrue(tags.contains("northfield|m-footbl|MediaEvent|BROADCASTING"));
        assertTrue(tags.contains("northfield|m-baskbl|EventStatus|IN_PROGRESS"));
        assertTrue(tags.contains("northfield|m-baskbl|EventStatus|FINAL"));
        // The negative check shows that only the default alert tags were added, not every possible
        // tag.
        assertFalse(tags.contains("all|all|CustomEvent|RANKINGS"));
    }
}
