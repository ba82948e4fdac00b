package com.dranotix.amgr.sdk.sal;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmServiceRequestHelper;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileResult;
import com.dranotix.amgr.sdk.objects.TmGetMemberInfo;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmResultType;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;

/**
 * Every call follows the same steps: preset an empty result, build a client for the result type,
 * add headers or a body, send, then return whatever the reference holds.
 */
public class TmAccountService extends TmSalBase {

    private static final String TAG = MiscUtils.makeLogTag(TmAccountService.class);
    private final TmServiceRequestHelper mHelper = TmServiceRequestHelper
            .getInstance();

    /**
     * Authenticate a user with the web service
     *
     * @return An instance of TmAuthResult that represents the
     *         result of the web service call
     */
    
    public TmAuthResult loginUser(final TmLoginInfo info) {
        // Preset so resp.get() has an instance to return even if the handler stores nothing.
        AtomicReference<TmAuthResult> resp = new AtomicReference<TmAuthResult>();

        TmAuthResult initialResp = new TmAuthResult();
        resp.set(initialResp);

        TmWebClient client = mHelper
                .initializeClient(TmResultType.LOGIN, null);
        // Add POST parameters
        String jsonParams = new Gson().toJson(info);

        // The login body is the whole info object as JSON. No session headers are sent, because no
        // session exists yet.
        client.postEx(jsonParams, new TmServiceResponseHandler(resp,
                TmResultType.LOGIN));
        return resp.get();
    }

    /**
     * Invalidate the server's session for the specified session.
     *
     * @param sessionid
     * @return An instance of TmLogoutResult that represents the
     *         result of the web service call
     */
    public TmLogoutResult logoutUser(final String sessionid) {
        AtomicReference<TmLogoutResult> resp = new AtomicReference<TmLogoutResult>();

        TmLogoutResult initialResp = new TmLogoutResult();
        resp.set(initialResp);

        TmWebClient client = mHelper.initializeClient(TmResultType.LOGOUT,
                null);
        // Add DELETE headers
        List<BasicNameValuePair> additionalHeaders = mHelper
                .initializeHeaders(sessionid);

        // There is no body. The session id travels only in the headers built from it.
        client.deleteEx(null, additionalHeaders, new TmServiceResponseHandler(
                resp, TmResultType.LOGOUT));
        return resp.get();
    }

    /**
     * Returns the member identified by member_id.
     *
     * @param info
     * @param sessionid
     * @return An instance of TmGetMemberResult that represents the
     *         result of the web service call
     */
    public TmGetMemberResult getMember(final TmGetMemberInfo info,
                                       final String sessionid) {
        AtomicReference<TmGetMemberResult> resp = new AtomicReference<TmGetMemberResult>();

        TmGetMemberResult initialResp = new TmGetMemberResult();
        resp.set(initialResp);

        // info.member_id selects which member is fetched, so info must be non-null.
        TmWebClient client = mHelper.initializeClient(TmResultType.GET_MEMBER,
                info.member_id);
        // Add GET headers
        List<BasicNameValuePair> additionalHeaders = mHelper
                .initializeHeaders(sessionid);

        // A GET with session headers and no body.
        client.getEx(additionalHeaders, new TmServiceResponseHandler(
                resp, TmResultType.GET_MEMBER));
        return resp.get();
    }

    /**
     * Requests a temporary password for the specified user name.
     *
     * @param info
     * @return An instance of TmTempPasswordResult that represents the
     *         result of the web service call
     */
    public TmTempPasswordResult getTempPassword(final TmTempPasswordInfo info) {
        AtomicReference<TmTempPasswordResult> resp = new AtomicReference<TmTempPasswordResult>();

        TmTempPasswordResult initialResp = new TmTempPasswordResult();
        resp.set(initialResp);

        TmWebClient client = mHelper.initializeClient(
                TmResultType.GET_TEMP_PASSWORD, null);
        // Add request parameters
        RequestParams params = new RequestParams();
        // Only the username is sent, as a request parameter. No session headers are added.
        params.put("username", info.username);

        client.deleteEx(null, params, new TmServiceResponseHandler(
                resp, TmResultType.GET_TEMP_PASSWORD));
        return resp.get();
    }

    /**
     * Creates a new password for the member identified by member_id.
     *
     * @param info
     * @param sessionid
     * @return An instance of TmCreatePasswordResult that represents the
     *         result of the web service call
     */
    public TmCreatePasswordResult createPassword(
            final TmCreatePasswordInfo info, final String sessionid) {
        AtomicReference<TmCreatePasswordResult> resp = new AtomicReference<TmCreatePasswordResult>();

        TmCreatePasswordResult initialResp = new TmCreatePasswordResult();
        resp.set(initialResp);

        // info.member_id names the member whose password is set. The same info is also sent as the
        // JSON body.
        TmWebClient client = mHelper.initializeClient(
                TmResultType.CREATE_PASSWORD, info.member_id);
        // Add PUT headers
        List<BasicNameValuePair> additionalHeaders = mHelper
                .initializeHeaders(sessionid);
        String jsonParams = new Gson().toJson(info);

        client.putEx(jsonParams, additionalHeaders, new TmServiceResponseHandler(
                resp, TmResultType.CREATE_PASSWORD));
        return resp.get();
    }

    /**
     * Switches the member's account.
     *
     * @param info
     * @param sessionid
     * @return An instance of TmSwitchAccountResult that represents the
     *         result of the web service call
     */
    public TmSwitchAccountResult switchAccount(final TmSwitchAccountInfo info,
                                               final String sessionid) {
        AtomicReference<TmSwitchAccountResult> resp = new AtomicReference<TmSwitchAccountResult>();

        TmSwitchAccountResult initialResp = new TmSwitchAccountResult();
        resp.set(initialResp);

        // Passes no member id, unlike createPassword and editProfile. The target comes only from
        // the body and the session.
        TmWebClient client = mHelper.initializeClient(
                TmResultType.SWITCH_ACCOUNT, null);
        // Add PUT headers
        List<BasicNameValuePair> additionalHeaders = mHelper
                .initializeHeaders(sessionid);
        String jsonParams = new Gson().toJson(info);

        client.putEx(jsonParams, additionalHeaders, new TmServiceResponseHandler(
                resp, TmResultType.SWITCH_ACCOUNT));
        return resp.get();
    }

    /**
     * Edits or updates the supplied profile information for a member that is
     * identified by member_id.
     *
     * @param info
     * @param sessionid
     * @return An instance of TmEditProfileResult that represents the
     *         result of the web service call
     */
    public TmEditProfileResult editProfile(final TmEditProfileInfo info,
                                           final String sessionid) {
        AtomicReference<TmEditProfileResult> resp = new AtomicReference<TmEditProfileResult>();

        TmEditProfileResult initialResp = new TmEditProfileResult();
        resp.set(initialResp);

        // info.member_id names the member being edited, and the whole info is also sent as the
        // JSON body.
        TmWebClient client = mHelper.initializeClient(
                TmResultType.EDIT_PROFILE, info.member_id);
        // Add PUT headers
        List<BasicNameValuePair> additionalHeaders = mHelper
                .initializeHeaders(sessionid);
        String jsonParams = new Gson().toJson(info);

        client.putEx(jsonParams, additionalHeaders, new TmServiceResponseHandler(
                resp, TmResultType.EDIT_PROFILE));
        return resp.get();
    }
}
