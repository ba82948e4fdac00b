/*
 * Drives the login screen end to end in a Robolectric activity against a local StandInServer.
 * setUp starts the server and SDK, clears the gateway fragment's static sInstance so getInstance
 * builds a new one, and launches HostActivity, which hosts that fragment and records login events.
 * The test types credentials and clicks login. It then polls the main looper with waitFor until
 * the password-help dialog or the event list appears, because the server reply is handled by work
 * posted back to the main thread.
 */
package com.dranotix.amgr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmAccountLoginFragmentTest {

    /**
     * Implements the listener interface so the gateway fragment can deliver SDK events to the
     * host; only login events are kept.
     */
    public static class HostActivity extends AppCompatActivity implements AmgrSdkGatewayFragment.OnAmgrSdkEventListener {
        /**
         * Filled by onAmgrSdkEvent and read by the test once waitFor has returned.
         */
        final List<AmgrSdkLoginEvent> logins = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because AppCompat widgets read it while the
            // activity is created.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AmgrSdkGatewayFragment.getInstance()).commit();
        }

        @Override
        public void onAmgrSdkEvent(AmgrSdkEvent event) {
            if (event instanceof AmgrSdkLoginEvent) {
                logins.add((AmgrSdkLoginEvent) event);
            }
        }
    }

    private StandInServer mServer;
    private HostActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Reuses TmAccountStorageTest's setup, so the SDK points at this server's free port.
        mServer = TmAccountStorageTest.startServerAndSdk();
        // The gateway fragment is cached in a static field, so it is reset to keep a fragment from
        // an earlier test's activity from being reused.
        Field gateway = AmgrSdkGatewayFragment.class.getDeclaredField("sInstance");
        gateway.setAccessible(true);
        gateway.set(null, null);
        // Sets the account and config flags the login flow reads before the activity is built,
        // since the fragment is created during setup().
        TmAccountManager.setIsFirstLogin(false);
        AmgrGlobal.getInstance().getConfig().setShowNavigation(false);
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server after each test so its port is released.
        mServer.stop();
    }

    private void logIn(String password) {
        ((EditText) mActivity.findViewById(R.id.login_email)).setText("alex.fan@example.com");
        ((EditText) mActivity.findViewById(R.id.login_password)).setText(password);
        mActivity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Returns true once the view id (when non-zero) is found or a fragment with the tag (when
     * non-null) exists. After 500 rounds of 10 ms, about five seconds, it returns false.
     */
    private boolean waitFor(int viewId, String fragmentTag) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Each round runs the queued main-thread tasks so results posted from the network
            // thread are handled.
            shadowOf(Looper.getMainLooper()).idle();
            if ((viewId != 0 && mActivity.findViewById(viewId) != null)
                    || (fragmentTag != null && mActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void failedLoginOffersPasswordHelpAndGoodLoginOpensTheEventList() throws Exception {
        assertNotNull(mActivity.findViewById(R.id.btn_login));

        logIn("wrong-password");
        // A rejected password brings up the forgetDialog fragment and sends no login event.
        assertTrue(waitFor(0, "forgetDialog"));
        assertTrue(mActivity.logins.isEmpty());

        logIn("Gameday2016!");
        assertTrue(waitFor(R.id.tmUnscheduledBlock, null));
        AmgrSdkLoginEvent login = mActivity.logins.get(0);
        assertTrue(login.isSuccess);
        assertEquals("alex.fan@example.com", login.email);
        assertEquals("100201", login.accountNumber);
        ListView list = (ListView) mActivity.findViewById(android.R.id.list);
        // The adapter can be set after the list view itself appears, so the same poll runs until
        // an adapter exists or about five seconds pass.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
