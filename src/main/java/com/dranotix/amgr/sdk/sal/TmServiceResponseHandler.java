/*
 * Turns the JSON replies of an asynchronous HTTP request into typed SDK result objects and hands
 * them back through an AtomicReference shared with the caller. The constructor fixes the reference
 * and a TmResultType, and that type picks the result class in both handleSuccess and
 * handleFailure. A success reply is parsed with Gson and marked successful. A failure reply is
 * logged, then wrapped in a result marked unsuccessful that carries the throwable text and, when a
 * JSON object body came back, an error type derived from its parsed fields. Exceptions raised
 * while building a result are caught and printed, and in that case the reference keeps its
 * previous value, because every case calls set only as its last step.
 */
package com.dranotix.amgr.sdk.sal;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmApiErrorUtils;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmEditProfileResult;
import com.dranotix.amgr.sdk.objects.TmErrorBase;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmGetPostingsResult;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResult;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResult;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuide;
import com.dranotix.amgr.sdk.objects.TmPostingResult;
import com.dranotix.amgr.sdk.objects.TmResultType;
import com.dranotix.amgr.sdk.objects.TmSellersGuideListedResult;
import com.dranotix.amgr.sdk.objects.TmSellersGuideSoldResult;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class TmServiceResponseHandler extends JsonHttpResponseHandler {

    /**
     * Log tag used by the Log.d calls in the failure callbacks, so every failure line is prefixed
     * with this class and mType.
     */
    private static final String TAG = MiscUtils.makeLogTag(TmServiceResponseHandler.class);

    /**
     * Reference owned by the caller that started the request. It is a raw type, so each case can
     * store whichever result class mType calls for, and the caller has to cast to the class that
     * matches the type it passed in.
     */
    private AtomicReference mResp;
    /**
     * Chooses the switch case in both handleSuccess and handleFailure, and is also printed in
     * every failure log line to show which request failed.
     */
    private TmResultType mType;

    /**
     * @param resp the result type object to which the result from the SAL should be set
     * @param type the result type that indicates what type is necessary to satisfy the request
     */
    public TmServiceResponseHandler(AtomicReference resp, TmResultType type) {
        // Both values are kept as given. The caller and this handler share the same
        // AtomicReference object, which is how the result gets back to the caller.
        mResp = resp;
        mType = type;
    }

    /**
     * Called for a successful reply whose body parsed as a JSON object. The status code and
     * headers are ignored, and any exception from Gson or the result classes is printed here
     * instead of reaching the HTTP library.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            handleSuccess(response, mResp, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure with a JSON object body. The body is logged and passed on, so the result class is
     * filled from the server's error fields and its errorType can be derived from them.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (errorResponse != null) {
            Log.d(TAG, mType + " - errorResponse.toString(): " + errorResponse.toString());
        }
        if (throwable != null) {
            Log.d(TAG, mType + " - throwable.toString(): " + throwable.toString());
        }

        try {
            handleFailure(throwable, errorResponse, mResp, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure whose body is a JSON array. The array is logged but not parsed: handleFailure
     * receives null, so it builds an empty result and leaves errorType unset.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (errorResponse != null) {
            Log.d(TAG, mType + " - errorResponse.toString(): " + errorResponse.toString());
        }
        if (throwable != null) {
            Log.d(TAG, mType + " - throwable.toString(): " + throwable.toString());
        }

        try {
            handleFailure(throwable, null, mResp, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure with a plain-text or unparseable body. responseString is neither logged nor parsed,
     * so only the throwable text ends up in the result.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable != null) {
            Log.d(TAG, mType + " - throwable.toString(): " + throwable.toString());
        }

        try {
            handleFailure(throwable, null, mResp, mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case parses the whole body with Gson, sets success to true and stores the object.
     * LOGIN, LOGOUT, the password cases, SWITCH_ACCOUNT, EDIT_PROFILE, GET_POSTING_POLICIES,
     * POST_TICKETS and GET_POSTINGS map the body straight onto the result class. GET_MEMBER,
     * GET_PAYOUT_PREFERENCE and both sellers-guide cases instead parse the body as an inner object
     * (TmMember, TmPayoutPreference, TmPostingPriceGuide) and wrap it in a new result. A type with
     * no case leaves the reference untouched.
     */
    private void handleSuccess(JSONObject response, AtomicReference resp, TmResultType type) throws Exception {
        switch (type) {
            case LOGIN:
                // response.toString() turns the org.json object back into a string, because Gson
                // reads text here rather than a JSONObject. Each case creates its own default Gson
                // instance.
                TmAuthResult authResult = new Gson().fromJson(response.toString(), TmAuthResult.class);
                // success is assigned after parsing, so it is true whatever the body held for that
                // field.
                authResult.success = true;
                resp.set(authResult);
                break;
            case LOGOUT:
                TmLogoutResult lResult = new Gson().fromJson(response.toString(), TmLogoutResult.class);
                lResult.success = true;
                resp.set(lResult);
                break;
            case GET_MEMBER:
                TmGetMemberResult gmResult = new TmGetMemberResult();
                // For this request the body is the member itself rather than a wrapper: for
                // example a body with member fields at the top level becomes gmResult.member, and
                // the rest of gmResult keeps its defaults.
                gmResult.member = new Gson().fromJson(response.toString(), TmMember.class);
                gmResult.success = true;
                resp.set(gmResult);
                break;
            case GET_TEMP_PASSWORD:
                TmTempPasswordResult tpResult = new Gson().fromJson(response.toString(), TmTempPasswordResult.class);
                tpResult.success = true;
                resp.set(tpResult);
                break;
            case CREATE_PASSWORD:
                TmCreatePasswordResult cpResult = new Gson().fromJson(response.toString(), TmCreatePasswordResult.class);
                cpResult.success = true;
                resp.set(cpResult);
                break;
            case SWITCH_ACCOUNT:
                TmSwitchAccountResult saResult = new Gson().fromJson(response.toString(), TmSwitchAccountResult.class);
                saResult.success = true;
                resp.set(saResult);
                break;
            case EDIT_PROFILE:
                TmEditProfileResult epResult = new Gson().fromJson(response.toString(), TmEditProfileResult.class);
                epResult.success = true;
                resp.set(epResult);
                break;
            case GET_POSTING_POLICIES:
                String responseStr = response.toString();
                TmPostingPolicyResult policyResult = new TmPostingPolicyResult();
                policyResult = new Gson().fromJson(responseStr, TmPostingPolicyResult.class);
                policyResult.success = true;
                resp.set(policyResult);
                break;
            case GET_PAYOUT_PREFERENCE:
                TmPayoutPreferenceResult prefResult = new TmPayoutPreferenceResult();
                prefResult.payout_preference = new Gson().fromJson(response.toString(), TmPayoutPreference.class);
                prefResult.success = true;
                resp.set(prefResult);
                break;
            case GET_SELLERS_GUIDE_LISTED:
                TmSellersGuideListedResult sglResult = new TmSellersGuideListedResult();
                sglResult.posting_price_guide = new Gson().fromJson(response.toString(), TmPostingPriceGuide.class);
                sglResult.success = true;
                resp.set(sglResult);
                break;
            case GET_SELLERS_GUIDE_SOLD:
                TmSellersGuideSoldResult sgsResult = new TmSellersGuideSoldResult();
                sgsResult.posting_price_guide = new Gson().fromJson(response.toString(), TmPostingPriceGuide.class);
                sgsResult.success = true;
                resp.set(sgsResult);
                break;
            case POST_TICKETS:
                TmPostingResult postingResult = new Gson().fromJson(response.toString(), TmPostingResult.class);
                postingResult.success = true;
                resp.set(postingResult);
                break;
            case GET_POSTINGS:
                // Unlike every other case, this one gets its Gson from TmBaseDataProvider.getGson
                // with two null arguments instead of new Gson(). The failure branch for
                // GET_POSTINGS goes back to a default Gson.
                Gson gson = TmBaseDataProvider.getGson(null, null);
                TmGetPostingsResult gpResult = gson.fromJson(response.toString(), TmGetPostingsResult.class);
                gpResult.success = true;
                resp.set(gpResult);
                break;
        }
    }

    /**
     * Uses the same shape for every type. With an error body, the body is parsed into that type's
     * result class and assignErrorValues is called with true. Without one, an empty instance is
     * created and called with false. For GET_MEMBER the error body is parsed into
     * TmGetMemberResult itself, not into TmMember as on success, so the error fields land on the
     * result object.
     */
    private void handleFailure(Throwable throwable, JSONObject errorResponse, AtomicReference resp, TmResultType type) throws Exception {
        switch (type) {
            case LOGIN:
                TmAuthResult authResult;
                if (errorResponse != null) {
                    // Parsing the error body into the normal result class lets the server's error
                    // fields sit beside the regular ones, where TmApiErrorUtils.getErrorType can
                    // read them.
                    authResult = new Gson().fromJson(errorResponse.toString(), TmAuthResult.class);
                    assignErrorValues(authResult, throwable, true);
                } else {
                    // No body to parse, so a fresh instance holds only what assignErrorValues
                    // sets.
                    authResult = new TmAuthResult();
                    assignErrorValues(authResult, throwable, false);
                }

                resp.set(authResult);
                break;
            case LOGOUT:
                TmLogoutResult lResult;
                if (errorResponse != null) {
                    lResult = new Gson().fromJson(errorResponse.toString(), TmLogoutResult.class);
                    assignErrorValues(lResult, throwable, true);
                } else {
                    lResult = new TmLogoutResult();
                    assignErrorValues(lResult, throwable, false);
                }

                resp.set(lResult);
                break;
            case GET_MEMBER:
                TmGetMemberResult gmResult;
                if (errorResponse != null) {
                    gmResult = new Gson().fromJson(errorResponse.toString(), TmGetMemberResult.class);
                    assignErrorValues(gmResult, throwable, true);
                } else {
                    gmResult = new TmGetMemberResult();
                    assignErrorValues(gmResult, throwable, false);
                }

                resp.set(gmResult);
                break;
            case GET_TEMP_PASSWORD:
                TmTempPasswordResult tpResult;
                if (errorResponse != null) {
                    tpResult = new Gson().fromJson(errorResponse.toString(), TmTempPasswordResult.class);
                    assignErrorValues(tpResult, throwable, true);
                } else {
                    tpResult = new TmTempPasswordResult();
                    assignErrorValues(tpResult, throwable, false);
                }

                resp.set(tpResult);
                break;
            case CREATE_PASSWORD:
                TmCreatePasswordResult cpResult;
                if (errorResponse != null) {
                    cpResult = new Gson().fromJson(errorResponse.toString(), TmCreatePasswordResult.class);
                    assignErrorValues(cpResult, throwable, true);
                } else {
                    cpResult = new TmCreatePasswordResult();
                    assignErrorValues(cpResult, throwable, false);
                }

                resp.set(cpResult);
                break;
            case SWITCH_ACCOUNT:
                TmSwitchAccountResult saResult;
                if (errorResponse != null) {
                    saResult = new Gson().fromJson(errorResponse.toString(), TmSwitchAccountResult.class);
                    assignErrorValues(saResult, throwable, true);
                } else {
                    saResult = new TmSwitchAccountResult();
                    assignErrorValues(saResult, throwable, false);
                }

                resp.set(saResult);
                break;
            case EDIT_PROFILE:
                TmEditProfileResult epResult;
                if (errorResponse != null) {
                    epResult = new Gson().fromJson(errorResponse.toString(), TmEditProfileResult.class);
                    assignErrorValues(epResult, throwable, true);
                } else {
                    epResult = new TmEditProfileResult();
                    assignErrorValues(epResult, throwable, false);
                }

                resp.set(epResult);
                break;
            case GET_POSTING_POLICIES:
                TmPostingPolicyResult policyResult;
                if (errorResponse != null) {
                    policyResult = new Gson().fromJson(errorResponse.toString(), TmPostingPolicyResult.class);
                    assignErrorValues(policyResult, throwable, true);
                } else {
                    policyResult = new TmPostingPolicyResult();
                    assignErrorValues(policyResult, throwable, false);
                }

                resp.set(policyResult);
                break;
            case GET_PAYOUT_PREFERENCE:
                TmPayoutPreferenceResult prefResult;
                if (errorResponse != null) {
                    prefResult = new Gson().fromJson(errorResponse.toString(), TmPayoutPreferenceResult.class);
                    assignErrorValues(prefResult, throwable, true);
                } else {
                    prefResult = new TmPayoutPreferenceResult();
                    assignErrorValues(prefResult, throwable, false);
                }

                resp.set(prefResult);
                break;
            case GET_SELLERS_GUIDE_LISTED:
                TmSellersGuideListedResult sglResult;
                if (errorResponse != null) {
                    sglResult = new Gson().fromJson(errorResponse.toString(), TmSellersGuideListedResult.class);
                    assignErrorValues(sglResult, throwable, true);
                } else {
                    sglResult = new TmSellersGuideListedResult();
                    assignErrorValues(sglResult, throwable, false);
                }

                resp.set(sglResult);
                break;
            case GET_SELLERS_GUIDE_SOLD:
                TmSellersGuideSoldResult sgsResult;
                if (errorResponse != null) {
                    sgsResult = new Gson().fromJson(errorResponse.toString(), TmSellersGuideSoldResult.class);
                    assignErrorValues(sgsResult, throwable, true);
                } else {
                    sgsResult = new TmSellersGuideSoldResult();
                    assignErrorValues(sgsResult, throwable, false);
                }

                resp.set(sgsResult);
                break;
            case POST_TICKETS:
                TmPostingResult postingResult;
                if (errorResponse != null) {
                    postingResult = new Gson().fromJson(errorResponse.toString(), TmPostingResult.class);
                    assignErrorValues(postingResult, throwable, true);
                } else {
                    postingResult = new TmPostingResult();
                    assignErrorValues(postingResult, throwable, false);
                }

                resp.set(postingResult);
                break;
            case GET_POSTINGS:
                TmGetPostingsResult gpResult;
                if (errorResponse != null) {
                    gpResult = new Gson().fromJson(errorResponse.toString(), TmGetPostingsResult.class);
                    assignErrorValues(gpResult, throwable, true);
                } else {
                    gpResult = new TmGetPostingsResult();
                    assignErrorValues(gpResult, throwable, false);
                }

                resp.set(gpResult);
                break;
        }
    }

    /**
     * Records the failure on any TmErrorBase result. The throwable must not be null:
     * throwable.toString() would then throw, the calling callback would print the exception, and
     * the reference would not be set.
     */
    private void assignErrorValues(TmErrorBase result, Throwable throwable, boolean errorTypeAvailable) {
        result.throwableDescription = throwable.toString();
        // Set explicitly, because a parsed error body could hold a success value that would
        // otherwise stand.
        result.success = false;
        if (errorTypeAvailable) {
            // The error type is derived from the fields just parsed from the body. When
            // errorTypeAvailable is false the result was freshly constructed with nothing to
            // inspect, so errorType keeps its default.
            result.errorType = TmApiErrorUtils.getErrorType(result);
        }
    }

    /**
     * Prints a parsed policy result to standard output, followed by the details of the event
     * linked to its first ticket. It expects at least one posting group, at least one ticket id in
     * that group, and a matching entry in TmPostingManager's ticket-to-event map. Otherwise get(0)
     * or the event field access throws.
     */
    private void printPolicyResult(TmPostingPolicyResult policyResult) {
        System.out.println("///////////////////////////\n" + "Parsed policyResult: \n" + policyResult + "\n");
        // Only the first group's first ticket id is used. That id is the key for the static map
        // returned by TmPostingManager.getTicketIdEventMap().
        String ticketId = policyResult.posting_group_policies.get(0).ticket_ids.get(0);
        TmEvent event = TmPostingManager.getTicketIdEventMap().get(ticketId);
        // Prints the event id, venue, name, and event_date's date, time and both override texts on
        // one line, then closes the block opened by the first print.
        System.out.println("Info for one associated single_event: " + event.event_id + "; " + event.venue + "; " + event.name + "; " + event.event_date.date + ", " + event.event_date.time + ", " + event.event_date.date_override_text + ", " + event.event_date.time_override_text + "\n///////////////////////////\n");
    }
}
