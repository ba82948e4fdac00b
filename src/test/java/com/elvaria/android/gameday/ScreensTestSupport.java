package com.elvaria.android.gameday;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elvaria.android.application.provider.SLConfigContract;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.gameday.sync.GamedayAppConfigSyncAdapter;
import com.elvaria.android.gameday.sync.GamedayConfigProvider;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.stats.StatDescriptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The stand-in server on the sample data, the app's config synced from it into the app's
 * provider and state, and MainActivity set up on that state.
 */
public final class ScreensTestSupport {

    private ScreensTestSupport() {
    }

    /**
     * The app as a fresh install starts it: no files left by an earlier test (Robolectric's
     * bitmaps write no real PNG, so a sport icon cached by one would not decode), and the push SDK
     * stand-in, which keeps the first application it takes off with for the whole JVM, takes off
     * with this one. The advertising-id service that the Facebook SDK binds to at start-up is not
     * there (Robolectric would answer the bind with a null binder).
     */
    public static class TestApplication extends GamedayApplication {
        @Override
        public void onCreate() {
            try {
                for (String name : new String[]{"sShared", "sApplication"}) {
                    Field field = UAirship.class.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            File[] leftovers = getExternalFilesDir(null).listFiles();
            for (File file : leftovers == null ? new File[0] : leftovers) {
                file.delete();
            }
            shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            super.onCreate();
        }
    }

    public static StandInServer startServer() throws IOException {
        return StandInServer.start(new File(System.getProperty("standin.data")));
    }

    public static JsonObject config(StandInServer server) {
        return server.store().get("feeds/config").getAsJsonObject();
    }

    public static JsonObject sport(StandInServer server, String sportCode) {
        for (JsonElement sport : server.store().get("feeds/sports").getAsJsonArray()) {
            if (sportCode.equals(sport.getAsJsonObject().get("sportCode").getAsString())) {
                return sport.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonArray sections(StandInServer server, String key) {
        return config(server).getAsJsonObject("sections").getAsJsonArray(key);
    }

    /** Runs the app's sync adapter into its provider, then loads the results as SLActivity's loaders do. */
    public static void syncConfig() {
        GamedayApplication app = (GamedayApplication) RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.sync_authority);
        Robolectric.setupContentProvider(GamedayConfigProvider.class, authority);
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
        new GamedayAppConfigSyncAdapter(app, true).onPerformSync(
                new Account(app.getString(R.string.sync_account_name), app.getString(R.string.sync_account_type)),
                new Bundle(), authority, client, new SyncResult());
        client.release();

        SLConfigContract contract = new SLConfigContract(authority);
        Cursor config = app.getContentResolver().query(contract.getAppConfigContentUri(), null, null, null, null);
        app.getAppState().setAppConfig(AppConfig.getAppConfigFromCursor(config));
        config.close();
        Cursor sports = app.getContentResolver().query(contract.getSportsListContentUri(), null, null, null, null);
        SportsList sportsList = SportsList.getSportsListFromCursor(sports);
        sports.close();
        app.getAppState().setSports(sportsList.getSports());
        app.getAppState().setSchools(sportsList.getSchools());
        Cursor stats = app.getContentResolver().query(contract.getStatsConfigContentUri(), null, null, null, null);
        app.getAppState().setStatDescriptorList(Arrays.asList(StatDescriptor.getStatDescriptorsFromCursor(stats)));
        stats.close();
    }

    /** What Robolectric leaves to the system for bindService: the audio service answers with its own binder. */
    private static void bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent audio = new Intent(app, GameDayAudioService.class);
        GameDayAudioService service = Robolectric.buildService(GameDayAudioService.class, audio).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio,
                new ComponentName(app, GameDayAudioService.class), service.onBind(audio));
    }

    /**
     * Starts with no image in Picasso's memory: a sport icon served from there reaches the sport
     * selector while MainActivity starts, and the selector's writing of the icon file then races
     * MainActivity's reading of it, which Robolectric's BitmapFactory answers with an exception
     * instead of a null bitmap.
     */
    private static void emptyPicassoMemory() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MainActivity as Splash hands over to it: set up, its first section shown. */
    public static ActivityController<MainActivity> startMainActivity() {
        bindAudioService();
        emptyPicassoMemory();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        runLooper(2000);
        return controller;
    }

    /** Ends the started activity, if any, then the server. */
    public static void stop(ActivityController<MainActivity> controller, StandInServer server) {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            server.stop();
        }
    }

    public static Fragment showSection(MainActivity activity, String sectionId) {
        Section section = new Section();
        section.setId(sectionId);
        NavigationBus.getInstance().post(new SectionSelectedEvent(section));
        runLooper(1500);
        return contentFragment(activity);
    }

    public static Fragment contentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTENT_CONTAINER);
    }

    /** Lets the main looper, the loaders and the Volley threads run for about the given time. */
    public static void runLooper(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
