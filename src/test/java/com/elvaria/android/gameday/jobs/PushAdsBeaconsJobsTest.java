/*
 * Drives the app under Robolectric against a served feed backend to check three features started
 * from outside the app's own screens: an opened push notification, ad and sponsor placements, and
 * venue beacon messages. Each test gets a run from AppRun.serve and edits the served feeds before
 * launch where it needs to. It then acts like a user and checks fragments, titles, dialogs,
 * started intents and the server's logged requests. The two shadows pass every banner and
 * interstitial load through to the real classes while recording what was asked for in static
 * lists, which adsAndSponsorsFromTheFeeds reads. Each test prints and rethrows any failure and
 * stops the run in finally.
 */
package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.zos.LocationServicesOptInDialog;
import com.gimbal.android.Attributes;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.urbanairship.push.BaseIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics gives views real measurements and drawing, and the lazy application is created
 * only when a test first asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushAdsBeaconsJobsTest {

    /** The push service's broadcast when the user opens a notification with the given extras. */
    private static void openPush(AppRun run, String sportCode, String qualifiers) {
        // The bundle stands for the message's extras: sportCode and qualifiers pick the sport and
        // the section to open, and the ALERT key carries the notification text.
        Bundle push = new Bundle();
        push.putString("sportCode", sportCode);
        push.putString("qualifiers", qualifiers);
        push.putString("com.urbanairship.push.ALERT", "Tip-off!");
        // setPackage limits the broadcast to this app's receivers, and the bundle travels under
        // the push library's message extra, as it would from a real tap on the notification.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, push));
        // 3000 ms of run time let the receiver, the screen it opens and the feeds it fetches
        // settle before the caller asserts.
        run.run(3000);
    }

    @Test
    public void openedPushShowsItsSportAndSection() throws Exception {
        AppRun run = AppRun.serve();
        try {
            run.launch();
            // The request count taken here lets the subList below hold only the requests that
            // opening the push caused.
            int before = run.server.requests().size();
            openPush(run, "m-baskbl", "BROADCASTING");
            MainActivity main = (MainActivity) run.current();
            assertTrue(run.contentFragment() instanceof GamedayMediaFragment);
            assertEquals("Media", main.getTitle().toString());
            assertEquals("Men's Basketball", main.getAppState().getCurrentSport().getSportName());
            List<String> requests = run.server.requests().subList(before, run.server.requests().size());
            // The failure message is the request list itself, so a miss shows what was fetched
            // instead.
            assertTrue(requests.toString(), requests.contains("GET /feeds/events/featured?school=northfield&sport=m-baskbl&season=2016-17"));

            // A section the sport doesn't have: the push opens the sport's stream.
            openPush(run, "m-baskbl", "MAPS");
            // The section falls back to the social stream fragment, titled Stream, while the sport
            // stays the same.
            assertTrue(run.contentFragment() instanceof GameDaySocialFragment);
            assertEquals("Stream", run.current().getTitle().toString());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }

    /** Play services' banner view as it is, keeping each request the app makes of it. */
    @Implements(PublisherAdView.class)
    public static class KeptBannerRequests extends ShadowViewGroup {
        /**
         * Static, because Robolectric makes one shadow per view; each entry joins the ad unit with
         * the s1, s2, s3, pos and test targeting values, and a missing key shows as "null".
         */
        static final List<String> REQUESTS = new ArrayList<>();
        /**
         * Robolectric injects the PublisherAdView that this shadow stands behind.
         */
        @RealObject
        private PublisherAdView view;

        @Implementation
        protected void loadAd(PublisherAdRequest request) {
            Bundle targeting = request.getCustomTargeting();
            REQUESTS.add(view.getAdUnitId() + " s1=" + targeting.get("s1") + " s2=" + targeting.get("s2")
                    + " s3=" + targeting.get("s3") + " pos=" + targeting.get("pos") + " test=" + targeting.get("test"));
            // Forwards to the real loadAd through the reflector, so the view behaves as it would
            // without the shadow; calling view.loadAd here would come back into this method.
            reflector(BannerLoad.class, view).loadAd(request);
        }
    }

    @ForType(PublisherAdView.class)
    interface BannerLoad {
        @Direct
        void loadAd(PublisherAdRequest request);
    }

    /** Play services' interstitial as it is, keeping the ad unit of each one the app loads. */
    @Implements(InterstitialAd.class)
    public static class KeptInterstitials {
        /**
         * Holds one ad unit id per interstitial load, in load order.
         */
        static final List<String> UNITS = new ArrayList<>();
        @RealObject
        private InterstitialAd ad;

        @Implementation
        protected void loadAd(AdRequest request) {
            UNITS.add(ad.getAdUnitId());
            // The load goes on to the real InterstitialAd after its unit is recorded.
            reflector(InterstitialLoad.class, ad).loadAd(request);
        }
    }

    @ForType(InterstitialAd.class)
    interface InterstitialLoad {
        @Direct
        void loadAd(AdRequest request);
    }

    /**
     * The two shadows are registered for this test only, so only its loads reach the static lists
     * that it checks by exact equality.
     */
    @Test
    @Config(shadows = {KeptBannerRequests.class, KeptInterstitials.class})
    public void adsAndSponsorsFromTheFeeds() throws Exception {
        AppRun run = AppRun.serve();
        try {
            // A first interstitial after 1 second makes it due as soon as the app's timing allows.
            run.server.store().get("feeds/config").getAsJsonObject().getAsJsonObject("metadata")
                    .addProperty("firstInterstitialInSeconds", 1);
            // The harmless mistake: the scoreboard sponsor's image can't be had, so no sponsor shows.
            JsonObject images = run.server.store().get("feeds/images").getAsJsonObject();
            // The image entry is removed before launch and kept, so the first served images feed
            // lacks it and the same element can be put back later.
            JsonElement scoreboardImage = images.remove("sponsor_scoreboard");
            UserSteps.installBrowserAndMail();
            MainActivity main = run.launch();
            View decor = main.getWindow().getDecorView();
            assertTrue(run.server.requests().contains("GET /feeds/sponsors?school=northfield"));
            // No shown sponsor image: the sponsor feed was fetched, but its image entry was not in
            // the images feed.
            assertTrue(Screen.shown(decor, ImageView.class, R.id.inprogress_sponsor_image).isEmpty());

            // The welcome tour to its end opens the alerts screen; back from it, the selector has its sponsor.
            ViewPager tour = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
            // getCount() - 1 is the index of the last page.
            tour.setCurrentItem(tour.getAdapter().getCount() - 1);
            run.run(1500);
            // Back leaves the alerts screen the tour opened, returning to the main screen.
            run.back();
            // The toolbar's navigation icon opens the sport selector, where the sport sponsor view
            // is tapped.
            run.tap(Screen.toolbarIcon(main));
            run.tap(main.findViewById(R.id.sport_sponsor));
            // The sponsor tap starts an activity whose data is the sponsor's link from the feed.
            assertEquals("https://www.example.com/falcon-motors", run.lastStartedActivity().getDataString());
            run.tap(main.findViewById(R.id.shadow));

            // The first interstitial is due (one that fell while the tour showed was spent unseen).
            PreferenceManager.getDefaultSharedPreferences(main).edit().putLong(MainActivity.SHARED_PREFERENCE_LAST_INTERSTITIAL_KEY, 0)
                    .putInt(MainActivity.SHARED_PREFERENCE_INTERSTITIAL_COUNT_KEY, 0).commit();
            // commit() writes the preferences at once, so this tab touch finds no earlier
            // interstitial and a count of 0.
            UserSteps.touchTab(run, main, "Schedules");
            // Exactly one interstitial was loaded, and its unit is the game center's.
            assertEquals(Arrays.asList("/6499/example/gameday_northfield_gamecenter"), KeptInterstitials.UNITS);
            // The game center's details and preview article each asked for their DFP ad.
            assertEquals(Arrays.asList(
                    "/6499/example/gameday_northfield_gamecenter_preview s1=northfield s2=_gamecenter_details s3=m-footbl pos=bottom1 test=on",
                    "/6499/example/gameday_northfield_gamecenter_preview s1=northfield s2=_gamecenter_preview s3=m-footbl pos=bottom1 test=on"),
                    KeptBannerRequests.REQUESTS);

            // Put back into the served store, the scoreboard image can be had on the next game
            // center load.
            images.add("sponsor_scoreboard", scoreboardImage);
            UserSteps.touchTab(run, main, "Game Center");
            run.tap(Screen.shown(decor, ImageView.class, R.id.inprogress_sponsor_image).get(0));
            // Tapping the in-progress sponsor image opens that sponsor's link.
            assertEquals("https://www.example.com/coastal-credit-union", run.lastStartedActivity().getDataString());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }

    /**
     * Checks that with beacons on, the app monitors places and shows what the venue sends: a plain
     * message and a timed coupon.
     */
    @Test
    public void beaconCouponsFromTheVenue() throws Exception {
        AppRun run = AppRun.serve();
        try {
            // Gimbal is enabled through the served config's metadata before launch.
            run.server.store().get("feeds/config").getAsJsonObject().getAsJsonObject("metadata")
                    .addProperty("enableGimbal", true);
            MainActivity main = run.launch();
            // Accepting any location opt-in dialog starts place monitoring and communications,
            // which the next two asserts require.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LocationServicesOptInDialog) {
                    run.tap(dialog.findViewById(R.id.zda_opt_in_yes_button));
                }
            }
            assertTrue(PlaceManager.getInstance().isMonitoring());
            assertTrue(CommunicationManager.getInstance().isReceivingCommunications());

            // The LinkedHashMap keeps insertion order; the coupon's title, body, code and lifetime
            // in minutes travel as communication attributes.
            Map<String, String> coupon = new LinkedHashMap<>();
            coupon.put("title", "Halftime Deal");
            coupon.put("body", "Two dollars off any drink.");
            coupon.put("couponCode", "FALCONS2");
            coupon.put("ttlMinutes", "30");
            // One delivery with two communications: a plain one with null attributes and a coupon
            // with an empty description, both tied to a visit starting now.
            CommunicationManager.getInstance().communicationsReceived(Arrays.asList(
                    new Communication("Welcome", "Welcome to Falcon Stadium!", null),
                    new Communication("Halftime", "", new Attributes(coupon))),
                    new Visit(new Place("Falcon Stadium", null), System.currentTimeMillis(), 0));
            run.run(1500);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The last two shown dialogs are, in order, the welcome message and the coupon.
            AlertDialog message = (AlertDialog) shown.get(shown.size() - 2);
            assertEquals("Welcome", shadowOf(message).getTitle().toString());
            assertEquals("Welcome to Falcon Stadium!", shadowOf(message).getMessage().toString());
            AlertDialog couponDialog = (AlertDialog) shown.get(shown.size() - 1);
            assertEquals("Halftime Deal", shadowOf(couponDialog).getTitle().toString());
            String countdown = ((TextView) couponDialog.findViewById(R.id.generic_textview_view_root)).getText().toString();
            // With a 30-minute lifetime and about 1.5 s of run time since delivery, the countdown
            // reads 29 minutes and some seconds, for example 29:58; \d\d matches any seconds.
            assertTrue(countdown, countdown.matches("Two dollars off any drink.\\n\\nCode: FALCONS2\\n\\nExpires in 29:\\d\\d"));
            // The negative button dismisses the coupon, and a toast says where to find it again.
            run.tap(couponDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            assertEquals(main.getString(R.string.coupon_toast_access_in_more_section), ShadowToast.getTextOfLatestToast());

            UserSteps.touchTab(run, main, "More");
            // The More list's coupon row reopens the same coupon dialog.
            UserSteps.tapRow(run, ((GameDayMoreFragment) run.contentFragment()).getListView(), "See your Event Coupon");
            assertEquals("Halftime Deal", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

            // The harmless mistake: a coupon that has run out shows the expired notice.
            coupon.put("ttlMinutes", "0");
            // Delivering the coupon again with ttlMinutes 0 gives a lifetime already over at
            // delivery.
            CommunicationManager.getInstance().communicationsReceived(Arrays.asList(
                    new Communication("Halftime", "", new Attributes(coupon))),
                    new Visit(new Place("Falcon Stadium", null), System.currentTimeMillis(), 0));
            run.run(1500);
            // The expired notice takes the place of the countdown, with its own title and message
            // strings.
            AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.coupon_dialog_title_expired), shadowOf(expired).getTitle().toString());
            assertEquals(main.getString(R.string.coupon_dialog_message_expired), shadowOf(expired).getMessage().toString());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }
}
