/*
 * Removes the stream and schedules sections from basketball and gives that sport a web schedule
 * URL before syncing and starting MainActivity. The test checks that the tabs enabled by
 * NavigationStateFragment change after a SportSelectedEvent for basketball. A real down-and-up
 * touch on a disabled tab then shows a toast, and the schedules tab opens a single browser intent
 * to the web schedule.
 */
package com.elvaria.android.gameday.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.model.TabSection.Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class NavigationStateFragmentTest {

    /**
     * The browser intent's data string must equal this value exactly.
     */
    private static final String WEB_SCHEDULE = "https://www.example.com/northfield/basketball/schedule";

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

    private static void remove(JsonArray sections, String id) {
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // matching id, not just the first. Every element must be a string, because getAsString
        // throws on objects.
        for (Iterator<JsonElement> it = sections.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().getAsString())) {
                it.remove();
            }
        }
    }

    /** A tap: the finger's down, then its up. */
    private static boolean touch(View tab) {
        // Both events share one down time, with the up event 50 ms later, at point (1,1) inside
        // the tab.
        long now = SystemClock.uptimeMillis();
        // The non-short-circuit & still sends the up event when the down event was not handled,
        // and the result is true only if the view handled both.
        return tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0))
                & tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void tabsFollowTheSectionsOfTheSelectedSport() {
        // These edits come before syncConfig, so basketball reaches app state without stream or
        // schedules but with a webSchedule.
        JsonArray basketball = ScreensTestSupport.sections(server, "m-baskbl");
        remove(basketball, "stream");
        remove(basketball, "schedules");
        ScreensTestSupport.sport(server, "m-baskbl").addProperty("webSchedule", WEB_SCHEDULE);
        ScreensTestSupport.syncConfig();
        controller = ScreensTestSupport.startMainActivity();
        MainActivity activity = controller.get();
        NavigationStateFragment navigation = activity.getNavigationStateFragment();

        // At start-up, before any sport switch, all six pages must be enabled.
        for (Page page : new Page[]{Page.GAME_CENTER, Page.SCHEDULES, Page.SOCIAL_STREAM, Page.MEDIA, Page.MORE, Page.MAP}) {
            assertTrue(page.name(), navigation.sectionIsEnabled(page));
        }

        // The sport object comes from app state, not from the raw JSON, and 1.5 s of idling lets
        // the navigation fragment react.
        NavigationBus.getInstance().post(new SportSelectedEvent(activity.getAppState().getSportBySportCode("m-baskbl")));
        ScreensTestSupport.runLooper(1500);

        assertFalse(navigation.sectionIsEnabled(Page.SOCIAL_STREAM));
        assertFalse(navigation.sectionIsEnabled(Page.MAP));
        assertTrue(navigation.sectionIsEnabled(Page.GAME_CENTER));
        // A web schedule keeps the schedules tab although the sport has no schedules section.
        assertTrue(navigation.sectionIsEnabled(Page.SCHEDULES));

        // The TabLayout's first child is the strip that holds one view per tab, in tab order, so
        // getIndexFromTab also indexes into the strip.
        LinearLayout strip = (LinearLayout) activity.getTabLayout().getChildAt(0);
        int streamIndex = activity.getIndexFromTab(Page.SOCIAL_STREAM);
        // A disabled tab is dimmed to alpha 0.3, checked within a tolerance of 0.001.
        assertEquals(0.3f, activity.getTabLayout().getTabAt(streamIndex).getCustomView()
                .findViewById(R.id.main_nav_tab).getAlpha(), 0.001f);
        // The disabled tab still consumes the tap, and instead of switching it shows the
        // section_not_available toast.
        assertTrue(touch(strip.getChildAt(streamIndex)));
        assertEquals(activity.getString(R.string.section_not_available), ShadowToast.getTextOfLatestToast());

        // Because the schedules tab is backed only by the web schedule, the tap starts an
        // ACTION_VIEW intent instead of showing a fragment.
        assertTrue(touch(strip.getChildAt(activity.getIndexFromTab(Page.SCHEDULES))));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(WEB_SCHEDULE, browser.getDataString());
        // One browser for one tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
