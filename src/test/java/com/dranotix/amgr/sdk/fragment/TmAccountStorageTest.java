/*
 * Checks how TmAccountManager keeps login state, and provides the server-and-SDK setup reused by
 * other test classes. initSdk resets the AmgrGlobal static instance by reflection, initializes it
 * with a config built around the given service URL, and installs a new AccountGateway in
 * TmAccountManager. Each test therefore starts from new global and gateway objects. The test
 * stores credentials, records a login result, inspects the shared preferences file, then logs out.
 */
package com.dranotix.amgr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmServiceParams;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmAccountStorageTest {

    /** Starts the stand-in server on free ports, so parallel runs don't clash, and points the SDK at it. */
    static StandInServer startServerAndSdk() throws Exception {
        // Port 0 lets the server take any free port; the port actually used is read back through
        // server.port().
        System.setProperty(StandInServer.PORT_PROPERTY, "0");
        System.setProperty(StandInServer.HTTPS_PORT_PROPERTY, "0");
        try {
            // If the standin.data system property is unset, new File(null) throws
            // NullPointerException and no server starts.
            StandInServer server = StandInServer.start(new File(System.getProperty("standin.data")));
            initSdk("http://localhost:" + server.port() + "/tm");
            return server;
        } finally {
            System.clearProperty(StandInServer.PORT_PROPERTY);
            System.clearProperty(StandInServer.HTTPS_PORT_PROPERTY);
        }
    }

    static void initSdk(String apiUrl) throws Exception {
        // Nulls the static msInstance so initializeEx runs from no global instance on every call.
        Field instance = AmgrGlobal.class.getDeclaredField("msInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        final AmgrConfig config = new AmgrConfig();
        config.setTmServiceParams(new TmServiceParams(apiUrl, "gameday-android", "key-1", "http://localhost:8765/help", 0));
        AmgrGlobal.initializeEx(RuntimeEnvironment.getApplication(), new AmgrGlobal.AmgrConfigurationProvider() {
            @Override
            public AmgrConfig provideAmgrConfiguration() {
                return config;
            }
        });
        // Replaces the static accountGateway, so each setup gets a new gateway object rather than
        // the previous test's.
        Field gateway = TmAccountManager.class.getDeclaredField("accountGateway");
        gateway.setAccessible(true);
        gateway.set(null, new AccountGateway());
    }

    @Before
    public void setUp() throws Exception {
        // This class starts no server; the URL only fills the config.
        initSdk("http://localhost:8765/tm");
    }

    @Test
    public void credentialsAreKeptEncryptedAndLoginNeedsEmailPasswordAndSession() {
        TmLoginInfo login = new TmLoginInfo();
        login.username = "alex.fan@example.com";
        login.password = "Gameday2016!";
        TmAccountManager.setEmail(login.username);
        TmAccountManager.setPassword(login.password);
        // Email and password alone do not count as logged in; the session from updateLoginResult
        // is also needed.
        assertFalse(TmAccountManager.isLoggedIn());

        TmAuthResultEx result = new TmAuthResultEx();
        result.session_id = "s-1";
        result.member_id = "gameday.100201.1";
        TmAccountManager.updateLoginResult(login, result);
        assertTrue(TmAccountManager.isLoggedIn());
        // The account number is the middle dot-separated part of member_id, here 100201.
        assertEquals("100201", TmAccountManager.getAccountNumber());
        assertEquals("Gameday2016!", TmAccountManager.getPassword());
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("amgr_store", Context.MODE_PRIVATE).getAll().toString();
        // The raw preference contents must not contain the email or the password in plain form,
        // even though getPassword returns the original text.
        assertFalse(stored.contains("alex.fan") || stored.contains("Gameday2016!"));

        TmAccountManager.setUserRememberMe(false);
        assertFalse(TmAccountManager.getRememberMe());
        AmgrGlobal.getInstance().getConfig().setUseLocalData(true);
        TmAccountManager.logout(true);
        assertFalse(TmAccountManager.isLoggedIn());
        // After logout(true) the email reads back as an empty string and the member id as null.
        assertEquals("", TmAccountManager.getEmail());
        assertEquals(null, TmAccountManager.getMemberId());
    }
}
