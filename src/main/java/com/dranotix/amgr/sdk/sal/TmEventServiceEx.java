/*
 * Gives callers one entry point for account, event, ticket, transfer, posting and profile
 * requests. Results come back asynchronously through an ISalDataListener instead of as return
 * values. The constructor reads the local-data switch and the service parameters from the global
 * config once. Each request method then applies a guard on the user, session or id list and hands
 * the call to a data provider built fresh for that call, either the local one or the real one. The
 * listener and CallerReference given at construction are handed unchanged to every provider it
 * creates.
 */
package com.dranotix.amgr.sdk.sal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmUser;

import java.util.ArrayList;
import java.util.List;

public class TmEventServiceEx<T> extends TmEventService {
    private static final String TAG = MiscUtils.makeLogTag(TmEventServiceEx.class);
    Context mContext;
    TmVolleyWrapper mVolley;
    /**
     * Callback target for results and errors. It and mCallerReference are fixed at construction
     * and passed to every provider this instance builds.
     */
    ISalDataListener<T> mListener = null;
    CallerReference mCallerReference = null;
    /**
     * Copied from the global config in the constructor, so a later config change does not switch
     * an existing instance between local and real data. When true it also turns off every blank-id
     * guard below.
     */
    protected boolean mUseLocalData = false;
    TmServiceParams mServiceParams;

    /**
     * Callback pair for one request outcome: onSalData receives the typed payload and onSalError
     * receives the parsed error. Both take a CallerReference as their first argument, so one
     * listener can tell several callers apart.
     */
    public interface ISalDataListener<T> {
        void onSalData(CallerReference callerReference, T data);
        void onSalError(CallerReference callerReference, TmApiErrorResponse errorResponse);
    }

    /**
     * Pairs a caller context with a free-form tag and stores both as given, in public fields with
     * no checks.
     */
    public static class CallerReference {
        public CallerReference(TmCallerContext callerContext, String tag) {
            mCallerContext = callerContext;
            mTag = tag;
        }

        public TmCallerContext mCallerContext;
        public String mTag;
    }



    /**
     * The context and volley wrapper are only stored here and later passed to each provider.
     * getConfig() must return a non-null config, because both calls dereference it.
     */
    public TmEventServiceEx(Context context, TmVolleyWrapper volley,
                            ISalDataListener<T> listener, CallerReference callerRef) {
        mContext = context;
        mListener = listener;
        mVolley = volley;
        mCallerReference = callerRef;
        mUseLocalData = AmgrGlobal.getInstance().getConfig().getUseLocalData();
        mServiceParams = AmgrGlobal.getInstance().getConfig().getTmServiceParams();
    }

    /**
     * Builds a new provider on every call, so no provider instance is reused across requests. With
     * mUseLocalData set, answers come from bundled resources instead of the network.
     */
    private ITmDataProvider getDataProvider() {
        ITmDataProvider ret;

        if (mUseLocalData) {
            ret = new TmFakeDataProvider(mContext, mServiceParams, mVolley, mListener, mCallerReference);
        }
        else {
            ret = new TmRealDataProvider(mContext, mServiceParams, mVolley, mListener, mCallerReference);
        }
        return ret;
    }

    /**
     * This check only logs: in real mode an invalid user is reported, but the calling method still
     * sends the request. In local mode the && stops before user.isValid(), so a null user passes
     * here, whereas in real mode it throws NullPointerException.
     */
    private void checkUser(TmUser user, String errorMessage) {
        if (!mUseLocalData && !user.isValid()) {
            Log.d(TAG, errorMessage);
        }
    }

    public void getNextEventsEx(TmUser user) {
        checkUser(user, "GetNextEvents called with Blank SessionId/MemberId\"");
        getDataProvider().getNextEvents(user);
    }

    public void getEventTickets(TmUser user, List<String> idList) {
        checkUser(user, "getEventTickets called with Blank SessionId/MemberId");
        // Unlike the session guards, this empty-list check applies in both modes. An empty list
        // logs and returns with no request and no listener callback, and a null list throws from
        // size().
        if (idList.size() == 0) {
            Log.d(TAG, "getEventTickets called with No TicketIDs");
        }
        else {
            getDataProvider().getEventTickets(user, idList);
        }
    }

    public void getTicketRenderDataEx(TmUser user, ArrayList<String>ticketIds) {
        checkUser(user, "getTicketRenderDataEx called with Blank SessionId/MemberId");
        // Same rule as getEventTickets: an empty id list ends the call with no request and no
        // callback, in either mode.
        if (ticketIds.size() == 0) {
            Log.d(TAG, "getTicketRenderDataEx called with No TicketIDs");
        }
        else {
            getDataProvider().getTicketRenderData(user, ticketIds);
        }
    }

    public void getUpcomingEvents(TmUser user) {
        checkUser(user, "getUpcomingEvents called with Blank SessionId/MemberId");
        getDataProvider().getUpcomingEvents(user);
    }

    public void getPendingItems(TmUser user, TmPendingItemsType itemsType, String email) {
        checkUser(user, "getPendingItems called with Blank SessionId/MemberId");
        getDataProvider().getPendingItems(user, itemsType, email);
    }

    public void postTransfer(TmUser user, TmTransfer transferInfo) {
        checkUser(user, "postTransfer called with Blank SessionId/MemberId");
        getDataProvider().postTransfer(user, transferInfo);
    }

