/*
 * Drives the More list, Settings, Alerts and first-run flows under Robolectric. Tests add rows or
 * sports to the served config and settings feeds, launch MainActivity, and move from More to
 * Settings to Alerts with helpers that each build on the one before, then assert on the intents
 * started, the preferences written, the push tags held and the config requests counted.
 * openSettings goes through openMore, and the alerts test goes through openSettings, so a failure
 * early in that chain fails the later steps too. Each test stops its run in a finally block.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.AlertsActivity;
import com.elvaria.android.gameday.activity.CustomExperienceWebViewActivity;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.activity.SettingsActivity;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GamedaySettingsListFragment;
import com.elvaria.android.gameday.view.WelcomeDialog;
import com.elvaria.android.gameday.view.WhatsNewDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoreSettingsAlertsJobsTest {

    /** A More row of the football sport in the config the server hands out. */
    private static void addSection(AppRun run, String id, String type, String title, String key, String value) {
        // The section goes into the shared dependencies array and its id into the football list;
        // both edits change the store's own objects, so they must happen before launch for the
        // first config load to include them.
        JsonObject sections = run.server.store().get("feeds/config").getAsJsonObject().getAsJsonObject("sections");
        JsonObject section = new JsonObject();
        section.addProperty("id", id);
        section.addProperty("type", type);
        section.addProperty("title", title);
        // A null key adds no extra property, as for the Fan Cam row.
        if (key != null) {
            section.addProperty(key, value);
        }
        sections.getAsJsonArray("dependencies").add(section);
        sections.getAsJsonArray("m-footbl").add(new JsonPrimitive(id));
    }

    /**
     * Switches to the More tab and returns the list of the GameDayMoreFragment it shows; the cast
     * fails if the tab left another fragment in place.
     */
    private static ListView openMore(AppRun run, MainActivity main) {
        UserSteps.touchTab(run, main, "More");
        return ((GameDayMoreFragment) run.contentFragment()).getListView();
    }

    @Test
    public void moreListOpensEachRowType() throws Exception {
        AppRun run = AppRun.serve();
        try {
            // A sport-web row whose url the sport lacks, with no default: the list leaves it out.
            addSection(run, "stats", "webSport", "Season Stats", "urlField", "stats");
            addSection(run, "wham", "wham", "Fan Cam", null, null);
            // The in-venue row has a fixed url, so its absence below comes only from the geofence
            // gate.
            addSection(run, "inVenueVideo", "web", "Live In-Game Video", "url", "https://video.example.com/northfield");
            MainActivity main = run.launch();
            ListView list = openMore(run, main);
            List<String> rows = UserSteps.rowTitles(list);
            assertFalse(rows.toString(), rows.contains("Season Stats"));
            // The in-venue video row waits for the venue's geofence, which this flavour's beacon set-up never reports.
            assertFalse(rows.contains("Live In-Game Video"));
            // Calling the activity's method for football directly, then running 500 ms of posted
            // work, makes the row appear without any geofence report.
            main.showinVenueVideoItemInMoreSection("m-footbl");
            run.run(500);
            assertTrue(UserSteps.rowTitles(list).contains("Live In-Game Video"));

            // The tests read tapRow's result as the intent the row started, or null when it starts
            // none, so each web row is checked by its data url.
            assertEquals("https://www.example.com/northfield/athletics",
                    UserSteps.tapRow(run, list, "Athletics Website").getDataString());
            assertEquals("https://www.example.com/northfield/football/roster",
                    UserSteps.tapRow(run, list, "Roster").getDataString());
            assertEquals("https://tickets.example.com/northfield/football",
                    UserSteps.tapRow(run, list, "Tickets").getDataString());
            assertNull(UserSteps.tapRow(run, list, "Fan Cam"));
            assertEquals(SettingsActivity.class.getName(),
                    UserSteps.tapRowAndTakeIntent(run, list, "Settings").getComponent().getClassName());

            // Fan Zone opens CustomExperienceWebViewActivity with the title in the ACTIVITY_TITLE
            // extra; its WebView is the first child of the content view.
            Intent experience = UserSteps.tapRow(run, list, "Fan Zone");
            assertEquals("Fan Zone", experience.getStringExtra("ACTIVITY_TITLE"));
            assertTrue(run.current() instanceof CustomExperienceWebViewActivity);
            // The page's action bar shows the row's title.
            assertTrue(run.current().getActionBar().isShowing());
            assertEquals("Fan Zone", run.current().getTitle().toString());
            WebView page = (WebView) ((ViewGroup) run.current().findViewById(android.R.id.content)).getChildAt(0);
            // getLastLoadedUrl reports the url the WebView was told to load.
            assertEquals("https://northfield.expapp.com/", shadowOf(page).getLastLoadedUrl());
        } finally {
            run.stop();
        }
    }

    /**
     * Taps Settings in More, then finds the settings list in the fragment placed in the core
     * module's fragment_container, which is why that module's R class is used.
     */
    private static ListView openSettings(AppRun run, MainActivity main) {
        UserSteps.tapRow(run, openMore(run, main), "Settings");
        SettingsActivity settings = (SettingsActivity) run.current();
        return ((ListFragment) settings.getSupportFragmentManager()
                .findFragmentById(com.elvaria.core.R.id.fragment_container)).getListView();
    }

    @Test
    public void settingsRowsDoTheirActions() throws Exception {
        AppRun run = AppRun.serve();
        try {
            JsonObject noUrl = new JsonObject();
            noUrl.addProperty("title", "Ticket Office");
            noUrl.addProperty("action", "web");
            noUrl.addProperty("type", "web");
            run.server.store().get("feeds/settings").getAsJsonArray().add(noUrl);
            UserSteps.installBrowserAndMail();
            MainActivity main = run.launch();
            ListView list = openSettings(run, main);
            // One bar, titled Settings, with Up to the main screen.
            ActionBar bar = ((SettingsActivity) run.current()).getSupportActionBar();
            assertTrue(bar.isShowing());
            assertEquals("Settings", bar.getTitle().toString());
            // DISPLAY_HOME_AS_UP is a bit flag, so the mask tests that bit alone.
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

            assertEquals("https://www.example.com/northfield/privacy?app=gameday",
                    UserSteps.tapRow(run, list, "Privacy Policy").getDataString());
            // A web row the feed gives no url opens nothing.
            assertNull(UserSteps.tapRow(run, list, "Ticket Office"));
            assertEquals("http://play.google.com/store/apps/details?id=com.elvaria.android.gameday",
                    UserSteps.tapRow(run, list, "Rate This App").getDataString());

            UserSteps.tapRow(run, list, "Send Feedback");
            // Send Feedback opens a dialog whose feedback_list holds subject rows; tapping one
            // yields the mail intent.
            ListView subjects = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_list);
            Intent mail = UserSteps.tapRow(run, subjects, "Report a Problem");
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("gameday-feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // The subject joins the row title, the app and platform, and the school code in
            // capitals.
            assertEquals("Report a Problem: Gameday Android: NORTHFIELD", mail.getStringExtra(Intent.EXTRA_SUBJECT));

            // Each toggle row is tapped and the preference it writes is read back; location needs
            // the yes button of its opt-in dialog first.
            UserSteps.tapRow(run, list, "Location Services  - Disabled");
            run.tap(ShadowDialog.getLatestDialog().findViewById(R.id.zda_opt_in_yes_button));
            assertTrue(prefs.getBoolean("shared_preference_enable_location_services", false));
            UserSteps.tapRow(run, list, "Intro Sound Off");
            assertTrue(prefs.getBoolean("splash_audio_on", false));
            UserSteps.tapRow(run, list, "Switch Environment");
            assertEquals("prod", prefs.getString("enironmentPreference", null));
            assertEquals("", prefs.getString("enironmentSuffixChampionshipPreference", null));
            // The titles are read again after the taps to check each row was relabelled with its
            // new state.
            List<String> rows = UserSteps.rowTitles(list);
            assertTrue(rows.toString(), rows.containsAll(Arrays.asList(
                    "Location Services  - Enabled", "Intro Sound On", "Environment: 'prod' (Restart Required)")));

            UserSteps.tapRow(run, list, "What's New in 8.8.3_2990");
            assertTrue(ShadowDialog.getLatestDialog() instanceof WhatsNewDialog);
            ShadowDialog.getLatestDialog().dismiss();
            Intent alerts = UserSteps.tapRowAndTakeIntent(run, list, "Alerts");
            assertEquals(main.getString(R.string.app_alerts_action), alerts.getAction());
            assertTrue(alerts.getBooleanExtra(GamedaySettingsListFragment.ALERT_SETTING_CLICKED, false));
        } finally {
            run.stop();
        }
    }

    @Test
    public void alertsCheckboxesAddAndRemovePushTags() throws Exception {
        AppRun run = AppRun.serve();
        try {
            // Marking basketball not alertable before launch is what leaves it without a checkbox
            // in the list below.
            for (JsonElement sport : run.server.store().get("feeds/sports").getAsJsonArray()) {
                if ("m-baskbl".equals(sport.getAsJsonObject().get("sportCode").getAsString())) {
                    sport.getAsJsonObject().addProperty("isAlertable", false);
                }
            }
            MainActivity main = run.launch();
            UserSteps.tapRow(run, openSettings(run, main), "Alerts");
            AlertsActivity alerts = (AlertsActivity) run.current();
            // The screen's own toolbar is its one bar.
            assertNull(alerts.getActionBar());
            List<Toolbar> toolbars = Screen.shown(alerts.getWindow().getDecorView(), Toolbar.class, 0);
            assertEquals(1, toolbars.size());
            assertEquals(alerts.getString(R.string.settings_alerts), toolbars.get(0).getTitle().toString());
            // A bar's height, its Up button as tall, its title at the bar's title size (56 dp, 20 sp).
            float density = alerts.getResources().getDisplayMetrics().density;
            // 56 dp in pixels is 56 × density rounded; at density 1.5 that is 84 pixels.
            assertEquals(Math.round(56 * density), toolbars.get(0).getHeight());
            assertEquals(Math.round(56 * density), Screen.shown(toolbars.get(0), ImageButton.class, 0).get(0).getHeight());
            // 20 sp times scaledDensity is the expected text size in pixels, allowed to differ by
            // 0.5.
            assertEquals(20 * alerts.getResources().getDisplayMetrics().scaledDensity,
                    Screen.text(alerts, alerts.getString(R.string.settings_alerts)).getTextSize(), 0.5f);
            // The preference list sits in the first fragment of the platform FragmentManager, not
            // the support one.
            ListView list = (ListView) alerts.getFragmentManager().getFragments().get(0)
                    .getView().findViewById(android.R.id.list);
            // One checkbox a push tag; the sport that takes no alerts has none.
            assertEquals(Arrays.asList("Breaking News", "Northfield Football", "Gameday Alerts",
                    "Live Audio and Video Start", "Game Start", "Final Score"), UserSteps.rowTitles(list));

            // Tags have the form school|sport|kind|value; both of these are present before any
            // tap.
            String gameStart = "northfield|m-footbl|EventStatus|IN_PROGRESS";
            String breakingNews = "northfield|all|CustomEvent|CUSTOMALERT";
            PushManager push = UAirship.shared().getPushManager();
            assertTrue(push.getTags().containsAll(Arrays.asList(gameStart, breakingNews)));
            // Each tap toggles a checkbox: Game Start and Breaking News drop their tags while
            // Final Score's tag stays; tapping Game Start again restores its tag and re-checks row
            // 4, which is Game Start in the list above.
            UserSteps.tapRow(run, list, "Game Start");
            UserSteps.tapRow(run, list, "Breaking News");
            assertFalse(push.getTags().contains(gameStart));
            assertFalse(push.getTags().contains(breakingNews));
            assertTrue(push.getTags().contains("northfield|m-footbl|EventStatus|FINAL"));
            UserSteps.tapRow(run, list, "Game Start");
            assertTrue(push.getTags().contains(gameStart));
            assertTrue(((CheckBoxPreference) list.getAdapter().getItem(4)).isChecked());
        } finally {
            run.stop();
        }
    }

    /**
     * Counts every request logged over the whole run whose text starts with prefix, without the
     * feed filter or slicing of requestsSince.
     */
    private static int count(AppRun run, String prefix) {
        int count = 0;
        for (String request : run.server.requests()) {
            if (request.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstRunTourRefreshAndForcedConfigUpdate() throws Exception {
        AppRun run = AppRun.serve();
        try {
            MainActivity main = run.launch();
            // The welcome tour shows on first launch; paging through to its last page starts the
            // alerts action and closes the tour.
            Dialog tour = ShadowDialog.getLatestDialog();
            assertTrue(tour instanceof WelcomeDialog && tour.isShowing());
            ViewPager pages = (ViewPager) tour.findViewById(R.id.pager);
            // Paging starts at 1 because page 0 is already current.
            for (int page = 1; page < pages.getAdapter().getCount(); page++) {
                pages.setCurrentItem(page);
            }
            Intent alerts = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.elvaria.android.gameday.action.ALERTS", alerts.getAction());
            assertFalse(tour.isShowing());

            int articles = count(run, "GET /feeds/articles/school");
            UserSteps.pullDown(run, run.contentFragment().getView());
            assertTrue(count(run, "GET /feeds/articles/school") > articles);

            // A later start with a newer build of the config downloads it again.
            int configs = count(run, "GET /feeds/config?");
            // This relaunch runs with the unchanged build number, so if it downloaded the config
            // again the count asserted below would be off by one.
            run.launch();
            JsonObject config = run.server.store().get("feeds/config").getAsJsonObject();
            // Raising buildNumber by one is the change that marks the config as newer.
            config.addProperty("buildNumber", config.get("buildNumber").getAsInt() + 1);
            config.getAsJsonObject("metadata").addProperty("twitterHashTag", "#FalconsBowl");
            run.launch();
            // run.run(3000) gives the download and its apply time to finish before the count is
            // checked.
            run.run(3000);
            assertEquals(configs + 1, count(run, "GET /feeds/config?"));
            // The new hashtag in the running activity's app config shows the new config was
            // applied, not just fetched.
            assertEquals("#FalconsBowl", ((MainActivity) run.current()).getAppState().getAppConfig().getMetadata().get("twitterHashTag"));
        } catch (Throwable t) {
            // The trace is printed to standard out before rethrowing, so it appears in the output
            // and the test still fails.
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }
}
