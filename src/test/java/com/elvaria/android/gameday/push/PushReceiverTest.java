/*
 * Checks which screen an opened push notification leads to. Each case builds the
 * notification-opened intent, with a bundle carrying a sport code and a qualifier, and hands it
 * straight to a new PushReceiver. It then reads the activity the receiver started from the
 * Robolectric shadow of the application. Before each test the server is started and the config
 * synced, and after each test the server is stopped.
 */
package com.elvaria.android.gameday.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.activity.SplashActivity;
import com.urbanairship.push.BaseIntentReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class PushReceiverTest {

    private StandInServer server;
    private GamedayApplication app;

    @Before
    public void start() throws Exception {
        server = ScreensTestSupport.startServer();
        ScreensTestSupport.syncConfig();
        app = (GamedayApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Intent open(String sportCode, String qualifier) {
        Bundle push = new Bundle();
        push.putString("sportCode", sportCode);
        push.putString("qualifiers", qualifier);
        Intent opened = new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, push);
        new PushReceiver().onReceive(app, opened);
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only the activity its own push started; if nothing was started it returns null and the
        // assertions below fail on getComponent().
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void qualifierOpensItsSectionOfTheSportOrElseTheStream() {
        // Each case is sport code, qualifier, expected section: IN_PROGRESS and FINAL both lead to
        // live, qualifiers with no section of their own (CUSTOMALERT, RANKINGS) fall back to
        // stream, and MAPS opens map for m-footbl but stream for m-baskbl, so the section depends
        // on the sport too.
        String[][] cases = {
                {"m-footbl", "IN_PROGRESS", "live"},
                {"m-footbl", "FINAL", "live"},
                {"m-footbl", "BROADCASTING", "media"},
                {"m-footbl", "CUSTOMALERT", "stream"},
                {"m-footbl", "MAPS", "map"},
                {"m-footbl", "GUIDE", "guide"},
                {"m-baskbl", "MAPS", "stream"},
                {"m-footbl", "RANKINGS", "stream"},
        };
        for (String[] push : cases) {
            Intent started = open(push[0], push[1]);
            String label = push[0] + " " + push[1];
            assertEquals(label, MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(label, push[0], started.getStringExtra("extra_selected_sport"));
            assertEquals(label, push[2], started.getStringExtra("extra_selected_section"));
            assertTrue(started.getBooleanExtra(PushReceiver.EXTRA_FROM_NOTIFICATION, false));
            // Masking with the two flags checks that both are set while ignoring any other flags
            // the receiver adds.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                    started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The last push in the table was for m-footbl, and the app state's current sport is
        // expected to match it.
        assertEquals("m-footbl", app.getAppState().getCurrentSport().getSportCode());

        // Before the sports are loaded, the push opens the splash screen, which loads them first.
        app.getAppState().setSports(null);
        assertEquals(SplashActivity.class.getName(), open("m-footbl", "FINAL").getComponent().getClassName());
    }
}
