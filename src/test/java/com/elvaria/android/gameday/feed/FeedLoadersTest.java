/*
 * The setup starts the server, syncs the config, starts MainActivity and registers a listener on
 * BusProvider's bus that records every LiveMediaUpdatedEvent and EventUpdateEvent in posted. Tests
 * drive LiveMediaFeedLoader synchronously with hand-built schedules, and EventFeedLoader through a
 * real load with a one-second wait, then read the last matching event from posted. Teardown
 * unregisters the listener before destroying the activity and stops the server in a finally block.
 */
package com.elvaria.android.gameday.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.LiveMediaUpdatedEvent;
import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Schedule;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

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
public class FeedLoadersTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;
    /**
     * Both event types land here in the order they were posted, and each helper clears the list
     * before driving a loader.
     */
    private final List<Object> posted = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onLiveMedia(LiveMediaUpdatedEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onEvent(EventUpdateEvent event) {
            posted.add(event);
        }
    };

    @Before
    public void start() throws Exception {
        server = ScreensTestSupport.startServer();
        ScreensTestSupport.syncConfig();
        controller = ScreensTestSupport.startMainActivity();
        BusProvider.getInstance().register(listener);
    }

    @After
    public void stop() {
        try {
            BusProvider.getInstance().unregister(listener);
            controller.pause().stop().destroy();
        } finally {
            // The server is stopped in finally, so it stops even if unregister or destroy throws.
            server.stop();
        }
    }

    /**
     * Builds one football event as JSON with a single asset under assetType. For example, ("p",
     * "HeadToHeadEvent", d, "LIVE_VIDEO", "BROADCASTING", true) gives a LIVE_VIDEO asset whose
     * mediaAsset has mediaState BROADCASTING and a premium_content display tag.
     */
    private static String event(String id, String type, String date, String assetType, String state, boolean premium) {
        return "{\"id\":\"" + id + "\",\"sportCode\":\"m-footbl\",\"eventType\":\"" + type + "\",\"eventDate\":\"" + date
                + "\",\"assets\":{\"" + assetType + "\":[{\"mediaAsset\":{\"mediaState\":\"" + state + "\""
                + (premium ? ",\"tags\":[{\"displayTag\":\"premium_content\"}]" : "") + "}}]}}";
    }

    /**
     * This feeds the parsed Schedule straight into onFeedResponse, with no network. It relies on
     * the loader posting on the calling thread, because it reads the last recorded event right
     * away.
     */
    private LiveMediaUpdatedEvent liveMedia(LiveMediaFeedLoader loader, String... events) {
        posted.clear();
        StringBuilder json = new StringBuilder("{\"events\":[");
        for (int i = 0; i < events.length; i++) {
            // A comma goes before every element except the first, so three events become
            // {"events":[a,b,c]}.
            json.append(i > 0 ? "," : "").append(events[i]);
        }
        loader.onFeedResponse(new Gson().fromJson(json.append("]}").toString(), Schedule.class));
        return (LiveMediaUpdatedEvent) posted.get(posted.size() - 1);
    }

    private static List<String> ids(List<Event> events) {
        List<String> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void liveMediaListsWhatBroadcastsGamesFirstElseTheNextUpcoming() {
        LiveMediaFeedLoader loader = new LiveMediaFeedLoader(controller.get());

        // The expected list drops the premium game and the finished one. It keeps the lowercase
        // "broadcasting" state, places the head-to-head games by date (early, then late), and puts
        // the MediaEvent show last.
        LiveMediaUpdatedEvent live = liveMedia(loader,
                event("show", "MediaEvent", "2016-09-24T17:00:00Z", "LIVE_VIDEO", "BROADCASTING", false),
                event("late-game", "HeadToHeadEvent", "2016-09-24T20:00:00Z", "LIVE_AUDIO", "broadcasting", false),
                event("early-game", "HeadToHeadEvent", "2016-09-24T19:00:00Z", "LIVE_VIDEO", "BROADCASTING", false),
                event("premium", "HeadToHeadEvent", "2016-09-24T18:00:00Z", "LIVE_VIDEO", "BROADCASTING", true),
                event("over", "HeadToHeadEvent", "2016-09-24T16:00:00Z", "LIVE_AUDIO", "FINISHED", false));
        assertEquals(HeaderType.LIVE_NOW, live.getHeaderType());
        assertEquals("[early-game, late-game, show]", ids(live.getEvents()).toString());

        LiveMediaUpdatedEvent upcoming = liveMedia(loader,
                event("later", "HeadToHeadEvent", "2016-10-08T19:00:00Z", "LIVE_VIDEO", "SCHEDULED", false),
                event("next", "HeadToHeadEvent", "2016-10-01T19:00:00Z", "LIVE_AUDIO", "SCHEDULED", false),
                event("over", "HeadToHeadEvent", "2016-09-24T16:00:00Z", "LIVE_AUDIO", "FINISHED", false));
        // With nothing broadcasting, the header switches to UPCOMING and only the earliest
        // scheduled event is listed. That is "next", not "later", and the finished event is still
        // excluded.
        assertEquals(HeaderType.UPCOMING, upcoming.getHeaderType());
        assertEquals("[next]", ids(upcoming.getEvents()).toString());
    }

    private EventUpdateEvent load(EventFeedLoader loader) {
        posted.clear();
        loader.load();
        ScreensTestSupport.runLooper(1000);
        // The scan runs backward to take the newest EventUpdateEvent, because a load can post more
        // than once. It returns null if none arrived within the second.
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (posted.get(i) instanceof EventUpdateEvent) {
                return (EventUpdateEvent) posted.get(i);
            }
        }
        return null;
    }

    @Test
    public void eventFeedIsTheFeaturedGameUnlessAnEventIsChosen() {
        MainActivity activity = controller.get();
        GamedayApplication app = (GamedayApplication) activity.getApplication();
        EventFeedLoader loader = new EventFeedLoader(activity);

        // With no selection, the loader falls back to the featured event of the sample data.
        EventUpdateEvent featured = load(loader);
        assertTrue(featured.isFeaturedEvent());
        assertEquals("fb-2016-04", featured.getEvent().getId());

        // A selected event id overrides the featured game.
        app.setSelectedEventId("fb-2016-01");
        EventUpdateEvent chosen = load(loader);
        assertFalse(chosen.isFeaturedEvent());
        assertEquals("fb-2016-01", chosen.getEvent().getId());

        // A tapped schedule card other than the featured game opens the detail screen on that event.
        app.setSelectedEventId(null);
        app.setSelectedScheduleEventId("fb-2016-02");
        ScreensTestSupport.showSection(activity, "schedule_detail");
        EventUpdateEvent detail = load(loader);
        assertFalse(detail.isFeaturedEvent());
        assertEquals("fb-2016-02", detail.getEvent().getId());
    }
}
