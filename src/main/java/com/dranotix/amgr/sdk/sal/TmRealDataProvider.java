/*
 * Sends the SDK's data requests to a REST API through Volley and passes each reply to an inherited
 * parse method. Every public method follows one path: build a URL from mServiceParams.apiUrl and a
 * path pattern, add an X-Session-Id header (most methods), optionally turn a model object into a
 * JSON body with Gson, wrap all of it in a CustomJsonObjectRequest and queue it on mVolley. That
 * request merges common headers with the extra ones, makes a single attempt, and turns an empty
 * reply body into a placeholder JSON object. Both parse exceptions and network or HTTP errors end
 * in handleError, so the listener learns of any failure by one route.
 */
package com.dranotix.amgr.sdk.sal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.dranotix.amgr.sdk.app.IgnoreCacheControlHttpHeaderParser;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.helpers.VolleyErrorHelper;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/* Implement REST calls */
class TmRealDataProvider<T> extends TmBaseDataProvider implements ITmDataProvider {

    /* API Paths */
    protected static final String PATH_PENDING_INCOMING = "/transfer/invites";
    /**
     * The %s slots are filled by String.format. Where a pattern has two slots, the member id comes
     * first and the item id second, so /member/%s/posting/%s with member 42 and posting 17 gives
     * /member/42/posting/17. Several pairs of patterns share one path and differ only in the HTTP
     * verb used with them.
     */
    protected static final String PATH_PENDING_POSTED_FOR_SALE = "/member/%s/postings";
    protected static final String PATH_PENDING_OUTGOING = "/member/%s/transfers";
    protected static final String PATH_CHANGE_PASSWORD = "/member/%s/password";
    protected static final String PATH_EDIT_PROFILE = "/member/%s";
    protected static final String PATH_GET_MEMBER = "/member/%s";
    private static final String PATH_ACCOUNT_LINK = "/member/%s/posting/accountlink";
    private static final String PATH_PRICING_GUIDE_ACTIVE = "/posting/priceguide/active";
    private static final String PATH_PRICING_GUIDE_RECENT = "/posting/priceguide/recent";
    /**
     * This pattern ends in "?" so that getPostingPolicy can append "ticket_id[]=…&" pairs straight
     * after it. PATH_EVENT_TRANSFER_POLICY works the same way for getTransferPolicies.
     */
    private static final String PATH_GET_POSTING_POLICIES = "/member/%s/posting/policy?";
    protected static final String PATH_UPCOMING_EVENTS = "/member/%s/inventory/events";
    /**
     * These two patterns already carry a query string, so callers add any further parameter with a
     * leading "&" rather than "?".
     */
    protected static final String PATH_EVENT_TICKETS = "/member/%s/inventory/search?intersect=1";
    protected static final String PATH_NEXT_EVENTS = "/member/%s/inventory/search?filter=next";
    protected static final String PATH_TICKET_RENDER_DATA = "/render/ticket?member_id=%s&ticket_id[]=%s";
    protected static final String PATH_TRANSFER_DELETE = "/member/%s/transfer/%s";
    protected static final String PATH_ACCEPT_DECLINE_TRANSFER_INVITE = "/transfer/invite/%s";
    protected static final String PATH_POSTING_DELETE = "/member/%s/posting/%s";
    protected static final String PATH_POSTING_GET = "/member/%s/posting/%s";
    protected static final String PATH_EVENT_TRANSFER_POLICY = "/transfer/policy?";
    protected static final String PATH_POST_TICKETS_FOR_SALE = "/member/%s/posting";
    protected static final String PATH_SENDER_TRANSFER = "/member/%s/transfer";
    protected static final String PATH_GET_EVENT = "/member/%s/inventory/event/%s";
    private static final String PATH_LOGIN = "/session";
    private static final String PATH_LOGOUT = "/session";
    protected static final String PATH_GET_PASSWORD_POLICY = "/member/password/policy";
    protected static final String PATH_GET_TERMS_OF_USE = "/text/termsofuse";
    protected static final String PATH_ACCEPT_TERMS_OF_USE = "/member/%s/accept";
    protected static final String PATH_GET_MERGE_TAGS = "/text/mergetags";
    private static final String PATH_GET_PAYOUT_PREFERENCE = "/member/%s/posting/payoutpreference";
    private static final String PATH_UPDATE_PAYOUT_PREFERENCE = "/member/%s/posting/payoutpreference";
    /**
     * This pattern holds only the member id. getTicketRenderData appends one ticket_id[] parameter
     * per ticket after it.
     */
    protected static final String PATH_TICKET_RENDER_DATA_EX = "/render/ticket?member_id=%s";

