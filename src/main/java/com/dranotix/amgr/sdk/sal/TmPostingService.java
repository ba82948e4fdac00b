/*
 * Sends posting-related requests: posting policies, payout preference, seller guide data, posting
 * tickets and the list of postings. Each request uses a TmWebClient set up per result type by
 * TmServiceRequestHelper. Every method follows one pattern: seed an AtomicReference with an empty
 * result and build the client and session headers. It then attaches query parameters or a body,
 * calls getEx or postEx with a TmServiceResponseHandler bound to that reference, and returns what
 * the reference holds.
 */
package com.dranotix.amgr.sdk.sal;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmServiceRequestHelper;
import com.dranotix.amgr.sdk.objects.TmGetPostingsInfo;
import com.dranotix.amgr.sdk.objects.TmGetPostingsResult;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResult;
import com.dranotix.amgr.sdk.objects.TmPostingInfo;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyInfo;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResult;
import com.dranotix.amgr.sdk.objects.TmPostingResult;
import com.dranotix.amgr.sdk.objects.TmResultType;
import com.dranotix.amgr.sdk.objects.TmSellersGuideListedInfo;
import com.dranotix.amgr.sdk.objects.TmSellersGuideListedResult;
import com.dranotix.amgr.sdk.objects.TmSellersGuideSoldInfo;
import com.dranotix.amgr.sdk.objects.TmSellersGuideSoldResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;

public class TmPostingService extends TmSalBase {
    /**
     * The listed and sold constants hold identical key names, so both seller guide requests send
     * event_id and section in the same form.
     */
    private static final String GET_SELLERS_GUIDE_LISTED_SECTION_KEY = "section";
    private static final String GET_SELLERS_GUIDE_SOLD_SECTION_KEY = "section";
    private static final String GET_SELLERS_GUIDE_LISTED_EVENT_ID_KEY = "event_id";
    private static final String GET_SELLERS_GUIDE_SOLD_EVENT_ID_KEY = "event_id";
    private static final String POSTING_POLICY_TICKET_ID_KEY = "ticket_id[]";
    private static final String TAG = MiscUtils.makeLogTag(TmPostingService.class);

    /**
     * Builds the web client and the session headers for every request below.
     */
    private final TmServiceRequestHelper mHelper;

    public TmPostingService() {
        mHelper = TmServiceRequestHelper.getInstance();
    }

    public TmPostingPolicyResult getPostingPolicies(TmPostingPolicyInfo info, String sessionId) {

        // The result is read from resp right after getEx returns. If the handler has not stored a
        // result by then, the caller gets the empty TmPostingPolicyResult seeded here.
        final AtomicReference<TmPostingPolicyResult> resp = new AtomicReference<TmPostingPolicyResult>();
        resp.set(new TmPostingPolicyResult());
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_POSTING_POLICIES, "");
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);

        RequestParams params = new RequestParams();
        // Each ticket id is added under the same ticket_id[] key, so ids ["a", "b"] give two
        // ticket_id[] parameters. An empty list sends none, and a null ticketIds throws before any
        // request is made.
        for (String ticketId: info.ticketIds) {
            params.add(POSTING_POLICY_TICKET_ID_KEY, ticketId);
        }
        client.getEx(params, additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.GET_POSTING_POLICIES));
        return resp.get();
    }

    public TmPayoutPreferenceResult getPayoutPreference(TmPayoutPreferenceInfo info, String sessionId) {

        final AtomicReference<TmPayoutPreferenceResult> resp = new AtomicReference<TmPayoutPreferenceResult>();
        resp.set(new TmPayoutPreferenceResult());
        // The member id goes to initializeClient here and in the other member-scoped calls. No
        // query parameters are sent.
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_PAYOUT_PREFERENCE, info.member_id);
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);
        client.getEx(additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.GET_PAYOUT_PREFERENCE));
        return resp.get();
    }

    public TmSellersGuideListedResult getSellersGuideListedData(TmSellersGuideListedInfo info, String sessionId) {

        final AtomicReference<TmSellersGuideListedResult> resp = new AtomicReference<TmSellersGuideListedResult>();
        resp.set(new TmSellersGuideListedResult());
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_SELLERS_GUIDE_LISTED, null);
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);

        RequestParams params = new RequestParams();
        params.add(GET_SELLERS_GUIDE_LISTED_EVENT_ID_KEY, info.event_id);
        params.add(GET_SELLERS_GUIDE_LISTED_SECTION_KEY, info.section);
        client.getEx(params, additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.GET_SELLERS_GUIDE_LISTED));
        return resp.get();
    }

    public TmSellersGuideSoldResult getSellersGuideSoldData(TmSellersGuideSoldInfo info, String sessionId) {

        final AtomicReference<TmSellersGuideSoldResult> resp = new AtomicReference<TmSellersGuideSoldResult>();
        resp.set(new TmSellersGuideSoldResult());
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_SELLERS_GUIDE_SOLD, null);
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);

        RequestParams params = new RequestParams();
        params.add(GET_SELLERS_GUIDE_SOLD_EVENT_ID_KEY, info.event_id);
        params.add(GET_SELLERS_GUIDE_SOLD_SECTION_KEY, info.section);
        client.getEx(params, additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.GET_SELLERS_GUIDE_SOLD));
        return resp.get();
    }

    public TmPostingResult postTickets(TmPostingInfo info, String sessionId) {

        final AtomicReference<TmPostingResult> resp = new AtomicReference<TmPostingResult>();
        resp.set(new TmPostingResult());
        // The member id scopes the client, and the body built below is sent by postEx rather than
        // as query parameters.
        TmWebClient client = mHelper.initializeClient(TmResultType.POST_TICKETS, info.member_id);
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);

        String payoutMethodJson = new Gson().toJson(info.payout_method);
        String postingInfoJson = new Gson().toJson(info.posting_groups);
        StringBuilder popPayoutAndPostingGroup = new StringBuilder();
        popPayoutAndPostingGroup.append(payoutMethodJson).append(postingInfoJson);
        String postingData = popPayoutAndPostingGroup.toString();
        Log.d(TAG, "Calling postTickets for member_id: " + info.member_id);
        client.postEx(postingData, additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.POST_TICKETS));
        return resp.get();
    }

    /**
     * Same shape as getPayoutPreference: no parameters, with the member id chosen at client setup.
     */
    public TmGetPostingsResult getPostings(TmGetPostingsInfo info, String sessionId) {

        final AtomicReference<TmGetPostingsResult> resp = new AtomicReference<TmGetPostingsResult>();
        resp.set(new TmGetPostingsResult());
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_POSTINGS, info.member_id);
        List<BasicNameValuePair> additionalHeaders = mHelper.initializeHeaders(sessionId);
        client.getEx(additionalHeaders, new TmServiceResponseHandler(resp, TmResultType.GET_POSTINGS));
        return resp.get();
    }
}
