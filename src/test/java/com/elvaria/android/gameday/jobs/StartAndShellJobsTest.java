/*
 * Runs the app against served feeds to check a later start and the main shell. The first test
 * launches once, leaves from the Stream tab and deletes a cached splash file, then reopens the
 * app. It checks that the splash shows cached texts and logo at once, that the app returns to
 * Stream, that the missing file comes back and that config and teams are not fetched again. The
 * second test removes basketball's stream section, then checks tab labels for fit. It also checks
 * that the sport selector switches sport, icon, feeds and tabs, and that the chosen sport and
 * section are saved. Each test stops its run in finally.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.activity.SplashActivity;
import com.elvaria.android.gameday.fragment.GameCenterFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.ScoresAndSchedulesFragment;
import com.elvaria.android.navigation.view.SportView;
import com.elvaria.android.utils.NavigationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/** Start (the later run) and the main shell, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAndShellJobsTest {

    @Test
    public void laterRunShowsTheCachedSplashAtOnceAndReturnsToTheLastSection() throws Exception {
        AppRun run = AppRun.serve();
        try {
            run.launch();
            Context app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            // The first run caches both splash images in the app's external files directory.
            File sponsor = new File(app.getExternalFilesDir(null), "splash_sponsor.png");
            File logo = new File(app.getExternalFilesDir(null), "splash_logo.png");
            assertTrue(sponsor.exists() && logo.exists());
            // The default true means a stored false: the next start need not wait for the splash.
            assertFalse(prefs.getBoolean(SplashActivity.WAIT_FOR_SPLASH, true));
            // Tab 2 is Stream, the section the later run should return to.
            run.touch(Screen.tab(run.current(), 2));
            assertTrue(run.contentFragment() instanceof GameDaySocialFragment);
            // Back leaves the app, so the next open is a later start, not a return to a running
            // screen.
            run.back();

            // The harmless mistake: the cached sponsor file is gone; the splash goes on without it.
            assertTrue(sponsor.delete());
            // Only requests made after this count belong to the second start.
            int before = run.server.requests().size();
            run.open();
            // After 300 ms the splash is already showing its cached texts and logo, not waiting on
            // the network.
            run.run(300);
            Activity splash = run.current();
            assertTrue(splash instanceof SplashActivity);
            assertEquals("Northfield Gameday", ((TextView) splash.findViewById(R.id.splashtext1)).getText().toString());
            assertEquals("Go Falcons!", ((TextView) splash.findViewById(R.id.splashtext2)).getText().toString());
            assertNotNull(((ImageView) splash.findViewById(R.id.splash_logo_image)).getDrawable());
            // The deleted sponsor file leaves its image empty, and the splash goes on without it.
            assertNull(((ImageView) splash.findViewById(R.id.splash_sponsor_image)).getDrawable());

            // Polls at most 100 times, 100 ms each, so up to 10 s of run time, for the main screen
            // to take over.
            for (int i = 0; i < 100 && !(run.current() instanceof MainActivity); i++) {
                run.run(100);
            }
            assertTrue(run.current() instanceof MainActivity);
            run.run(1500);
            // The later start opens the section last shown, Stream.
            assertTrue(run.contentFragment() instanceof GameDaySocialFragment);
            // The sponsor image was fetched and cached again during this start.
            assertTrue(sponsor.exists());
            int mains = 0;
            for (Intent started : run.startedActivities()) {
                mains += MainActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
            }
            // Two starts of MainActivity, one per launch.
            assertEquals(2, mains);
            // The synced config is kept: no second download of it.
            for (String request : run.server.requests().subList(before, run.server.requests().size())) {
                // The config and teams feeds each came only from the first start.
                assertFalse(request, request.startsWith("GET /feeds/config?") || request.startsWith("GET /feeds/teams"));
            }
        } finally {
            run.stop();
        }
    }

    /**
     * The iterator's remove drops every string entry equal to id without breaking the loop;
     * entries must be primitives for getAsString.
     */
    private static void remove(JsonArray sections, String id) {
        for (Iterator<JsonElement> it = sections.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().getAsString())) {
                it.remove();
            }
        }
    }

    @Test
    public void sportSelectorSwitchesTheSportItsIconFeedsAndTabs() throws Exception {
        AppRun run = AppRun.serve();
        // With stream removed before launch, basketball has no Stream section.
        remove(run.server.store().get("feeds/config").getAsJsonObject().getAsJsonObject("sections")
                .getAsJsonArray("m-baskbl"), "stream");
        try {
            MainActivity main = run.launch();
            assertEquals("Game Center", main.getTitle().toString());
            // The first screen's toolbar shows the sport's icon, not the default Up arrow.
            assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon() instanceof BitmapDrawable);
            // Each tab shows its whole label on one line, within its tab and on the screen.
            String[] labels = {"Game Center", "Schedules", "Stream", "Media", "More"};
            // Each tab's label view is found inside the tab at the same position.
            for (int i = 0; i < labels.length; i++) {
                TextView label = (TextView) Screen.tab(main, i).findViewById(R.id.main_nav_tab);
                Layout text = label.getLayout();
                Rect shown = new Rect();
                assertEquals(labels[i], label.getText().toString());
                // A visible rect as large as the label means no part of it is clipped by its tab
                // or the screen.
                assertTrue(labels[i], label.getGlobalVisibleRect(shown) && shown.width() == label.getWidth() && shown.height() == label.getHeight());
                // A single line with no ellipsis, whose width and height fit inside the label's
                // padding, means the label is shown whole.
                assertTrue(labels[i], text.getLineCount() == 1 && text.getEllipsisCount(0) == 0
                        && text.getLineWidth(0) <= label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight()
                        && text.getHeight() <= label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom());
            }

            run.tap(Screen.toolbarIcon(main));
            // While the selector is open, the title changes to the selector string.
            assertEquals(main.getString(R.string.selector_open), main.getTitle().toString());
            List<SportView> sports = Screen.shown(main.findViewById(R.id.selector), SportView.class, 0);
            // The selector shows exactly the two sports in the served config.
            assertEquals(2, sports.size());
            int before = run.server.requests().size();
            run.touch(sports.get(1));
            List<String> requests = run.server.requests().subList(before, run.server.requests().size());
            // Switching sport fetches the sport's icon and its featured events for the season.
            assertTrue(requests.toString(), requests.contains("GET /feeds/sporticon/m-baskbl.png?"));
            assertTrue(requests.toString(), requests.contains("GET /feeds/events/featured?school=northfield&sport=m-baskbl&season=2016-17"));
            assertEquals("m-baskbl", main.getAppState().getCurrentSport().getSportCode());
            assertEquals("MEN'S BASKETBALL", ((TextView) main.findViewById(R.id.current_sport)).getText().toString());
            assertEquals("Game Center", main.getTitle().toString());
            assertTrue(run.contentFragment() instanceof GameCenterFragment);

            // The harmless mistake: basketball has no stream, so its tab is dimmed and refuses.
            assertEquals(0.3f, Screen.tab(main, 2).findViewById(R.id.main_nav_tab).getAlpha(), 0.001f);
            run.touch(Screen.tab(main, 2));
            // A touch on the dimmed tab only shows a toast; the content stays the game center.
            assertEquals(main.getString(R.string.section_not_available), ShadowToast.getTextOfLatestToast());
            assertTrue(run.contentFragment() instanceof GameCenterFragment);

            before = run.server.requests().size();
            run.touch(Screen.tab(main, 1));
            assertTrue(run.contentFragment() instanceof ScoresAndSchedulesFragment);
            assertEquals("Schedules", main.getTitle().toString());
            // Basketball's schedule is a picture, shown in place of the list and its tabs.
            assertTrue(run.server.requests().subList(before, run.server.requests().size())
                    .contains("GET /feeds/images/schedule_m-baskbl.png"));
            // The schedule image is shown and the school tab row is hidden.
            assertNotNull(((ImageView) main.findViewById(R.id.schedule_image)).getDrawable());
            assertFalse(main.findViewById(R.id.tab_school).isShown());
            run.back();
            // After back, the saved current sport and section are basketball and schedules, so the
            // next start returns to them.
            assertEquals("m-baskbl", NavigationUtils.loadCurrentSport(main).getSportCode());
            assertEquals("schedules", NavigationUtils.loadCurrentSection(main).getId());
        } finally {
            run.stop();
        }
    }
}
