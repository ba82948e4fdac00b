package com.elvaria.android.gameday.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.urbanairship.push.BaseIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushAdsBeaconsJobsTest {

    /** The push service's broadcast when the user opens a notification with the given extras. */
    private static void openPush(AppRun run, String sportCode, String qualifiers) {
        Bundle push = new Bundle();
        push.putString("sportCode", sportCode);
        push.putString("qualifiers", qualifiers);
        push.putString("com.urbanairship.push.ALERT", "Tip-off!");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, push));
        run.run(3000);
    }

    @Test
    public void g14OpenedPushShowsItsSportAndSection() throws Exception {
        AppRun run = AppRun.serve();
        try {
            run.launch();
            int before = run.server.requests().size();
            openPush(run, "m-baskbl", "BROADCASTING");
            MainActivity main = (MainActivity) run.current();
            assertTrue(run.contentFragment() instanceof GamedayMediaFragment);
            assertEquals("Media", main.getTitle().toString());
            assertEquals("Men's Basketball", main.getAppState().getCurrentSport().getSportName());
            List<String> requests = run.server.requests().subList(before, run.server.requests().size());
            assertTrue(requests.toString(), requests.contains("GET /feeds/events/featured?school=northfield&sport=m-baskbl&season=2016-17"));

            // A section the sport doesn't have: the push opens the sport's stream.
            openPush(run, "m-baskbl", "MAPS");
            assertTrue(run.contentFragment() instanceof GameDaySocialFragment);
            assertEquals("Stream", run.current().getTitle().toString());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        } finally {
            run.stop();
        }
    }
}