    /**
     * Log tag used by the error listeners that dump errors and by doPostTickets when it logs a
     * failed posting body.
     */
    private static final String TAG = "TmDataProvider";

    /**
     * All five arguments go straight to the base class. The request methods below then read them
     * back through mServiceParams, mVolley, msTimeOutMilliSecs and handleError.
     */
    public TmRealDataProvider(
            Context androidContext,
            TmServiceParams serviceParams,
            TmVolleyWrapper volleyWrapper,
            TmEventServiceEx.ISalDataListener callback,
            TmEventServiceEx.CallerReference cref
    ) {
        super(androidContext, serviceParams, volleyWrapper, callback, cref);
    }

    /* Specific functions for Ticketmaster implementation */
    @Override
    public void getEventTickets(TmUser user, List eventIds) {

        // Builds one GET for all the given events, with each id appended as a repeated event_id[]
        // parameter after intersect=1. For member 42 and ids [7, 9] the URL is apiUrl +
        // "/member/42/inventory/search?intersect=1&event_id[]=7&event_id[]=9". An empty list
        // leaves only intersect=1, and a null element throws NullPointerException before anything
        // is queued.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_EVENT_TICKETS, user.mMemberId);
        for (Object eventId : eventIds) {
            serviceUrl += String.format("&event_id[]=%s", eventId.toString());
        }

        // The raw map is stored in the request and merged over the common headers each time Volley
        // asks for headers. A key set here therefore replaces a common header with the same name.
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        // Uses the six-argument constructor, so shouldCache stays true and Volley may keep this
        // GET reply in its cache. Every request that changes server state passes false instead.
        CustomJsonObjectRequest req = new CustomJsonObjectRequest(Request.Method.GET
                , serviceUrl
                , additionalHeaders
                , null
                , (new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Exceptions thrown by the parser are caught here so they do not propagate out of
                // onResponse. handleParseError reports them to the listener instead.
                try {
                    parseTmEventsResult(response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handleParseError(ex);
                }
            }
        }), (new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handleTmApiError converts the VolleyError into a TmApiErrorResponse. Every call
                // in this class passes null as its second argument.
                TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                handleError(apiErrors);
            }
        })
        );

        // Queuing is the method's last step. The result arrives later through one of the two
        // listeners, and nothing is returned to the caller directly.
        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getNextEvents(TmUser user) {

        // Fetches the member's next events in one cached GET. The reply goes through the same
        // parseTmEventsResult as getEventTickets, so the listener receives both results in the
        // same form.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_NEXT_EVENTS, user.mMemberId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // When the result cannot be parsed, the listener is told through handleError
                        // with TmErrorCode.LocalError and the stack trace, not just a printed trace.
                        try {
                            parseTmEventsResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getUpcomingEvents(TmUser user) {

        // Unlike the two inventory search calls, this reply is read by
        // parseTmUpcomingEventsResult.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_UPCOMING_EVENTS, user.mMemberId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseTmUpcomingEventsResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getTicketRenderData(TmUser user, ArrayList ticketIds) {

        // Example: member 42 with tickets ["a1", "b2"] gives apiUrl +
        // "/render/ticket?member_id=42&ticket_id[]=a1&ticket_id[]=b2". An empty list asks for
        // render data with member_id only.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_TICKET_RENDER_DATA_EX, user.mMemberId);
        for (Object value : ticketIds) {
            serviceUrl += "&ticket_id[]=" + value.toString();
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseTicketRenderDataResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    /**
     * Maps the kind of pending item to a path relative to apiUrl. Posted-for-sale and outgoing
     * items are keyed by the member id in the path, while incoming offers are looked up by email
     * in the query string. Any other value, including null, yields "", so the request then goes to
     * apiUrl itself.
     */
    private static String buildPendingItemsUrl(TmPendingItemsType itemsType, String memberId, String email) {

        String ret = "";

        if (itemsType == TmPendingItemsType.PostedForSale) {
            ret = String.format(PATH_PENDING_POSTED_FOR_SALE, memberId);
        } else if (itemsType == TmPendingItemsType.IncomingOffers) {
            ret = String.format(PATH_PENDING_INCOMING + "?email=%s", encodeQueryValue(email));
        } else if (itemsType == TmPendingItemsType.OutgoingOffers) {
            ret = String.format(PATH_PENDING_OUTGOING, memberId);
        }
        return ret;
    }

    // URL-encodes a query parameter value; null is passed through unchanged
    private static String encodeQueryValue(String value) {
        // Null is returned as is, because URLEncoder.encode would throw NullPointerException on
        // it.
        if (value == null) {
            return null;
        }
        try {
            // Spaces become "+", and reserved characters such as "&", "=" and "@" become %XX
            // escapes of their UTF-8 bytes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // does, it keeps the unencoded value.
            return value;
        }
    }

    // reports a reply that could not be parsed to the listener as a local error
    private void handleParseError(Exception ex) {
        TmApiErrorResponse apiErrors = new TmApiErrorResponse();
        apiErrors.errorCode = TmErrorCode.LocalError;
        // getMessage() can return null for an exception created without a message, so description
        // may be null while stackTrace still holds the trace text.
        apiErrors.description = ex.getMessage();
        apiErrors.stackTrace = Log.getStackTraceString(ex);
        handleError(apiErrors);
    }

    @Override
    public void getPendingItems(TmUser user, TmPendingItemsType itemsType, String email) {

        // The path helper supplies the leading slash, or an empty string when the type matches
        // none of the three kinds.
        String serviceUrl = mServiceParams.apiUrl + buildPendingItemsUrl(itemsType, user.mMemberId, email);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The anonymous listener captures itemsType and passes it on, so the
                            // parser knows which of the three lists the reply describes.
                            parsePendingItemsResult(itemsType, response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        // This error path also logs the converted error at error level before
                        // reporting it.
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void postTransfer(TmUser user, TmTransfer transfer) {

        // Creates a transfer with a POST to the member's transfer collection. shouldCache is false
        // here, as it is for every request in this class that changes server state.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_SENDER_TRANSFER, user.mMemberId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        // With default settings Gson leaves null fields out. The text is then reparsed into an
        // org.json JSONObject because JsonObjectRequest takes its body in that form.
        String jsonStr = new Gson().toJson(transfer);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.POST, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An empty success body reaches parsePostTransfer as the placeholder
                            // JSON built in parseNetworkResponse.
                            parsePostTransfer(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getTransferPolicies(TmUser user, List eventIds) {

        // Example: ids [3, 5] give apiUrl + "/transfer/policy?event_id[]=3&event_id[]=5&", with
        // the trailing "&" kept. An empty list leaves the URL ending in "?".
        String serviceUrl = mServiceParams.apiUrl + PATH_EVENT_TRANSFER_POLICY;
        for (Object eventId : eventIds) {
            serviceUrl += String.format("event_id[]=%s&", eventId.toString());
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        // This GET passes shouldCache false, unlike the GETs that use the six-argument
        // constructor, so the policy reply is not kept in Volley's cache.
        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseTransferPolicyResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void acceptDeclineInvite(TmUser user, String transferId, TmAcceptDecline acceptDecline) {

        // The invite is addressed by transfer id alone, and the member id is added only when
        // accepting. A declined invite goes to "/transfer/invite/T9", while an accepted one goes
        // to "/transfer/invite/T9?member_id=42".
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_ACCEPT_DECLINE_TRANSFER_INVITE, transferId);

        if (acceptDecline.state == TmAcceptDecline.TmAcceptDeclineState.accepted) {
            serviceUrl += "?member_id=" + user.mMemberId;
        }

        // PATCH updates the invite in place. Volley sends the JSON body for PATCH just as it does
        // for POST and PUT.
        int requestType = Request.Method.PATCH;
        // the recipient is never sent in the request body
        acceptDecline.recipient = null;

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        // recipient was set to null above, and a default Gson omits null fields, so the key is
        // absent from the body. The caller's acceptDecline object keeps that null after the call.
        String jsonStr = new Gson().toJson(acceptDecline);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(requestType, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The success reply, which may be the placeholder built from an empty
                            // body, goes to parseAcceptDeclineInvite.
                            parseAcceptDeclineInvite(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void deleteTransfer(TmUser user, String transferId) {

        // DELETE with no body. A reply with an empty body is still delivered as success, because
        // parseNetworkResponse substitutes getDummySuccessResult for it.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_TRANSFER_DELETE, user.mMemberId, transferId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.DELETE, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseDeleteTransfer(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs both the raw VolleyError and the converted error before reporting
                        // it.
                        Log.e(TAG, error.toString());
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    /**
     * Turns the name/value pairs from TmWebClient.getCommonHeaders into a map. If two pairs share
     * a name, the later one wins because HashMap.put replaces the earlier value. The method is
     * protected, so a subclass can supply other common headers.
     */
    protected Map getCommonHeaders() {
        Map ret = new HashMap<String,String>();
        List<BasicNameValuePair> bnpArray = TmWebClient.getCommonHeaders(mServiceParams);
        for (BasicNameValuePair bnp : bnpArray)
            ret.put(bnp.getName(), bnp.getValue());
        return (ret);
    }

    /**
     * Starts from a fresh common header map on each call and copies the extra headers over it, so
     * an extra header replaces a common one of the same name. A null map yields the common headers
     * alone, which is what loginUser's null argument leads to.
     */
    private Map getTmHeaders(Map additionalHeaders) {
        Map ret = getCommonHeaders();
        if (additionalHeaders != null) {
            for (Object key : additionalHeaders.keySet()) {
                ret.put(key, additionalHeaders.get(key));
            }
        }
        return (ret);
    }

    /**
     * Volley's DefaultRetryPolicy takes the initial timeout, the maximum retry count and the
     * backoff multiplier. With zero retries each request is attempted once, so the multiplier
     * never applies. The timeout comes from msTimeOutMilliSecs in the base class.
     */
    private RetryPolicy getTmRetryPolicy() {
        return (new DefaultRetryPolicy(
                msTimeOutMilliSecs,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Volley JSON request that adds this provider's headers and retry policy and accepts empty
     * reply bodies. It is an inner class rather than a static one, so each instance is tied to the
     * provider that created it and can call getTmHeaders and getTmRetryPolicy.
     */
    public class CustomJsonObjectRequest extends JsonObjectRequest {

        /**
         * Raw map of extra headers, merged at send time. It may be null, as in loginUser.
         */
        Map mAdditionalHeaders = null;

        public CustomJsonObjectRequest(int method, String url, Map additionalHeaders, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
            // Only the GET requests of this class use this form, so only they are cacheable.
            this(method, url, additionalHeaders, jsonRequest, listener, errorListener, true); // Default is true!!!
        }

        public CustomJsonObjectRequest(int method, String url, Map additionalHeaders, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener, boolean shouldCache) {
            // The base JsonObjectRequest turns jsonRequest into the request body. A null
            // jsonRequest sends no body.
            super(method, url, jsonRequest, listener, errorListener);
            mAdditionalHeaders = additionalHeaders;
            // Replaces Volley's default retry policy with the single-attempt policy from
            // getTmRetryPolicy.
            this.setRetryPolicy(getTmRetryPolicy());
            this.setShouldCache(shouldCache);
        }

        @Override
        public Map getHeaders() throws AuthFailureError {
            return (getTmHeaders(mAdditionalHeaders));
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response volleyResponse = null;
            try {
                // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when the headers name no
                // charset.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                // An empty body, as in a 204 No Content reply, cannot be parsed as JSON.
                // getDummySuccessResult builds JSON text from the status code instead, and that
                // object is delivered as success.
                if (TextUtils.isEmpty(jsonString)) {
                    String jsonStr = getDummySuccessResult(response.statusCode);
                    // Both branches build the cache entry with IgnoreCacheControlHttpHeaderParser
                    // rather than Volley's own HttpHeaderParser.parseCacheHeaders.
                    volleyResponse = Response.success(new JSONObject(jsonStr),
                            IgnoreCacheControlHttpHeaderParser.parseIgnoreCacheHeaders(response));
                } else {
                    volleyResponse = Response.success(new JSONObject(jsonString),
                            IgnoreCacheControlHttpHeaderParser.parseIgnoreCacheHeaders(response));
                }
            } catch (UnsupportedEncodingException e) {
                volleyResponse = Response.error(new ParseError(e));
            } catch (JSONException je) {
                je.printStackTrace();
                volleyResponse = Response.error(new ParseError(je));
            }
            return (volleyResponse);
        }
    }

    @Override
    public void getPostingPolicy(TmUser user, List ticketIds) {

        // Example: member 42 with tickets [11, 12] gives apiUrl +
        // "/member/42/posting/policy?ticket_id[]=11&ticket_id[]=12&". An empty list leaves the URL
        // ending in "?".
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_GET_POSTING_POLICIES, user.mMemberId);
        for (Object ticketId : ticketIds) {
            serviceUrl += String.format("ticket_id[]=%s&", ticketId.toString());
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parsePostingPolicyResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getPayoutPreference(TmUser user) {
        // This uncached GET and updatePayoutPreference's PATCH address the same path.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_GET_PAYOUT_PREFERENCE, user.mMemberId);
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);
        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseGetPayoutPreferenceResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void updatePayoutPreference(TmUser user, TmPayoutPreference payoutPreference) {
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_UPDATE_PAYOUT_PREFERENCE, user.mMemberId);
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);
        // The whole preference object becomes the PATCH body. With default Gson settings its null
        // fields are left out, so they are not sent to the server.
        String jsonStr = new Gson().toJson(payoutPreference);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.PATCH, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseUpdatePayoutPreference(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }


    @Override
    public void doAccountLink(TmUser user, String validationCode) {
        // Submits the validation code by POST to the account link path. requestAccountLinkEmail
        // sends a GET to the same path, and both replies are read by parseAccountLinkResult.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_ACCOUNT_LINK, user.mMemberId);
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        JSONObject jsonObj = null;
        try {
            // The body is a one-entry object, {"validation_code": code}, built from a map.
            Map<String, String> map = new HashMap<String, String>();
            map.put("validation_code", validationCode);
            jsonObj = new JSONObject(map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.POST, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseAccountLinkResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getPostingGuideLineItems(TmUser user, String eventId, String section, boolean isRecentlySold) {
        String baseUrl = mServiceParams.apiUrl;
        // eventId is inserted without URL encoding, section is URL-encoded, and a null section
        // becomes the literal text "null". isRecentlySold selects the path, for example
        // /posting/priceguide/recent?event_id=E1&section=101.
        String subUrl = String.format("%s?event_id=%s&section=%s",
                isRecentlySold ? PATH_PRICING_GUIDE_RECENT
                               : PATH_PRICING_GUIDE_ACTIVE,
                eventId,
                encodeQueryValue(section));
        String serviceUrl = baseUrl + subUrl;

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        // Both price guide variants are uncached GETs, and both replies are read by
        // parsePostingGuideLineItemsResult.
        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parsePostingGuideLineItemsResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void doPostTickets(TmUser user, TmPostingBase postingData) {
        // A posting_id above zero means the posting already exists, so the verb becomes PUT and
        // the id is appended: posting 17 for member 42 goes to PUT "/member/42/posting/17". Zero
        // or a negative id creates a new posting with a POST to "/member/42/posting".
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_POST_TICKETS_FOR_SALE, user.mMemberId);
        int httpVerb = Request.Method.POST;
        if (postingData.posting_id > 0) {
            httpVerb = Request.Method.PUT;
            serviceUrl += "/" + Integer.toString(postingData.posting_id);
            // Setting sections to null drops that field from the PUT body, since the default Gson
            // omits nulls. The change stays on the caller's object after the call.
            postingData.sections = null;
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        String jsonStr = new Gson().toJson(postingData);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(httpVerb, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both the create and the update reply are read by the same
                            // parsePostTicketsResult.
                            parsePostTicketsResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the exact body that was sent is written to the debug log
                        // between two marker lines.
                        Log.d(TAG, "Posting FAILED BEGIN");
                        Log.d(TAG, jsonStr);
                        Log.d(TAG, "Posting FAILED END");
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void deletePosting(TmUser user, String postingId) {
        // Deletes one posting by member id and posting id. An empty success body is turned into
        // the placeholder object before parseDeletePosting sees it.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_POSTING_DELETE, user.mMemberId, postingId);
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.DELETE, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseDeletePosting(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getPosting(TmUser user, String postingId) {
        // GET for a single posting. Unlike getMember and getEvent, it is not cached.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_POSTING_GET, user.mMemberId, postingId);
        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseGetPostingResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getMember(TmUser user) {
        // Cached GET for the member record, read by parseGetMemberResult.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_GET_MEMBER, user.mMemberId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseGetMemberResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                })
                );
        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getTermsOfUse(String sessionId) {
        // Needs only a session id rather than a full user, and that id is sent as the header.
        String serviceUrl = mServiceParams.apiUrl + PATH_GET_TERMS_OF_USE;

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", sessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseGetTermsOfUseResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                })
                );
        mVolley.addToRequestQueue(req);
    }

    @Override
    public void setTermsOfUseAgreed(TmUser user, String version) {
        // Records acceptance with a POST whose body names the accepted terms version, for example
        // {"type":"terms_of_use","value":"3"}.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_ACCEPT_TERMS_OF_USE, user.mMemberId);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","terms_of_use");
            // org.json removes a key when it is put with a null value, so a null version leaves
            // only "type" in the body.
            jsonObj.put("value", version);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.POST, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseSetTermsOfUseAgreedResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        Log.e(TAG, apiErrors.toString());
                        handleError(apiErrors);
                    }
                }), false
                );
        mVolley.addToRequestQueue(req);
    }

    @Override
    public void requestAccountLinkEmail(TmUser user) {
        // Same account link path as doAccountLink, but sent as a GET with no body.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_ACCOUNT_LINK, user.mMemberId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseAccountLinkResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void requestChangePassword(String sessionId, TmCreatePasswordInfo passwordInfo) {
        // The member comes from passwordInfo.member_id rather than from a user object, and the
        // request is a PUT.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_CHANGE_PASSWORD, passwordInfo.member_id);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("current", passwordInfo.current);
            // The new password travels under the key "new". As with any org.json put, a null value
            // leaves the key out of the body.
            jsonObj.put("new", passwordInfo.new_password);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map additionalHeaders = new HashMap();
        // The session header is added only for a non-empty session id, so a null or "" id sends
        // the request with the common headers alone.
        if (!TextUtils.isEmpty(sessionId)) {
            additionalHeaders.put("X-Session-Id", sessionId);
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.PUT, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseChangePasswordResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);

    }

    @Override
    public void updateProfile(String sessionId, TmEditProfileInfo epInfo) {
        // Only the email from epInfo.member is written, as a PATCH to the member path. No other
        // profile field goes into the body.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_EDIT_PROFILE, epInfo.member_id);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("email", epInfo.member.email);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", sessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.PATCH, serviceUrl, additionalHeaders, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // parse204Result reads the reply. An empty 204 body reaches it as the
                            // placeholder JSON produced by parseNetworkResponse.
                            parse204Result(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );

        mVolley.addToRequestQueue(req);

    }

    @Override
    public void getEvent(TmUser user, String eventId) {
        // Cached GET for one event in the member's inventory, read by parseEventResult.
        String serviceUrl = mServiceParams.apiUrl + String.format(PATH_GET_EVENT, user.mMemberId, eventId);

        Map additionalHeaders = new HashMap();
        additionalHeaders.put("X-Session-Id", user.mSessionId);

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseEventResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void loginUser(TmLoginInfo loginInfo) {

        // The login POST carries no X-Session-Id, because null extra headers give the common
        // headers alone. The body is the Gson form of loginInfo, and the reply goes to
        // parseLoginResult.
        String serviceUrl = mServiceParams.apiUrl + PATH_LOGIN;

        String jsonStr = new Gson().toJson(loginInfo);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.POST, serviceUrl, null, jsonObj, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseLoginResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }

                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                }), false
                );
        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getMergeTags(TmUser user) {
        String baseUrl = mServiceParams.apiUrl;
        // Called with no arguments, String.format returns the pattern unchanged, since it holds no
        // format specifiers. The empty extra header map means only the common headers are sent.
        String serviceUrl = baseUrl + String.format(PATH_GET_MERGE_TAGS);

        Map additionalHeaders = new HashMap();

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parseMergeTagsResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }

                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }

    @Override
    public void getPasswordPolicy(TmUser user) {
        String baseUrl = mServiceParams.apiUrl;
        // Works like getMergeTags: a cached GET with no session header, answered through
        // parsePasswordPolicyResult.
        String serviceUrl = baseUrl + String.format(PATH_GET_PASSWORD_POLICY);

        Map additionalHeaders = new HashMap();

        CustomJsonObjectRequest req =
                new CustomJsonObjectRequest(Request.Method.GET, serviceUrl, additionalHeaders, null, (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            parsePasswordPolicyResult(response.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            handleParseError(ex);
                        }
                    }
                }), (new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmApiErrorResponse apiErrors = VolleyErrorHelper.handleTmApiError(error, null);
                        handleError(apiErrors);
                    }
                })
                );

        mVolley.addToRequestQueue(req);
    }
}
