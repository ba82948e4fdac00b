/*
 * Checks how TmCommonFragment reacts when a server call reports an expired session. setUp starts a
 * local server and registers a TmLocal listener that logs each callback as a string in mBossCalls.
 * It then builds TmCommonFragment with listeners that only supply the context and current user.
 * Each step stores a login with a given password, calls handleSessionExpired with an error code,
 * and polls the main looper until a callback arrives. A good password should log in again and go
 * home; a bad one should report expiry and log the user out.
 */
package com.dranotix.amgr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmUser;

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
public class TmSessionExpiryTest {

    /**
     * Callback log in call order: expired, home: plus the page, or logout. Compared as a list
     * string.
     */
    private final List<String> mBossCalls = new ArrayList<>();
    private StandInServer mServer;
    private TmCommonFragment mCommon;

    @Before
    public void setUp() throws Exception {
        mServer = TmAccountStorageTest.startServerAndSdk();
        // Registered statically before the fragment is built, so every callback from
        // handleSessionExpired lands in mBossCalls.
        TmLocal.setFragmentLocalEventListener(new TmFragmentLocalEventListener() {
            public void onSessionExpired() { mBossCalls.add("expired"); }
            public void onGoHome(String page) { mBossCalls.add("home:" + page); }
            public void onLogout() { mBossCalls.add("logout"); }
        });
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TmBaseContext context = new TmBaseContext(activity);
        // Only getTmContext and getTmUser return data; the other callbacks are empty because the
        // test checks only the TmLocal calls.
        mCommon = new TmCommonFragment(context, new TmCommonFragmentListener() {
            public String getSalErrorTitleEx(TmCallerContext callerContext) { return "Error"; }
            public void onAlertDialogOkClickEx(Object data) { }
            public void onTmSalSuccessEx(TmCallerContext callerContext, Object data) { }
            public void onTmSalErrorEx(TmCallerContext callerContext, TmApiErrorResponse error) { }
        }, new TmSalListener() {
            public void onDataDirty(TmApiCall api) { }
            public void onSalError(TmCallerContext callerContext, TmApiErrorResponse error) { }
            public TmBaseContext getTmContext() { return context; }
            public TmUser getTmUser() { return TmAccountManager.getTmUser(); }
        });
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Records the given password with the fixed session id expired-session, so a changed session
     * id afterwards shows that a new login took place.
     */
    private void storeLogin(String password) {
        TmLoginInfo login = new TmLoginInfo();
        login.username = "alex.fan@example.com";
        login.password = password;
        TmAuthResultEx result = new TmAuthResultEx();
        result.session_id = "expired-session";
        result.member_id = "gameday.100201.1";
        TmAccountManager.updateLoginResult(login, result);
    }

    /**
     * Wraps one error code in the response shape handleSessionExpired reads.
     */
    private TmApiErrorResponse error(int code) {
        TmApiErrorResponse response = new TmApiErrorResponse();
        response.errors = new ArrayList<>();
        TmApiError error = new TmApiError();
        error.error_code = code;
        response.errors.add(error);
        return response;
    }

    /**
     * Polls up to 500 times, 10 ms apart, stopping at the first callback; it returns quietly on
     * timeout and leaves the verdict to the assertions.
     */
    private void waitForBoss() throws InterruptedException {
        for (int i = 0; i < 500 && mBossCalls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void expiredSessionLogsInAgainSilentlyOrEndsAtTheLoginScreen() throws Exception {
        storeLogin("Gameday2016!");
        // Error 20 with the correct password: a new login succeeds and the home callback fires
        // with an empty page.
        mCommon.handleSessionExpired(error(20));
        waitForBoss();
        assertEquals("[home:]", mBossCalls.toString());
        assertTrue(TmAccountManager.isLoggedIn());
        assertNotEquals("expired-session", TmAccountManager.getSessionId());

        mBossCalls.clear();
        // With a wrong password the new login fails, the expiry callback fires and the account
        // ends logged out.
        storeLogin("wrong-password");
        mCommon.handleSessionExpired(error(20));
        waitForBoss();
        assertEquals("[expired]", mBossCalls.toString());
        assertFalse(TmAccountManager.isLoggedIn());

        mBossCalls.clear();
        // No polling follows. Code 4001 must add no callback, and with an empty password error 20
        // must report expiry synchronously.
        mCommon.handleSessionExpired(error(4001));
        storeLogin("");
        mCommon.handleSessionExpired(error(20));
        assertEquals("[expired]", mBossCalls.toString());
    }
}
