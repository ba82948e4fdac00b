/*
 * Runs the app against served feeds to check a rankings section and the championship build. The
 * first test adds a rankings section to the served config, then checks that its web page loads
 * with the school code filled in and that a sport whose section has no URL shows a note instead.
 * The second runs with the mcc999 resource qualifier, drops some events and retypes the bracket
 * section. It then checks the config request's suffix, the toolbar icon through its middle pixel,
 * and that touching a bracket game selects it. Both tests print and rethrow failures and stop the
 * run in finally.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GamedayRankingsStaticFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Iterator;
import java.util.List;

/** Rankings tab and championship mode, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankingsChampionshipJobsTest {

    @Test
    public void rankingsTabShowsTheSportsRankingsPage() throws Exception {
        AppRun run = AppRun.serve();
        JsonObject sections = run.server.store().get("feeds/config").getAsJsonObject().getAsJsonObject("sections");
        // The new section is a dependency whose URL holds the ${schoolCode} placeholder.
        sections.getAsJsonArray("dependencies").add(JsonParser.parseString("{\"id\":\"rankings_static\","
                + "\"type\":\"rankings_static\",\"title\":\"Rankings\",\"url\":\"https://www.example.com/${schoolCode}/rankings\"}"));
        // Index 3 replaces the fourth entry of the default tab list with the rankings section.
        sections.getAsJsonArray("default").set(3, new JsonPrimitive("rankings_static"));
        // Football names the shared section by id; basketball, below, defines its own entry.
        sections.getAsJsonArray("m-footbl").add(new JsonPrimitive("rankings_static"));
        // Basketball's own rankings section names no page.
        sections.getAsJsonArray("m-baskbl").add(JsonParser.parseString("{\"id\":\"rankings_static\",\"type\":\"rankings_static\",\"title\":\"Hoops Rankings\"}"));
        try {
            MainActivity main = run.launch();
            // The tab is found by its label from the string resource.
            UserSteps.touchTab(run, main, main.getString(R.string.section_rankings_static));
            assertTrue(run.contentFragment() instanceof GamedayRankingsStaticFragment);
            assertEquals("Rankings", main.getTitle().toString());
            WebView page = (WebView) main.findViewById(R.id.rankings_webview);
            assertTrue(page.isShown());
            // The placeholder was filled with the school code: northfield.
            assertEquals("https://www.example.com/northfield/rankings", shadowOf(page).getLastLoadedUrl());

            // Another sport picked on the tab: its own rankings section, here one with no page, so a note instead.
            GameJobsTest.pickSport(run, 1);
            assertTrue(run.contentFragment() instanceof GamedayRankingsStaticFragment);
            // The title comes from basketball's own section entry, not the shared one.
            assertEquals("Hoops Rankings", ((TextView) main.findViewById(R.id.actionbar_title_text)).getText().toString());
            assertFalse(main.findViewById(R.id.rankings_webview).isShown());
            // The trailing newline makes the note match only as a whole line of the visible texts.
            assertTrue(run.visibleTexts(), run.visibleTexts().contains(main.getString(R.string.rankings_not_available) + "\n"));
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }

    /**
     * Integer division picks the centre pixel; a 48×48 bitmap gives (24, 24).
     */
    private static int middleColor(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour at the middle of the toolbar's icon. */
    private static int iconColor(MainActivity main) {
        // Assumes the navigation button is an ImageButton holding a BitmapDrawable; any other
        // drawable would make the cast throw.
        return middleColor(((BitmapDrawable) ((ImageButton) Screen.toolbarIcon(main)).getDrawable()).getBitmap());
    }

    /** The championship build: the resources of res/values-mcc999 (is_championship, its environment suffix). */
    @Test
    @Config(qualifiers = "mcc999")
    public void championshipBuildShowsTheGameIconAndSelectsBracketGames() throws Exception {
        AppRun run = AppRun.serve();
        // A tournament app: basketball's games are the tournament's; the config lists the bracket as a playoffs page.
        for (Iterator<JsonElement> it = run.server.store().get("feeds/events").getAsJsonArray().iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id").getAsString().startsWith("bb-2016")) {
                it.remove();
            }
        }
        for (JsonElement section : run.server.store().get("feeds/config").getAsJsonObject()
                .getAsJsonObject("sections").getAsJsonArray("dependencies")) {
            // Only the dependency with id bracket is retyped as playoffs.
            if ("bracket".equals(section.getAsJsonObject().get("id").getAsString())) {
                section.getAsJsonObject().addProperty("type", "playoffs");
            }
        }
        try {
            MainActivity main = run.launch();
            List<String> requests = run.server.requests();
            // The mcc999 resources make the config request carry env=int and suffix=championship.
            assertTrue(requests.toString(), requests.contains(
                    "GET /feeds/config?app=gameday&school=northfield&env=int&platform=android&version=8.8&suffix=championship"));
            // The harmless mistake: a featured game outside the tournament keeps the app's own icon.
            assertEquals(middleColor(BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_actionbar_icon)), iconColor(main));

            GameJobsTest.pickSport(run, 1);
            // Picking basketball fetches the bracket icon, and the toolbar's centre pixel then
            // takes this expected ARGB value.
            assertTrue(run.server.requests().toString(), run.server.requests().contains("GET /feeds/images/bracket_final_icon.png"));
            assertEquals(0xFFF2C14E, iconColor(main));

            // Position 4 is the fifth tab, where the Bracket row opens the bracket page.
            run.touch(Screen.tab(main, 4));
            run.touch(Screen.text(main, "Bracket"));
            int before = run.server.requests().size();
            // The container's first child is the first bracket game.
            run.touch(((ViewGroup) main.findViewById(R.id.container)).getChildAt(0));
            assertEquals("bb-2017-p1", ((GamedayApplication) main.getApplication()).getSelectedEventId());
            assertTrue(run.server.requests().subList(before, run.server.requests().size())
                    .contains("GET /feeds/events/event?sport=m-baskbl&season=2016-17&eventUid=bb-2017-p1"));
            // The selection carries the event id and the display tag of that game.
            assertEquals("coastal_semi_1", ((GamedayApplication) main.getApplication()).getSelectedEventTag().getDisplayTag());
        } catch (Throwable t) {
            // The full request log is printed to show which feeds were fetched before the failure.
            System.out.println("REQUESTS " + run.server.requests());
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }
}
