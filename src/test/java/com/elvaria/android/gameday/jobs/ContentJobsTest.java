/*
 * End-to-end Robolectric tests of the social stream, media tab, map and fan guide. Each test
 * builds an AppRun against the local test server and launches MainActivity. It moves through tabs
 * and rows with the Screen helpers and edits the server's JSON store to shape what the app fetches
 * next. It then checks the requests recorded since a saved count, the visible texts, and the
 * intents and services the app started. Each of the four tests ends with an error case and stops
 * the run in a finally block. streamRows, kept and markers read adapter rows, and private fields
 * of the map objects through reflection.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.GameDayGuideDetailActivity;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.FanGuideListFragment;
import com.elvaria.android.gameday.fragment.GameDayGoogleMapFragment;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.media.livestream.LiveStreamPlayerActivity;
import com.elvaria.android.media.velmenix.VelmenixVideoActivity;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.social.Facebook;
import com.elvaria.android.model.social.InstagramSocialPost;
import com.elvaria.android.navigation.view.SportView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.models.Tweet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Social stream, media, map and fan guide, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentJobsTest {

    /** The kinds of the stream rows, newest first. */
    private static List<String> streamRows(AppRun run) {
        // Labels each row by its type: a tweet by idStr, an Instagram post by date, a Facebook
        // post by id. Rows of any other type are skipped, so the list can be shorter than the
        // adapter.
        List<String> rows = new ArrayList<>();
        // Throws ClassCastException unless the current content fragment is a ListFragment.
        ListFragment stream = (ListFragment) run.contentFragment();
        for (int i = 0; i < stream.getListAdapter().getCount(); i++) {
            Object item = stream.getListAdapter().getItem(i);
            if (item instanceof Tweet) {
                rows.add("tweet " + ((Tweet) item).idStr);
            } else if (item instanceof InstagramSocialPost) {
                rows.add("instagram " + ((InstagramSocialPost) item).getDate());
            } else if (item instanceof Facebook) {
                rows.add("facebook " + ((Facebook) item).getId());
            }
        }
        return rows;
    }

    @Test
    public void streamMergesTweetsAndInstagramFiltersAndComposes() throws Exception {
        AppRun run = AppRun.serve();
        // The newer-posts poll lasts two seconds instead of a minute; the stream's page keeps its minute.
        for (JsonElement feed : run.server.store().get("feeds/config").getAsJsonObject().getAsJsonArray("feeds")) {
            if (feed.getAsJsonObject().get("sectionId").getAsString().equals("stream_newer")) {
                feed.getAsJsonObject().addProperty("maxAge", 2);
            }
        }
        // The Facebook app is on the phone, so the compose chooser offers it.
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Registers the package with the shadow package manager, so lookups for it find it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        // As the system does at install: the manifest's Internet permission is granted (the Facebook share checks it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        try {
            MainActivity main = run.launch();
            // Every later check of requestsSince counts from a saved size, so only requests caused
            // by the following steps are seen.
            int before = run.server.requests().size();
            // Tab index 2 is the social tab, as the assertion on GameDaySocialFragment confirms.
            run.touch(Screen.tab(main, 2));
            run.run(2000);
            assertTrue(run.contentFragment() instanceof GameDaySocialFragment);
            List<String> requests = run.requestsSince(before);
            // The first page carries empty endDate and startDate and asks for ten posts.
            assertTrue(requests.toString(), requests.contains(
                    "GET /feeds/stream?school=northfield&sport=m-footbl&eventUid=&endDate=&startDate=&pageSize=10"));
            // All four tweets are looked up in one call, their ids newest first.
            assertTrue(requests.toString(), requests.contains("GET /twitter/1.1/statuses/lookup.json"
                    + "?id=779801000000000004,779801000000000003,779801000000000002,779801000000000001"));
            // The Facebook posts go to the Graph API stand-in as one batch; all rows are newest first (a Tuesday tweet too).
            assertTrue(requests.toString(), requests.contains("POST /"));
            // The three networks are interleaved into one list, newest first, rather than grouped
            // by network.
            assertEquals("[tweet 779801000000000004, facebook 100200300_9002, instagram 2016-09-24T20:30:00Z, tweet 779801000000000003, "
                    + "facebook 100200300_9001, tweet 779801000000000002, instagram 2016-09-20T15:00:00Z, tweet 779801000000000001]",
                    streamRows(run).toString());
            String texts = run.visibleTexts();
            assertTrue(texts, texts.contains("Hale breaks a 12-yard run into Ridgeview territory. 17-10 Falcons. #FalconsGameday\n"));
            assertTrue(texts, texts.contains(main.getString(R.string.social_source_facebook)
                    + "\nNorthfield Falcons\nHalftime: Northfield 17, Ridgeview 10.\nSep 2"));
            // The pinned bug is opaque: the rows under it don't show through.
            BugScoreboardView bug = Screen.shown(main.getWindow().getDecorView(), BugScoreboardView.class, 0).get(0);
            // Reads the opacity of the first child's background drawable; anything but OPAQUE
            // would let the rows beneath show through.
            assertEquals(PixelFormat.OPAQUE, bug.getChildAt(0).getBackground().getOpacity());

            run.tap(main.findViewById(R.id.compose_button));
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            // Item 0 of the compose chooser is Twitter. The tweet intent's text is the hashtag
            // followed by a space, percent-encoded.
            shadowOf(chooser).clickOnItem(0);
            run.run(500);
            Intent tweet = run.lastStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tweet.getAction());
            assertEquals("https://twitter.com/intent/tweet?text=%23FalconsGameday%20", tweet.getDataString());

            // Facebook opens the SDK's share screen; Back returns to the stream.
            run.tap(main.findViewById(R.id.compose_button));
            // Item 1 is Facebook, which starts the Facebook SDK's FacebookActivity rather than a
            // web intent.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            run.run(500);
            assertEquals("com.facebook.FacebookActivity", run.lastStartedActivity().getComponent().getClassName());
            run.back();

            // A post older than the first page's: scrolling to the end appends it.
            run.server.store().get("twitter/tweets").getAsJsonArray().add(JsonParser.parseString("{\"id\": 779801000000000000, "
                    + "\"id_str\": \"779801000000000000\", \"created_at\": \"Sat Aug 27 18:00:00 +0000 2016\", "
                    + "\"text\": \"Fall camp wraps up today.\", \"user\": {\"name\": \"Northfield Football\", \"screen_name\": \"NorthfieldFB\"}}"));
            run.server.store().get("feeds/posts").getAsJsonArray().add(JsonParser.parseString("{\"type\": \"twitter\", "
                    + "\"date\": \"2016-08-27T18:00:00Z\", \"lastModDate\": \"2016-08-27T18:00:00Z\", \"sportCode\": \"m-footbl\", "
                    + "\"schoolCode\": \"northfield\", \"data\": {\"id_str\": \"779801000000000000\"}}"));
            before = run.server.requests().size();
            ListView list = ((ListFragment) run.contentFragment()).getListView();
            // Scrolls 200 px at a time, stopping once the last row is visible; the cap of 20 steps
            // ends the loop if the list never reaches its end.
            for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
                list.scrollListBy(200);
                run.run(100);
            }
            run.run(2000);
            requests = run.requestsSince(before);
            // The next page carries a non-empty endDate and no startDate, unlike the first page's
            // request.
            assertTrue(requests.toString(), requests.contains(
                    "GET /feeds/stream?school=northfield&sport=m-footbl&eventUid=&endDate=2016-09-03T05:44:59Z&pageSize=10"));
            // Only the new tweet's id is looked up, so tweets already loaded are not fetched
            // again.
            assertTrue(requests.toString(), requests.contains("GET /twitter/1.1/statuses/lookup.json?id=779801000000000000"));
            // The older tweet is appended after the eight earlier rows, not merged into their
            // order.
            assertEquals("[tweet 779801000000000004, facebook 100200300_9002, instagram 2016-09-24T20:30:00Z, tweet 779801000000000003, "
                    + "facebook 100200300_9001, tweet 779801000000000002, instagram 2016-09-20T15:00:00Z, tweet 779801000000000001, "
                    + "tweet 779801000000000000]", streamRows(run).toString());
            // Returns to the top of the list before the filter toggles are tapped.
            list.setSelection(0);
            run.run(300);

            // Filtering tweets out keeps the other rows in their newest-first order.
            run.tap(main.findViewById(R.id.twitter_toggle));
            assertEquals("[facebook 100200300_9002, instagram 2016-09-24T20:30:00Z, facebook 100200300_9001, instagram 2016-09-20T15:00:00Z]",
                    streamRows(run).toString());

            run.tap(Screen.text(main, "#FalconsGameday"));
            // Tapping the hashtag opens a dialog whose message is built from
            // R.string.stream_hash_tag_dialog_message with the tag.
            assertEquals(main.getString(R.string.stream_hash_tag_dialog_message, "#FalconsGameday"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            run.run(300);

            // The harmless mistake: every network filtered out; the stream says so.
            run.tap(main.findViewById(R.id.instagram_toggle));
            run.tap(main.findViewById(R.id.facebook_toggle));
            assertTrue(streamRows(run).isEmpty());
            assertTrue(run.visibleTexts().contains(main.getString(R.string.social_filters_off) + "\n"));

            // A newer post: the poll shows the new-posts action in place of refresh, and its tap loads the stream anew.
            assertNotNull(Screen.menuAction(main, R.id.menu_refresh));
            assertNull(Screen.menuAction(main, R.id.menu_new_posts));
            // Copies the third post, so changing its dates leaves the original in the store
            // untouched; its new date is later than every other post's.
            JsonObject newer = run.server.store().get("feeds/posts").getAsJsonArray().get(2).getAsJsonObject().deepCopy();
            newer.addProperty("date", "2016-09-24T21:30:00Z");
            newer.addProperty("lastModDate", "2016-09-24T21:30:00Z");
            run.server.store().get("feeds/posts").getAsJsonArray().add(newer);
            // The poll comes every two seconds; a poll within the cached page's two seconds sees no change.
            for (int i = 0; i < 20 && Screen.menuAction(main, R.id.menu_new_posts) == null; i++) {
                run.run(500);
            }
            // The new-posts action replaces refresh rather than appearing beside it.
            assertNull(Screen.menuAction(main, R.id.menu_refresh));
            before = run.server.requests().size();
            run.tap(Screen.menuAction(main, R.id.menu_new_posts));
            run.run(1000);
            // Loading anew asks for the first page again, with empty endDate and startDate.
            assertTrue(run.requestsSince(before).toString(), run.requestsSince(before).contains(
                    "GET /feeds/stream?school=northfield&sport=m-footbl&eventUid=&endDate=&startDate=&pageSize=10"));
            assertEquals("instagram 2016-09-24T21:30:00Z", streamRows(run).get(0));
            // After the reload the menu swaps back to refresh.
            assertNull(Screen.menuAction(main, R.id.menu_new_posts));
            assertNotNull(Screen.menuAction(main, R.id.menu_refresh));
        } finally {
            run.stop();
        }
    }

    @Test
    public void mediaPlaysLiveAudioAndVideoAndOnDemandVideo() throws Exception {
        AppRun run = AppRun.serve();
        try {
            MainActivity main = run.launch();
            // Tab index 3 is media, as the GamedayMediaFragment assertion confirms.
            run.touch(Screen.tab(main, 3));
            assertTrue(run.contentFragment() instanceof GamedayMediaFragment);
            GamedayMediaFragment media = (GamedayMediaFragment) run.contentFragment();
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < media.getListAdapter().getCount(); i++) {
                Object item = media.getListAdapter().getItem(i);
                // Rows mix Media items, labelled by uid, and Event items, labelled by id; a row of
                // any other type would throw ClassCastException.
                rows.add(item instanceof Media ? ((Media) item).getUid() : ((com.elvaria.android.model.schedule.Event) item).getId());
            }
            // The live event comes first, followed by the on-demand clips from newest to oldest.
            assertEquals("[fb-2016-04, od-fb-05, od-fb-04, od-fb-03, od-fb-02, od-fb-01]", rows.toString());
            assertTrue(run.visibleTextsOf(Screen.tab(main, 3)).contains("LIVE NOW"));

            Application app = RuntimeEnvironment.getApplication();
            // Only the services the taps below start are looked at.
            while (shadowOf(app).getNextStartedService() != null) {
                continue;
            }
            // Taps the audio control of the first shown row, which is the live event.
            run.tap(Screen.shown(main.getWindow().getDecorView(), View.class,
                    R.id.view_media_event_head_to_head_media_control_audio).get(0));
            Intent play = shadowOf(app).getNextStartedService();
            assertEquals("com.elvaria.android.media.service.AudioService.PLAY", play.getAction());
            assertEquals(GameDayAudioService.class.getName(), play.getComponent().getClassName());
            assertEquals("https://audio.example.com/live/fb4", play.getStringExtra("extra_stream_url"));
            assertEquals("Falcons Radio Network", play.getStringExtra("extra_stream_title"));
            assertEquals("m-footbl", play.getStringExtra("extra_selected_sport"));
            // Once audio plays, the floating audio button becomes visible.
            assertEquals(View.VISIBLE, main.findViewById(R.id.audio_button).getVisibility());
            // The floating audio button keeps above the tabs: More takes its tap while the audio plays.
            run.touch(Screen.tab(main, 4));
            assertTrue(run.contentFragment() instanceof GameDayMoreFragment);
            run.touch(Screen.tab(main, 3));
            media = (GamedayMediaFragment) run.contentFragment();
            // Drains again, so the STOP checked below comes from the video tap.
            while (shadowOf(app).getNextStartedService() != null) {
                continue;
            }

            run.tap(Screen.shown(main.getWindow().getDecorView(), View.class,
                    R.id.view_media_event_head_to_head_media_control_video).get(0));
            Intent live = run.lastStartedActivity();
            assertEquals(LiveStreamPlayerActivity.class.getName(), live.getComponent().getClassName());
            assertEquals("https://video.example.com/live/fb4.m3u8", live.getDataString());
            // Starting live video also sends the audio service a STOP action.
            assertEquals("com.elvaria.android.media.service.AudioService.STOP", shadowOf(app).getNextStartedService().getAction());

            // An on-demand clip plays full screen in the video player.
            int position = rows.indexOf("od-fb-02") + media.getListView().getHeaderViewsCount();
            media.getListView().setSelection(position);
            run.run(300);
            // A ListView's children are only its visible rows, so the child index is the list
            // position minus the first visible position.
            View row = media.getListView().getChildAt(position - media.getListView().getFirstVisiblePosition());
            run.tap(row.findViewById(R.id.view_media_event_head_to_head_media_control_video));
            Intent clip = run.lastStartedActivity();
            assertEquals(VelmenixVideoActivity.class.getName(), clip.getComponent().getClassName());
            assertEquals("od-fb-02", clip.getStringExtra(VelmenixVideoActivity.EXTRA_ASSET_ID));
            assertEquals("northfield-partner", clip.getStringExtra(VelmenixVideoActivity.EXTRA_P_CODE));
            assertTrue(run.current() instanceof VelmenixVideoActivity);
            run.back();
            assertTrue(run.current() instanceof MainActivity);

            // The harmless mistake: a sport with nothing to watch or hear gets the empty text.
            run.server.store().put("feeds/media", new JsonArray());
            JsonArray events = run.server.store().get("feeds/events").getAsJsonArray();
            // Removes elements through the iterator; removing from the JsonArray inside a for-each
            // would throw ConcurrentModificationException.
            for (Iterator<JsonElement> it = events.iterator(); it.hasNext(); ) {
                if ("m-baskbl".equals(it.next().getAsJsonObject().get("sportCode").getAsString())) {
                    it.remove();
                }
            }
            run.tap(Screen.toolbarIcon(main));
            // Opens the sport selector from the toolbar and picks the second SportView in it, then
            // returns to the media tab.
            run.touch(Screen.shown(main.findViewById(R.id.selector), SportView.class, 0).get(1));
            run.touch(Screen.tab(main, 3));
            assertTrue(run.visibleTexts().contains(main.getString(R.string.text_no_media_available) + "\n"));
            assertFalse(run.visibleTextsOf(Screen.tab(main, 3)).contains("LIVE NOW"));
        } finally {
            run.stop();
        }
    }

    /** What the stand-in map keeps of what the app set through it (markers, listeners, visibility). */
    private static Object kept(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
        // missing name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The markers on the map: title, position and whether hidden, in title order. */
    private static List<String> markers(GoogleMap map) throws ReflectiveOperationException {
        List<String> markers = new ArrayList<>();
        // Reads the map's private marker list and each marker's mVisible field; any value but
        // Boolean.TRUE counts as hidden.
        for (Object item : (List<?>) kept(map, "mMarkers")) {
            Marker marker = (Marker) item;
            markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude
                    + (Boolean.TRUE.equals(kept(marker, "mVisible")) ? "" : " hidden"));
        }
        // Sorted so the result doesn't depend on the order in which the icon loads added the
        // markers.
        Collections.sort(markers);
        return markers;
    }

    @Test
    public void mapShowsVenueAndAmenityMarkersLayersShareAndNavigation() throws Exception {
        AppRun run = AppRun.serve();
        // The featured game's venue gets one more amenity, whose latitude is no number.
        for (JsonElement venue : run.server.store().get("feeds/venues").getAsJsonArray()) {
            if ("northfield-stadium".equals(venue.getAsJsonObject().get("id").getAsString())) {
                JsonObject kiosk = new JsonObject();
                kiosk.addProperty("name", "South Gate Kiosk");
                kiosk.addProperty("latitude", "37.31.90");
                kiosk.addProperty("longitude", "-121.8675");
                kiosk.addProperty("category", "Food Court");
                kiosk.addProperty("subcategory", "Snacks");
                venue.getAsJsonObject().getAsJsonArray("related").add(kiosk);
            }
        }
        try {
            MainActivity main = run.launch();
            run.touch(Screen.tab(main, 4));
            run.touch(Screen.text(main, "Map"));
            assertTrue(run.contentFragment() instanceof GameDayGoogleMapFragment);
            assertEquals("Map", main.getTitle().toString());
            // An array holds the map because the anonymous callback can only capture effectively
            // final locals.
            final GoogleMap[] ready = new GoogleMap[1];
            ((SupportMapFragment) run.contentFragment()).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    ready[0] = googleMap;
                }
            });
            // Runs the looper so the callback fires and fills ready[0].
            run.run(500);
            GoogleMap map = ready[0];
            // The amenity markers come as their icons arrive from the server.
            for (int i = 0; i < 40 && markers(map).size() < 5; i++) {
                run.run(250);
            }
            // Titles join category and subcategory in capitals, except the venue's own marker;
            // coordinates print as doubles.
            assertEquals("[FOOD FOOD COURT 37.3201,-121.868, Northfield Stadium 37.3196,-121.8677, "
                    + "PARKING PARKING 37.3186,-121.869, RESTROOMS RESTROOMS 37.3193,-121.8671, "
                    + "SHOP MERCHANDISE 37.3199,-121.8669]", markers(map).toString());

            // Closed, the layers menu shows its main button only, in line with the other two; open, its amenities too.
            View amenities = main.findViewById(R.id.button_amenities);
            // The button is VISIBLE, yet has no visible rect on screen while the menu is closed.
            assertEquals(View.VISIBLE, amenities.getVisibility());
            assertFalse(amenities.getGlobalVisibleRect(new Rect()));
            assertEquals(main.findViewById(R.id.button_location).getTop(), main.findViewById(R.id.button_layers).getTop());
            // Open, its main button stays where it was, and a second tap there closes the menu.
            View layersButton = ((ViewGroup) main.findViewById(R.id.button_layers)).getChildAt(0);
            int[] closedAt = new int[2];
            int[] openAt = new int[2];
            layersButton.getLocationOnScreen(closedAt);
            run.touch(layersButton);
            assertTrue(amenities.getGlobalVisibleRect(new Rect()));
            layersButton.getLocationOnScreen(openAt);
            // Compares x and y as one "x,y" string, so a shift on either axis fails the check.
            assertEquals(closedAt[0] + "," + closedAt[1], openAt[0] + "," + openAt[1]);
            // The second touch closes the menu, the third reopens it, and the amenities button
            // then opens the layers dialog.
            run.touch(layersButton);
            assertFalse(amenities.getGlobalVisibleRect(new Rect()));
            run.touch(layersButton);
            run.touch(amenities);
            AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
            View foodCourt = ((ListView) layers.findViewById(R.id.list)).getChildAt(0);
            assertEquals("Food Court|", run.visibleTextsOf(foodCourt));
            // Touching the Food Court row hides its marker; a second touch shows it again.
            run.touch(foodCourt);
            assertEquals("[FOOD FOOD COURT 37.3201,-121.868 hidden, Northfield Stadium 37.3196,-121.8677, "
                    + "PARKING PARKING 37.3186,-121.869, RESTROOMS RESTROOMS 37.3193,-121.8671, "
                    + "SHOP MERCHANDISE 37.3199,-121.8669]", markers(map).toString());
            run.touch(foodCourt);
            assertFalse(markers(map).toString().contains("hidden"));
            run.tap(layers.findViewById(R.id.close_btn));

            // The device's location service has a fix; the map's location client hands it to the app.
            LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(37.3190);
            fix.setLongitude(-121.8665);
            fix.setTime(System.currentTimeMillis());
            // The shadow LocationManager hands this location to its listeners; the share text
            // prints it with six decimals, so 37.3190 becomes 37.319000.
            shadowOf(locations).simulateLocation(fix);
            run.run(300);
            run.touch(((ViewGroup) main.findViewById(R.id.button_location)).getChildAt(0));
            run.touch(main.findViewById(R.id.button_share));
            Intent share = run.lastStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Cheering on Northfield Football from here: http://maps.google.com/maps?q=37.319000,-121.866500",
                    share.getStringExtra(Intent.EXTRA_TEXT));

            // A tap on a marker shows its info window; a tap on that starts the navigation to it.
            for (Object item : (List<?>) kept(map, "mMarkers")) {
                Marker parking = (Marker) item;
                if ("PARKING PARKING".equals(parking.getTitle())) {
                    ((GoogleMap.OnMarkerClickListener) kept(map, "mOnMarkerClickListener")).onMarkerClick(parking);
                    assertTrue(parking.isInfoWindowShown());
                    ((GoogleMap.OnInfoWindowClickListener) kept(map, "mOnInfoWindowClickListener")).onInfoWindowClick(parking);
                }
            }
            run.run(300);
            Intent navigation = run.lastStartedActivity();
            assertEquals(Intent.ACTION_VIEW, navigation.getAction());
            // The destination uses six decimals too, so 37.3186 and -121.869 become 37.318600 and
            // -121.869000, followed by the marker title.
            assertEquals("http://maps.google.com/maps?&daddr=37.318600,-121.869000 (PARKING PARKING)", navigation.getDataString());
            assertEquals("com.google.android.apps.maps", navigation.getComponent().getPackageName());

            // The harmless mistake: Play services removed from the phone; the map offers to install them.
            shadowOf(main.getPackageManager()).removePackage("com.google.android.gms");
            run.touch(Screen.tab(main, 4));
            int before = run.server.requests().size();
            run.touch(Screen.text(main, "Map"));
            AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(install.isShowing());
            for (String request : run.requestsSince(before)) {
                assertFalse(request, request.startsWith("GET /feeds/amenities/"));
            }
            run.tap(install.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent store = run.lastStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The positive button starts a VIEW intent whose data names the Play services package
            // id.
            assertTrue(store.getDataString(), store.getDataString().contains("id=com.google.android.gms"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void fanGuideListsTheSportsGuidesAndOpensOne() throws Exception {
        AppRun run = AppRun.serve();
        try {
            MainActivity main = run.launch();
            run.touch(Screen.tab(main, 4));
            int before = run.server.requests().size();
            // Fan Guide is an entry under the More tab, index 4; opening it requests the guide
            // feed for this school and sport.
            run.touch(Screen.text(main, "Fan Guide"));
            assertTrue(run.contentFragment() instanceof FanGuideListFragment);
            assertTrue(run.requestsSince(before).contains("GET /feeds/guide?school=northfield&sport=m-footbl"));
            // Each guide shows its title followed by its date, in the order the feed lists them.
            assertTrue(run.visibleTexts(), run.visibleTexts().contains("Fan Guide\nParking and Shuttles\nAugust 20, 2016\n"
                    + "Clear Bag Policy\nAugust 20, 2016\nTailgating at Northfield Stadium\nAugust 25, 2016\n"
                    + "Homecoming Weekend Schedule\nSeptember 19, 2016\n"));

            before = run.server.requests().size();
            run.touch(Screen.text(main, "Homecoming Weekend Schedule"));
            assertTrue(run.current() instanceof GameDayGuideDetailActivity);
            // The guide's uid passes to the detail activity as EXTRA_ARTICLE_UID and is used in
            // the detail request.
            assertEquals("guide-homecoming", run.lastStartedActivity().getStringExtra(GameDayGuideDetailActivity.EXTRA_ARTICLE_UID));
            assertTrue(run.requestsSince(before).contains("GET /feeds/guide/detail?articleUid=guide-homecoming"));
            WebView page = (WebView) run.current().findViewById(R.id.article_webview);
            // The article goes in through loadDataWithBaseURL, while the error page further down
            // uses plain loadData.
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Parade Friday at 6 PM, alumni tailgate Saturday at 3 PM, kickoff at 12:30 PM."));
            assertEquals("Homecoming Weekend Schedule",
                    ((AppCompatActivity) run.current()).getSupportActionBar().getTitle().toString());
            run.back();
            assertTrue(run.current() instanceof MainActivity);

            // The harmless mistake: a guide taken down after the list loaded; the page says so.
            JsonArray guides = run.server.store().get("feeds/guides").getAsJsonArray();
            for (Iterator<JsonElement> it = guides.iterator(); it.hasNext(); ) {
                if ("guide-parking".equals(it.next().getAsJsonObject().get("uid").getAsString())) {
                    it.remove();
                }
            }
            run.touch(Screen.text(main, "Parking and Shuttles"));
            page = (WebView) run.current().findViewById(R.id.article_webview);
            // The detail request for the removed guide fails, and the page shows the error text
            // instead of an article.
            assertTrue(shadowOf(page).getLastLoadData().data.contains("Error loading content"));
        } finally {
            run.stop();
        }
    }
}
