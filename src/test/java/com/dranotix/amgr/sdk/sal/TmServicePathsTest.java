/*
 * Drives TmEventManagerEx and TmAccountService end to end: first against a local HTTP server that
 * records every request, then in local-data mode where answers come from bundled files. setUp
 * clears the AmgrGlobal singleton so each test's initialize installs its own AmgrConfig. When a
 * server is used it must start before initialize, since the API URL carries its port. Listeners
 * append results to mResults, which the tests read by position, so calls run in a fixed order.
 */
package com.dranotix.amgr.sdk.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmGetPostingResult;
import com.dranotix.amgr.sdk.objects.TmGetTermsOfUseResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResultEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketRenderData;
import com.dranotix.amgr.sdk.objects.TmUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmServicePathsTest {

    /**
     * Static so the anonymous config provider can hand back whatever config the latest initialize
     * stored, read at the moment it is asked.
     */
    private static AmgrConfig sConfig;

    /**
     * Synchronized because the server's handler thread appends requests while the test thread
     * reads them.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object> mResults = Collections.synchronizedList(new ArrayList<Object>());
    private HttpServer mServer;
    private Activity mActivity;
    private TmEventManagerEx mManager;

    @Before
    public void setUp() throws Exception {
        // Reflection nulls the static msInstance so a previous test's global instance is not
        // reused by initializeEx.
        Field instance = AmgrGlobal.class.getDeclaredField("msInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A created and resumed activity backs the TmBaseContext that the listener returns.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private void initialize(String apiUrl, boolean localData) throws Exception {
        sConfig = new AmgrConfig();
        sConfig.setUseLocalData(localData);
        // The request log shows the second argument sent as X-Client and the third as X-Api-Key.
        sConfig.setTmServiceParams(new TmServiceParams(apiUrl, "client-x", "key-1", "http://help.example/", 0));
        AmgrGlobal.initializeEx(RuntimeEnvironment.getApplication(), new AmgrGlobal.AmgrConfigurationProvider() {
            @Override
            public AmgrConfig provideAmgrConfiguration() {
                return sConfig;
            }
        });
        // The listener's user supplies session id s1, sent as X-Session-Id, and member id m1,
        // which appears in request paths.
        mManager = new TmEventManagerEx(new TmSalListener() {
            public void onDataDirty(TmApiCall api) {
            }

            public void onSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
            }

            public TmBaseContext getTmContext() {
                // A new context wrapping the test activity is built on every call.
                return new TmBaseContext(mActivity);
            }

            public TmUser getTmUser() {
                TmUser user = new TmUser();
                user.mSessionId = "s1";
                user.mMemberId = "m1";
                return user;
            }
        });
    }

    /**
     * Reads a raw resource fully as UTF-8 text; the first test serves it as the event-search
     * reply.
     */
    private String readRaw(int id) throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; a zero-length read would end it
        // too.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void startServer(final String nextEventsBody) throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back from getAddress.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The URI includes the query string, so both the log and the routing below see it.
                String path = exchange.getRequestURI().toString();
                // Each request becomes one log line: method, URI, the three common headers (null
                // when absent) and the body.
                mRequests.add(exchange.getRequestMethod() + " " + path
                        + " key=" + exchange.getRequestHeaders().getFirst("X-Api-Key")
                        + " client=" + exchange.getRequestHeaders().getFirst("X-Client")
                        + " session=" + exchange.getRequestHeaders().getFirst("X-Session-Id")
                        + " body=" + body.toString("UTF-8"));

                // Any unmatched path gets 200 with an empty body.
                int status = 200;
                String reply = "";
                if (path.startsWith("/api/member/m1/inventory/search")) {
                    reply = nextEventsBody;
                } else if (path.startsWith("/api/transfer/invite/")) {
                    status = 204;
                } else if (path.equals("/api/session")) {
                    reply = "{\"session_id\":\"s2\",\"member_id\":\"m1\"}";
                } else if (path.startsWith("/api/member/password")) {
                    status = 404;
                    reply = "{\"errors\":[{\"error_code\":4004,\"description\":\"Username not found\"}],\"status_code\":404}";
                }
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // For 204, -1 tells the server that no body follows; writing the empty array then
                // adds nothing.
                exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
    }

    /**
     * Volley delivers results on the main looper, which Robolectric runs only when idled, so each
     * round idles it and sleeps 10 ms, for at most 500 rounds or about five seconds.
     */
    private void waitForResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && mResults.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asserting the exact count also fails when extra results arrive.
        assertEquals(count, mResults.size());
    }

    /**
     * Records either the event list or the error, so an error shows up as a ClassCastException
     * where a list is cast.
     */
    private TmCallerContext<TmEventManagerEx.NextEventsDataListener> eventsCaller() {
        TmCallerContext<TmEventManagerEx.NextEventsDataListener> caller = new TmCallerContext<>();
        caller.listener = new TmEventManagerEx.NextEventsDataListener() {
            public void onNextEventsData(TmCallerContext callerContext, List<TmEvent> events) {
                mResults.add(events);
            }

            public void onNextEventsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
                mResults.add(error);
            }
        };
        return caller;
    }

    /**
     * Shared by every call that reports through onSuccess and onError; the type of the success
     * object depends on the call.
     */
    private TmCallerContext<TmEventManagerEx.PostDataListener> postCaller() {
        TmCallerContext<TmEventManagerEx.PostDataListener> caller = new TmCallerContext<>();
        caller.listener = new TmEventManagerEx.PostDataListener() {
            public void onSuccess(TmCallerContext callerContext, Object data) {
                mResults.add(data);
            }

            public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {
                mResults.add(error);
            }
        };
        return caller;
    }

    private TmCallerContext<TmEventManagerEx.PendingItemsDataListener> pendingCaller(TmPendingItemsType type) {
        TmCallerContext<TmEventManagerEx.PendingItemsDataListener> caller = new TmCallerContext<>();
        // tag1 carries the pending-item type alongside the one passed to getPendingItems.
        caller.tag1 = type;
        caller.listener = new TmEventManagerEx.PendingItemsDataListener() {
            public void onPendingItemsData(TmCallerContext callerContext, TmPendingItemsEx pendingItems) {
                mResults.add(pendingItems);
            }

            public void onPendingItemsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
                mResults.add(error);
            }
        };
        return caller;
    }

    @Test
    public void volleyAndBlockingCallsReachTheConfiguredApiWithTheCommonHeaders() throws Exception {
        // The server starts before initialize because the API URL embeds its port.
        startServer(readRaw(R.raw.tm_next_events));
        initialize("http://127.0.0.1:" + mServer.getAddress().getPort() + "/api", false);

        mManager.getNextEvents(eventsCaller(), true);
        waitForResults(1);
        List<TmEvent> events = (List<TmEvent>) mResults.get(0);
        assertEquals(3, events.size());
        assertTrue(events.get(0).hasSaleableTickets);
        // The search goes to the member path with filter=next and carries the listener's session;
        // a GET has an empty body.
        assertEquals("GET /api/member/m1/inventory/search?filter=next key=key-1 client=client-x session=s1 body=", mRequests.get(0));

        TmAcceptDecline accept = new TmAcceptDecline();
        accept.state = TmAcceptDecline.TmAcceptDeclineState.accepted;
        accept.note = "thanks";
        mManager.patchTransferInvite(postCaller(), "9101", accept);
        waitForResults(2);
        // A 204 with no body still counts as success, and the status is kept in httpStatusCode.
        assertTrue(((TmResultBase) mResults.get(1)).success);
        assertEquals(204, ((TmResultBase) mResults.get(1)).httpStatusCode);
        // The invite id goes in the path and the member id in the query; the JSON body carries the
        // state by its enum name.
        assertTrue(mRequests.get(1).startsWith("PATCH /api/transfer/invite/9101?member_id=m1 key=key-1 client=client-x session=s1 body={"));
        assertTrue(mRequests.get(1).contains("\"state\":\"accepted\""));

        TmLoginInfo login = new TmLoginInfo();
        login.username = "fan@example.com";
        login.password = "secret";
        // loginUser blocks until the reply arrives, and the server logs the request before
        // replying, so no waiting is needed.
        TmAuthResult auth = new TmAccountService().loginUser(login);
        assertTrue(auth.success);
        assertEquals("s2", auth.session_id);
        // Account calls send no session header, and the credentials travel as a JSON body.
        assertEquals("POST /api/session key=key-1 client=client-x session=null body={\"username\":\"fan@example.com\",\"password\":\"secret\"}", mRequests.get(2));

        TmTempPasswordInfo tempPassword = new TmTempPasswordInfo();
        tempPassword.username = "nobody@example.com";
        // The 404 reply's API code 4004 maps to InvalidCredentials, matching the error
        // classification tests.
        TmTempPasswordResult temp = new TmAccountService().getTempPassword(tempPassword);
        assertFalse(temp.success);
        assertEquals(TmErrorCode.InvalidCredentials, temp.errorType);
        // The temporary-password request is a DELETE with the username URL-encoded in the query,
        // so @ becomes %40.
        assertEquals("DELETE /api/member/password?username=nobody%40example.com key=key-1 client=client-x session=null body=", mRequests.get(3));
    }

    @Test
    public void localDataModeAnswersFromTheBundledFiles() throws Exception {
        // No server listens on port 9; each answer comes from bundled files and is delivered
        // before the call returns, so results are read without waiting.
        initialize("http://127.0.0.1:9/api", true);

        mManager.getNextEvents(eventsCaller(), true);
        List<TmEvent> events = (List<TmEvent>) mResults.get(0);
        assertEquals(3, events.size());
        assertEquals("289", events.get(0).event_id);
        // related_event_ids comes through from the bundled data as a list.
        assertEquals(Collections.singletonList("291"), events.get(0).related_event_ids);

        TmCallerContext<TmEventManagerEx.EventTicketsDataListener> ticketsCaller = new TmCallerContext<>();
        ticketsCaller.listener = new TmEventManagerEx.EventTicketsDataListener() {
            public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean isPartialData) {
                mResults.add(ticketGroups);
            }

            public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
                mResults.add(error);
            }
        };
        // The ticket groups land at index 1 and unGroupTickets flattens them to three tickets.
        mManager.getTickets(ticketsCaller, TmEventTicketsType.Upcoming, Collections.singletonList("289"));
        assertEquals(3, TmEventManagerEx.unGroupTickets((List<TmTicketGroup>) mResults.get(1)).size());

        // Each pending-item type yields its own data, and the results arrive in call order at
        // indexes 2, 3 and 4.
        mManager.getPendingItems(pendingCaller(TmPendingItemsType.IncomingOffers), true, TmPendingItemsType.IncomingOffers, "fan@example.com");
        mManager.getPendingItems(pendingCaller(TmPendingItemsType.OutgoingOffers), true, TmPendingItemsType.OutgoingOffers, "fan@example.com");
        mManager.getPendingItems(pendingCaller(TmPendingItemsType.PostedForSale), true, TmPendingItemsType.PostedForSale, "fan@example.com");
        assertEquals(2, ((TmPendingItemsEx) mResults.get(2)).data.get(0).tickets.size());
        assertEquals("5001", ((TmPendingItemsEx) mResults.get(3)).data.get(0).transfer_id);
        assertEquals("7001", ((TmPendingItemsEx) mResults.get(4)).data.get(0).transfer_id);

        // From here on, each call adds one result, at indexes 5 to 11 in order.
        mManager.getPostingPolicy(postCaller(), Collections.singletonList("289.101.A.5"));
        TmPostingPolicyResultEx policy = (TmPostingPolicyResultEx) mResults.get(5);
        assertEquals("1.1", policy.posting_group_policies.iterator().next().posting_policy.price_formula.multiplier);

        mManager.getPayoutPreference(postCaller());
        assertEquals(TmPayoutMethod.account_credit, ((TmPayoutPreferenceResultEx) mResults.get(6)).payout_preference.payout_method);

        mManager.getMember(postCaller(), "s1", "m1");
        assertEquals("resale610.103358.567", ((TmGetMemberResult) mResults.get(7)).member.member_id);

        mManager.getTermsOfUse(postCaller(), "s1");
        assertEquals("https://qa-api.example:8020/text/termsofuse.html", ((TmGetTermsOfUseResult) mResults.get(8)).link.data.get("destination"));

        mManager.getPosting(postCaller(), "7001");
        assertEquals(7001, ((TmGetPostingResult) mResults.get(9)).posting.posting_id);

        // In local mode, updating the payout preference reports an error carrying API code 5001
        // rather than a success.
        mManager.updatePayoutPreference(postCaller(), null);
        assertEquals(5001, ((TmApiErrorResponse) mResults.get(10)).errors.get(0).error_code);

        TmCallerContext<TmEventManagerEx.TicketRenderDataListener> renderCaller = new TmCallerContext<>();
        renderCaller.listener = new TmEventManagerEx.TicketRenderDataListener() {
            public void onTicketRenderData(TmCallerContext callerContext, TmTicketRenderData ticketRenderData) {
                mResults.add(ticketRenderData);
            }

            public void onTicketRenderDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
                mResults.add(error);
            }
        };
        // The first ungrouped ticket supplies the event and ticket id, and the whole list is
        // passed along with it.
        List<com.dranotix.amgr.sdk.objects.TmTicketData> tickets = TmEventManagerEx.unGroupTickets((List<TmTicketGroup>) mResults.get(1));
        mManager.getTicketRenderData(renderCaller, TmEventTicketsType.Upcoming, tickets.get(0).event, tickets.get(0).ticket.ticket_id, tickets);
        TmTicketRenderData render = (TmTicketRenderData) mResults.get(11);
        assertEquals(3, render.ticket_render_data_line_items.length);
        // The expected barcode URL carries the configured host and port, without the /api path.
        assertEquals("http://127.0.0.1:9/render/barcode/289.101.A.5", render.ticket_render_data_line_items[0].barcode_url);
    }
}
