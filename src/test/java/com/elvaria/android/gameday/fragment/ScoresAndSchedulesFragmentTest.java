/*
 * Robolectric test of the schedules section of MainActivity, run against a local test server. The
 * server starts before each test, and the activity and server are stopped after it. Before each
 * tab action the test records the server's request count. It then keeps only the score and
 * media-event feed paths requested since that count, so it can check which feed that action
 * fetched first.
 */
package com.elvaria.android.gameday.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class ScoresAndSchedulesFragmentTest {

    /**
     * Shared by setup, test and teardown, and replaced for each test.
     */
    private StandInServer server;
    /**
     * Set only once the test launches the activity, so teardown gets null if the test fails before
     * that.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ScreensTestSupport.startServer();
    }

    @After
    public void stop() {
        ScreensTestSupport.stop(controller, server);
    }

    /** The paths of the schedule feeds asked for since the given request count. */
    private List<String> scheduleRequests(int from) {
        List<String> paths = new ArrayList<>();
        // Works on a copy of the recorded requests; from must lie between 0 and their count or
        // subList throws IndexOutOfBoundsException.
        List<String> requests = new ArrayList<>(server.requests());
        for (String request : requests.subList(from, requests.size())) {
            // A request such as "GET /feeds/scores/school?x=1" gives "/feeds/scores/school": the
            // text after the first space, cut at the first '?'. With no space, indexOf returns -1
            // and the whole string is kept.
            String path = request.substring(request.indexOf(' ') + 1).split("\\?")[0];
            // Only score and media-event feeds are kept, so other requests made by the same action
            // don't shift which path sits at index 0.
            if (path.startsWith("/feeds/scores/") || path.startsWith("/feeds/media/events")) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Test
    public void eachTabLoadsItsOwnFeedAndTheSchoolTabMergesMediaEvents() {
        // Drops the football sport's imageSchedule entry before the config is synced, so the
        // activity starts without it.
        ScreensTestSupport.sport(server, "m-footbl").remove("imageSchedule");
        ScreensTestSupport.syncConfig();
        controller = ScreensTestSupport.startMainActivity();
        MainActivity activity = controller.get();

        // Counted before the section opens, so scheduleRequests sees only the requests that
        // opening it causes.
        int before = server.requests().size();
        ScoresAndSchedulesFragment schedules = (ScoresAndSchedulesFragment) ScreensTestSupport.showSection(activity, "schedules");
        ScreensTestSupport.runLooper(1000);
        List<String> schoolTab = scheduleRequests(before);
        // The school tab asks for its scores feed first and also fetches media events; more than
        // one adapter row shows the merged result.
        assertEquals("/feeds/scores/school", schoolTab.get(0));
        assertTrue(schoolTab.toString(), schoolTab.contains("/feeds/media/events"));
        assertTrue(schedules.getListAdapter().getCount() > 1);

        before = server.requests().size();
        // Each tab click is measured from a fresh count, so get(0) is the first feed that this tab
        // asked for.
        activity.findViewById(R.id.tab_top_twenty_five).performClick();
        ScreensTestSupport.runLooper(1000);
        assertEquals("/feeds/scores/top25", scheduleRequests(before).get(0));

        before = server.requests().size();
        activity.findViewById(R.id.tab_conference).performClick();
        ScreensTestSupport.runLooper(1000);
        assertEquals("/feeds/scores/conference", scheduleRequests(before).get(0));
    }
}