    public void getTransferPolicies(TmUser user, List<String> eventIds) {
        checkUser(user, "getTransferPolicy called with Blank SessionId/MemberId\"");
        getDataProvider().getTransferPolicies(user, eventIds);
    }

    public void deleteTransfer(TmUser user, String transferId) {
        checkUser(user, "deleteTransfer called with Blank SessionId/MemberId\"");
        getDataProvider().deleteTransfer(user, transferId);
    }

    public void acceptDeclineInvite(TmUser user, String transferId, TmAcceptDecline acceptDecline) {
        checkUser(user, "acceptDeclineInvite called with Blank SessionId/MemberId");
        getDataProvider().acceptDeclineInvite(user, transferId, acceptDecline);
    }


    public void getPostingPolicy(TmUser user, List<String> ticketIds) {
        checkUser(user, "getPostingPolicy called with Blank SessionId/MemberId");
        getDataProvider().getPostingPolicy(user, ticketIds);
    }

    public void updatePayoutPreference(TmUser user, TmPayoutPreference payoutPreference) {
        checkUser(user, "updatePayoutPreference called with Blank SessionId/MemberId");
        getDataProvider().updatePayoutPreference(user, payoutPreference);
    }

    public void getPayoutPreference(TmUser user) {
        checkUser(user, "getPayoutPreference called with Blank SessionId/MemberId");
        getDataProvider().getPayoutPreference(user);
    }

    public void doAccountLink(TmUser user, String validationCode) {
        checkUser(user, "doAccountLink called with Blank SessionId/MemberId\"");
        getDataProvider().doAccountLink(user, validationCode);
    }

    public void getPostingGuideLineItems(TmUser user, String eventId, String section, boolean soldDetails) {
        checkUser(user, "getPostingGuideLineItems called with Blank SessionId/MemberId\"");
        getDataProvider().getPostingGuideLineItems(user, eventId, section, soldDetails);
    }

    public void doPostTickets(TmUser user, TmPostingBase postingData) {
        checkUser(user, "doPostTickets called with Blank SessionId/MemberId\"");
        getDataProvider().doPostTickets(user, postingData);
    }

    public void deletePosting(TmUser user, String postingId) {
        checkUser(user, "deletePosting called with Blank SessionId/MemberId\"");
        getDataProvider().deletePosting(user, postingId);
    }

    public void getPosting(TmUser user, String postingId) {
        checkUser(user, "getPosting called with Blank SessionId/MemberId\"");
        getDataProvider().getPosting(user, postingId);
    }

    /**
     * In real mode, a blank session id means no request and no callback. In local mode the call is
     * always forwarded.
     */
    public void getMember(TmUser user) {
        // TextUtils.isEmpty is true for both null and "", so a null mSessionId is stopped as well.
        // A null user still throws here in real mode.
        if (!mUseLocalData && TextUtils.isEmpty(user.mSessionId)) {
            Log.d(TAG, "getMember called with Blank SessionId/MemberId");
        } else {
            getDataProvider().getMember(user);
        }
    }

    public void getTermsOfUse(String sessionId) {
        // Takes a bare session id rather than a TmUser and applies the same real-mode blank check
        // to it.
        if (!mUseLocalData && TextUtils.isEmpty(sessionId)) {
            Log.d(TAG, "getTermsOFUse called with Blank SessionId");
        }
        else {
            getDataProvider().getTermsOfUse(sessionId);
        }
    }

    public void setTermsOfUseAgreed(TmUser user, String version) {
        // Guards on mMemberId rather than mSessionId. A user with a member id but no session id is
        // still forwarded in real mode.
        if (!mUseLocalData && TextUtils.isEmpty(user.mMemberId)) {
            Log.d(TAG, "setTermsOfUseAgreed called with Blank SessionId/MemberId");
        }
        else {
            getDataProvider().setTermsOfUseAgreed(user, version);
        }
    }

    public void requestAccountLinkEmail(TmUser user) {
        checkUser(user, "requestAccountLinkEmail called with Blank SessionId/MemberId\"");
        getDataProvider().requestAccountLinkEmail(user);
    }

    /**
     * No guard in either mode: the session id and password info go straight to the provider.
     */
    public void requestChangePassword(String sessionId, TmCreatePasswordInfo createPassword) {
        getDataProvider().requestChangePassword(sessionId, createPassword);
    }

    public void updateProfile(String sessionId, TmEditProfileInfo epInfo) {
        if (!mUseLocalData && TextUtils.isEmpty(sessionId)) {
            Log.d(TAG, "updateProfile called with Blank SessionId/MemberId");
        }
        else {
            getDataProvider().updateProfile(sessionId, epInfo);
        }
    }

    public void getEvent(TmUser user, String eventId) {
        if (!mUseLocalData && TextUtils.isEmpty(user.mSessionId)) {
            Log.d(TAG, "getEvent called with Blank SessionId/MemberId");
        }
        else {
            getDataProvider().getEvent(user, eventId);
        }
    }

    /**
     * Forwarded without any guard, even in real mode, as are getMergeTags and getPasswordPolicy
     * below.
     */
    public void loginUser(TmLoginInfo loginInfo) {
        getDataProvider().loginUser(loginInfo);
    }

    public void getMergeTags(TmUser user) {
        getDataProvider().getMergeTags(user);
    }

    public void getPasswordPolicy(TmUser user) {
        getDataProvider().getPasswordPolicy(user);
    }

}
