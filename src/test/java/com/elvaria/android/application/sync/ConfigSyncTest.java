/*
 * Checks that the config sync adapter stores what a local HTTP server serves into the config
 * content provider, and that the stored rows outlast a new provider instance until deleted. An
 * in-process server answers each request path from the bodies map. sync() runs an adapter subclass
 * straight against the provider client. watch() counts change notifications per URI in changes.
 * The single test runs its steps in a fixed order: a failed sync with no bodies, a successful
 * sync, a fresh provider, then a delete, and each assertion depends on the state left by the steps
 * before it.
 */
package com.elvaria.android.application.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elvaria.android.application.provider.SLAbstractConfigProvider;
import com.elvaria.android.application.provider.SLConfigContract;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.stats.StatDescriptor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    private static final String AUTHORITY = "com.elvaria.test.config";

    /**
     * Public and static so that Robolectric.setupContentProvider can construct it from its class
     * alone.
     */
    public static class TestConfigProvider extends SLAbstractConfigProvider {
        @Override
        public String getContentAuthority() {
            return AUTHORITY;
        }
    }

    /**
     * An inner class so that it can read base, the server address of the running test. The teams
     * URL takes feed index 0 and the stats URL takes index 1, so the feeds in the /config body
     * must stay in that order. For example, "/teams" becomes base + "/teams".
     */
    private class TestSyncAdapter extends SLAbstractAppConfigSyncAdapter {
        TestSyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        protected String getConfigUrl() {
            return base + "/config";
        }

        @Override
        protected String getTeamsConfigUrl(AppConfig appConfig) {
            return base + appConfig.getFeeds().get(0).getUrl();
        }

        @Override
        protected String getStatsConfigUrl(AppConfig appConfig) {
            return base + appConfig.getFeeds().get(1).getUrl();
        }

        @Override
        protected String syncOtherFeeds(AppConfig appConfig) {
            return null;
        }
    }

    /**
     * Maps a request path to its response body. A path with no entry is answered with 500.
     */
    private final Map<String, String> bodies = new HashMap<>();
    private HttpServer server;
    private String base;
    /**
     * Counts the change notifications for each watched URI. A URI that has never been notified has
     * no entry, so get returns null rather than 0.
     */
    private final Map<Uri, Integer> changes = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, and backlog 0 uses the system default. base is
        // built from the port that is actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = bodies.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpExchange that no body follows. A missing body therefore
                // gives a 500 with no body, and an empty string would give a 200 with no body.
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SyncResult sync(ContentResolver resolver) {
        SyncResult result = new SyncResult();
        new TestSyncAdapter(RuntimeEnvironment.getApplication()).onPerformSync(new Account("sync", "test"),
                new Bundle(), AUTHORITY, resolver.acquireContentProviderClient(AUTHORITY), result);
        return result;
    }

    private void watch(ContentResolver resolver, final Uri uri) {
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Starts a URI at 1 on its first notification and adds one on each later
                // notification. selfChange is ignored.
                changes.put(uri, changes.containsKey(uri) ? changes.get(uri) + 1 : 1);
            }
        });
    }

    @Test
    public void syncStoresWhatTheProviderServesAcrossRestartsUntilDeleted() {
        Robolectric.setupContentProvider(TestConfigProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SLConfigContract contract = new SLConfigContract(AUTHORITY);
        watch(resolver, contract.getAppConfigContentUri());
        watch(resolver, contract.getSportsListContentUri());

        // a failed config download stores nothing but still tells the loaders
        SyncResult failed = sync(resolver);
        // With no bodies, /config answers 500, and the adapter counts this as one I/O exception.
        assertEquals(1, failed.stats.numIoExceptions);
        // The sports list URI is still notified once even though nothing was stored.
        assertEquals(Integer.valueOf(1), changes.get(contract.getSportsListContentUri()));
        assertNull(AppConfig.getAppConfigFromCursor(resolver.query(contract.getAppConfigContentUri(), null, null, null, null)));

        // The JSON uses unquoted keys and single quotes, so the adapter's parser must accept
        // lenient JSON.
        bodies.put("/config", "{version:'3',feeds:[{sectionId:'teams_config',url:'/teams'},{sectionId:'stats_config',url:'/stats'}]}");
        bodies.put("/teams", "{sports:[{sportCode:'m-footbl'}],schools:[{schoolCode:'aaa'}]}");
        bodies.put("/stats", "[{key:'passing',shortlabel:'PASS',priority:1},{key:'rushing',label:'Rushing',isTeamStatsCategory:true}]");
        sync(resolver);
        // After a successful sync, the adapter records the config URL it loaded under this key in
        // the default shared preferences.
        assertEquals(base + "/config", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("last_config_load_url", null));
        // Two notifications for the app config URI across both syncs so far.
        assertEquals(Integer.valueOf(2), changes.get(contract.getAppConfigContentUri()));

        // a new provider instance (a later process start) serves the stored rows
        Robolectric.setupContentProvider(TestConfigProvider.class, AUTHORITY);
        // A provider set up again under the same authority must return the version synced earlier,
        // which shows the rows were stored rather than only held in memory.
        assertEquals("3", AppConfig.getAppConfigFromCursor(
                resolver.query(contract.getAppConfigContentUri(), null, null, null, null)).getVersion());
        SportsList sports = SportsList.getSportsListFromCursor(resolver.query(contract.getSportsListContentUri(), null, null, null, null));
        assertEquals("m-footbl", sports.getSports().get(0).getSportCode());
        assertEquals("aaa", sports.getSchools().get(0).getSchoolCode());
        StatDescriptor[] stats = StatDescriptor.getStatDescriptorsFromCursor(
                resolver.query(contract.getStatsConfigContentUri(), null, null, null, null));
        assertEquals(2, stats.length);
        assertEquals("PASS", stats[0].shortlabel);
        // The numeric priority and the boolean flag in the served JSON come back from the cursor
        // as the strings "1" and "true".
        assertEquals("1", stats[0].priority);
        assertEquals("true", stats[1].isTeamStatsCategory);

        // Deleting the app config URI removes one row and leaves the stats rows in place.
        assertEquals(1, resolver.delete(contract.getAppConfigContentUri(), null, null));
        assertNull(AppConfig.getAppConfigFromCursor(resolver.query(contract.getAppConfigContentUri(), null, null, null, null)));
        assertEquals(2, StatDescriptor.getStatDescriptorsFromCursor(
                resolver.query(contract.getStatsConfigContentUri(), null, null, null, null)).length);
    }
}
