/*
 * Builds web clients for the service by joining the configured API base URL with a path chosen by
 * request type. One shared instance comes from getInstance. Callers then use initializeClient with
 * a request type and member id to get a client, and initializeHeaders to build the session header
 * list. The base URL is read from the AmgrGlobal config at construction and read again on every
 * initializeClient call.
 */
package com.dranotix.amgr.sdk.helpers;

import android.util.Log;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.TmResultType;
import com.dranotix.amgr.sdk.sal.TmWebClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

// HELPER ONLY FOR TM SERVICES
public class TmServiceRequestHelper {
    private static final String TAG = MiscUtils.makeLogTag(TmServiceRequestHelper.class);

    /**
     * LOGIN, LOGOUT and SWITCH_ACCOUNT all use "/session", so initializeClient gives them
     * identical URLs.
     */
    private static final String PATH_LOGIN = "/session";
    private static final String PATH_LOGOUT = "/session";
    /**
     * Paths containing %s take the memberId argument of initializeClient. Paths without it ignore
     * memberId.
     */
    private static final String PATH_GET_MEMBER = "/member/%s";
    private static final String PATH_EDIT_PROFILE = "/member/%s";
    private static final String PATH_FORGOT_PASSWORD = "/member/password";
    private static final String PATH_CREATE_PASSWORD = "/member/%s/password";
    private static final String PATH_SWITCH_ACCOUNT = "/session";
    private static final String PATH_GET_POSTING_POLICIES = "/member/%s/posting/policy";
    private static final String PATH_GET_PAYOUT_PREFERENCE = "/member/%s/posting/payoutpreference";
    private static final String PATH_GET_SELLERS_GUIDE_LISTED = "/posting/priceguide/active";
    private static final String PATH_GET_SELLERS_GUIDE_SOLD = "/posting/priceguide/recent";
    private static final String PATH_POST_TICKETS = "/member/%s/posting";
    private static final String PATH_GET_POSTINGS = "/member/%s/postings";

    /**
     * Read again for every client, so a changed config reaches later requests.
     */
    String baseUrl = "";

    /**
     * volatile makes a fully built instance visible to other threads once the double-checked lock
     * in getInstance assigns it.
     */
    private static volatile TmServiceRequestHelper sServiceHelper;

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static TmServiceRequestHelper getInstance() {
        if (sServiceHelper == null) {
            synchronized (TmServiceRequestHelper.class) {
                if (sServiceHelper == null) {
                    sServiceHelper = new TmServiceRequestHelper();
                }
            }
        }
        return sServiceHelper;
    }

    /**
     * Private, so getInstance is the only way to get an instance. It needs AmgrGlobal's config to
     * be ready on first use.
     */
    private TmServiceRequestHelper() {
        baseUrl = AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiUrl;
    }

    /**
     * Returns null for a service type with no case below. memberId is formatted into the path
     * unchanged, so a null memberId becomes the text "null", as in "/member/null".
     */
    public TmWebClient initializeClient(TmResultType serviceType,String memberId) {
        // Writes the shared field on each call, so every client is built from the current config
        // value, not the one seen at construction.
        baseUrl = AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiUrl;
        TmWebClient client = null;
        // Switching on a null serviceType throws NullPointerException, as switching on any null
        // enum does.
        switch (serviceType) {
            case LOGIN:
                String loginUrl = baseUrl + PATH_LOGIN;
                client = TmWebClient.Instance(loginUrl);
                break;
            case LOGOUT:
                String logoutUrl = baseUrl + PATH_LOGOUT;
                client = TmWebClient.Instance(logoutUrl);
                break;
            case GET_MEMBER:
                // Example: with memberId "123", the URL becomes baseUrl + "/member/123".
                String getMemeberUrl = baseUrl + String.format(PATH_GET_MEMBER, memberId);
                client = TmWebClient.Instance(getMemeberUrl);
                break;
            case GET_TEMP_PASSWORD:
                // The forgot-password path has no placeholder, so memberId is ignored here.
                String temPwUrl = baseUrl + PATH_FORGOT_PASSWORD;
                client = TmWebClient.Instance(temPwUrl);
                break;
            case CREATE_PASSWORD:
                String creaPwdUrl = baseUrl + String.format(PATH_CREATE_PASSWORD, memberId);
                client = TmWebClient.Instance(creaPwdUrl);
                break;
            case SWITCH_ACCOUNT:
                String switchUrl = baseUrl + PATH_SWITCH_ACCOUNT;
                client = TmWebClient.Instance(switchUrl);
                break;
            case EDIT_PROFILE:
                String editProUrl = baseUrl + String.format(PATH_EDIT_PROFILE, memberId);
                client = TmWebClient.Instance(editProUrl);
                break;
            case GET_POSTING_POLICIES:
                String postingPoliciesUrl = baseUrl + String.format(PATH_GET_POSTING_POLICIES, memberId);
                client = TmWebClient.Instance(postingPoliciesUrl);
                break;
            case GET_PAYOUT_PREFERENCE:
                String payoutPreferenceUrl = baseUrl + String.format(PATH_GET_PAYOUT_PREFERENCE, memberId);
                client = TmWebClient.Instance(payoutPreferenceUrl);
                break;
            case GET_SELLERS_GUIDE_LISTED:
                String sellersGuideListedUrl = baseUrl + PATH_GET_SELLERS_GUIDE_LISTED;
                client = TmWebClient.Instance(sellersGuideListedUrl);
                break;
            case GET_SELLERS_GUIDE_SOLD:
                String sellersGuideSoldUrl = baseUrl + PATH_GET_SELLERS_GUIDE_SOLD;
                client = TmWebClient.Instance(sellersGuideSoldUrl);
                break;
            case POST_TICKETS:
                String postTicketsUrl = baseUrl + String.format(PATH_POST_TICKETS, memberId);
                // Logs the full URL, including the memberId value.
                Log.d(TAG, "initializeClient() - postTicketsUrl: "+postTicketsUrl);
                client = TmWebClient.Instance(postTicketsUrl);
                break;
            case GET_POSTINGS:
                String getPostingsUrl = baseUrl + String.format(PATH_GET_POSTINGS, memberId);
                // Like the POST_TICKETS case, this logs the full URL, including the member id.
                Log.d(TAG, "initializeClient() - getPostingsUrl: "+getPostingsUrl);
                client = TmWebClient.Instance(getPostingsUrl);
                break;
        }
        return client;
    }

    /**
     * Each call returns a new single-entry list that carries the token as X-Session-Id. A null
     * token is stored as given.
     */
    public List<BasicNameValuePair> initializeHeaders(String token) {
        List<BasicNameValuePair> additionalHeaders = new ArrayList<>();
        additionalHeaders.add(new BasicNameValuePair("X-Session-Id", token));
        return additionalHeaders;
    }
}
