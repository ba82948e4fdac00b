/*
 * Shows the signed-in member's account navigator: a greeting, the current account name, the SDK
 * version and an expandable list driven by TmAccountNavigatorAdapter. The member comes from
 * TmAccountManager's cache or, if there is none, from TmEventManagerEx.getMember, whose result
 * reaches handleSuccess through onTmSalSuccess. The adapter calls back here to log out, switch
 * accounts or show a delay. A successful switch fetches the member again with mAfterSwitchAccount
 * set, so handleSuccess calls goHome instead of redrawing. TmApiErrorHelper maps each error code
 * to one notifier view and a message.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenritor.android.core.ExperienceSDK;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmAccountNavigatorAdapter;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.dialog.TmGenericHtmlViewDialog;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmApiErrorHelper;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmGetMemberInfo;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmMemberRelatedAccount;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's three callback interfaces and the BackgroundTask result listener, so
 * this fragment handles every response the navigator list and member task report back.
 */
public class TmAccountNavigationFragment extends TmBaseFragment implements TmAccountNavigatorAdapter.OnLogoutResponseListener,
        TmAccountNavigatorAdapter.OnSwitchAccountResponseListener,
        TmAccountNavigatorAdapter.OnDelayListener,
        BackgroundTask.OnReceivedBackgroundResultListener{


    /**
     * Built in setupHelpers during bindWidgets and null before then, so error display only works
     * after the widgets are bound.
     */
    private TmApiErrorHelper mApiErrorHelper;
    private TextView     mTxtErrorNotifier;
    private TextView     mTxtUserName;
    private TextView     mTxtCurrentAccount;
    private TextView     mTxtSdkVersion;
    private ExpandableListView mElvAccountNavigator;
    /**
     * The invalid-credentials, resources-not-found and general-account messages all load the same
     * string resource in getHandles; only the terms-of-use and logout messages differ.
     */
    private String mStrInvalidCredentials;
    private String mStrTermsOfUse;
    private String mStrResourcesNotFound;
    private String mStrGeneralAccountError;
    private String mStrGeneralLogoutError;
    private OnLogoutListener mLogoutListener;
    private TmAccountNavigatorAdapter mNavigatorAdapter;
    /**
     * Written by getMemberInfo and read and cleared by handleSuccess or handleFailure; it carries
     * the mode across the asynchronous member request, because the result arrives in a later
     * callback.
     */
    private boolean mAfterSwitchAccount;
    /**
     * Wraps TmAccountManager.ensureGetMember as a BackgroundTask whose result is a
     * TmGetMemberResult; results of this kind are handled in onReceivedBackgroundResult.
     */
    private static class GetMemberTask extends BackgroundTask<TmGetMemberInfo, TmGetMemberResult> {

        public GetMemberTask() {
            // Hands the result class to the base task so it can type its result.
            super(TmGetMemberResult.class);
        }

        @Override
        protected TmGetMemberResult doBackgroundTask(TmGetMemberInfo info) {
            return TmAccountManager.ensureGetMember(info);
        }
    }

    /**
     * The host activity implements this; onAttach picks it up and logout reports through it.
     */
    public interface OnLogoutListener {

        void onLogoutSuccess();
        void onLogoutFailure();

    }

    public static TmAccountNavigationFragment newInstance() {

        TmAccountNavigationFragment fragment = new TmAccountNavigationFragment();

        return fragment;

    }

    /**
     * The log tag is set per instance because TAG is a base-class field.
     */
    public TmAccountNavigationFragment() {
        TAG = MiscUtils.makeLogTag(TmAccountNavigationFragment.class);
    }

    @Override
    int getLayout() {
        return R.layout.tm_account_navigation;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Activities that don't implement the listener leave mLogoutListener null; logout then
        // skips the host notification but still clears local state.
        if (activity instanceof OnLogoutListener) {
            mLogoutListener = (OnLogoutListener) activity;
        }

    }

    @Override
    void bindWidgets(View rootView) {

        mRootView = rootView;
        // getHandles must run before setupHelpers, because the helper's maps capture the TextView
        // and strings that getHandles loads.
        getHandles(rootView);
        setupHelpers();

        // With a cached member the navigator is drawn at once; otherwise drawing waits for
        // beginDataLoading and the fetched result. member_related_accounts is read without a null
        // check.
        TmMember member = TmAccountManager.getMember();
        if (member != null) {
            reshowNavigator(member.member_related_accounts.length);
        }

    }

    private void getHandles(View rootView) {

        mStrInvalidCredentials = getResources().getString(R.string.tm_error_general_no_account_info);
        mStrTermsOfUse = getResources().getString(R.string.tm_error_terms_of_use);
        mStrResourcesNotFound  = getResources().getString(R.string.tm_error_general_no_account_info);
        mStrGeneralAccountError = getResources().getString(R.string.tm_error_general_no_account_info);
        mStrGeneralLogoutError = getResources().getString(R.string.tm_error_general_logout_failed);

        mTxtErrorNotifier = (TextView) rootView.findViewById(R.id.txt_error_notification);
        mTxtUserName = (TextView) rootView.findViewById(R.id.txt_user_name);
        mTxtCurrentAccount = (TextView) rootView.findViewById(R.id.txt_current_account);
        mTxtSdkVersion = (TextView) rootView.findViewById(R.id.txt_build_version);
        mElvAccountNavigator = (ExpandableListView) rootView.findViewById(R.id.elv_account_navigator);

        // Passing null removes the default expand and collapse indicators from groups and
        // children.
        mElvAccountNavigator.setGroupIndicator(null);
        mElvAccountNavigator.setChildIndicator(null);

        // The white colour resource is loaded as a Drawable and used for both group and child
        // dividers.
        mElvAccountNavigator.setChildDivider(getResources().getDrawable(R.color.tm_white));
        mElvAccountNavigator.setDivider(getResources().getDrawable(R.color.tm_white));

    }

    private void setupHelpers() {

        // Every error code shows in the same TextView; only the message text differs per code.
        Map<TmErrorCode, TextView> notifiers = new HashMap<>();
        notifiers.put(TmErrorCode.InvalidCredentials, mTxtErrorNotifier);
        notifiers.put(TmErrorCode.TermsOfUse, mTxtErrorNotifier);
        notifiers.put(TmErrorCode.ResourcesNotFound, mTxtErrorNotifier);
        notifiers.put(TmErrorCode.Logout, mTxtErrorNotifier);
        notifiers.put(TmErrorCode.General, mTxtErrorNotifier);

        Map<TmErrorCode, String> notices = new HashMap<>();
        notices.put(TmErrorCode.InvalidCredentials, mStrInvalidCredentials);
        notices.put(TmErrorCode.TermsOfUse, mStrTermsOfUse);
        notices.put(TmErrorCode.ResourcesNotFound, mStrResourcesNotFound);
        notices.put(TmErrorCode.Logout, mStrGeneralLogoutError);
        notices.put(TmErrorCode.General, mStrGeneralAccountError);

        mApiErrorHelper = new TmApiErrorHelper(mTmContext, notifiers, notices, null);

    }

    /**
     * Draws in the same order as showNavigator, so the adapter is attached last, after the text
     * fields are filled.
     */
    private void reshowNavigator(int numberOfRelatedAccounts) {

        displayGreeting();
        displayCurrentAccount();
        setValues();
        attachAdapter(numberOfRelatedAccounts);

    }

    private void displayGreeting() {

        TmMember member = TmAccountManager.getMember();
        String genericGreeting = getResources().getString(R.string.tm_account_navigation_generic_greeting);

        // A null name falls back to the generic greeting. Empty but non-null names go to
        // buildUserGreeting, which returns "" when both are empty and leaves the label blank.
        if ((member == null) || (member.last_name == null) || (member.first_name == null)) {
            mTxtUserName.setText(genericGreeting);
        } else {
            String userGreeting = buildUserGreeting(member, genericGreeting);
            mTxtUserName.setText(userGreeting);
        }

    }
    /**
     * Capitalises only the first letter of each name and keeps the rest as given. With greeting
     * "Hello", first "jane" and last "doe" the result is "Hello as Jane Doe". With only the first
     * name it is "Hello as Jane " with a trailing space.
     */
    private String buildUserGreeting(TmMember member, String userGreeting) {

        String greeting;

        if (TextUtils.isEmpty(member.first_name) && TextUtils.isEmpty(member.last_name)) {
            greeting = "";
        } else {
            StringBuilder sb = new StringBuilder(userGreeting).append(" as ");
            if (!TextUtils.isEmpty(member.first_name)) {
                sb.append(member.first_name.toUpperCase().charAt(0)).append(member.first_name.substring(1)).append(" ");
            }
            if (!TextUtils.isEmpty(member.last_name)) {
                sb.append(member.last_name.toUpperCase().charAt(0)).append(member.last_name.substring(1));
            }
            greeting = sb.toString();
        }

        return greeting;

    }

    private void displayCurrentAccount() {

        // Shows the name of the first account flagged is_current. If none is flagged the text
        // keeps its old value, and an empty array clears it. A null member leaves the text
        // untouched.
        if (TmAccountManager.getMember() != null) {
            TmMemberRelatedAccount[] userAccounts = TmAccountManager.getMember().member_related_accounts;
            if (userAccounts.length > 0) {
                for (int i = 0; i < userAccounts.length; i++) {
                    if (userAccounts[i].is_current) {
                        mTxtCurrentAccount.setText(userAccounts[i].name);
                        return;
                    }
                }
            } else {
                mTxtCurrentAccount.setText("");
            }
        }

    }

    private void setValues() {

        // Repeats the indicator clearing from getHandles, so it also runs on every redraw.
        mElvAccountNavigator.setGroupIndicator(null);
        mElvAccountNavigator.setChildIndicator(null);

        setVersionText();

    }

    private void setVersionText() {

        // The version format string receives two values, AmgrGlobal's version string and
        // ExperienceSDK's SDK version.
        mTxtSdkVersion.setText(getString(R.string.tm_sdk_version, AmgrGlobal.getVersionString(), ExperienceSDK.getSdkVersion()));

    }

    private void attachAdapter(int numberOfRelatedAccounts) {

        // The member is dereferenced without a null check, so TmAccountManager must already hold a
        // member; bindWidgets checks this, and onReceivedGetMemberResult stores the member before
        // drawing.
        TmMember member = TmAccountManager.getMember();
        // Multi-account access is turned on only when more than one related account exists.
        boolean multiArchticsAccessible = areMultiArchticsAccessible(numberOfRelatedAccounts);
        boolean passwordChangeAllowed = member.can_edit_password;
        mNavigatorAdapter = new TmAccountNavigatorAdapter(
                this,
                multiArchticsAccessible,
                passwordChangeAllowed,
                member.can_edit,
                member,
                TmAccountManager.getMemberId());
        mElvAccountNavigator.setAdapter(mNavigatorAdapter);

    }

    @Override
    public void onLogoutSuccessResponse() {

        // The host is told of the logout before the caches, the boss listener and the account
        // manager are cleared.
        if (mLogoutListener != null) {
            mLogoutListener.onLogoutSuccess();
        }
        TmVolleyWrapper.getInstance(AmgrGlobal.getInstance().getApplicationContext()).clearCache();
        // Drops the cached Logoff call in TmEventManagerEx along with the Volley cache.
        TmEventManagerEx.clearCache(TmApiCall.Logoff);
        TmLocal.getBossListener().onLogout();
        // Passes false to TmAccountManager.logout.
        TmAccountManager.logout(false);

    }

    @Override
    public void onLogoutFailureResponse() {

        // A failed logout is treated the same as a success, so local session state is cleared and
        // the host is told of success either way.
        onLogoutSuccessResponse();

    }
    private void showLogoutError() {
        // Posted to the UI thread because the error helper updates a TextView.
        mTmContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mApiErrorHelper.assertError(true, TmErrorCode.Logout);
            }
        });
    }

    @Override
    public void onStartSwitchAccountRequest() {

        showPleaseWait(getResources().getString(R.string.tm_account_navigation_getting_data));
        // Disabling the list while the switch request runs blocks further taps on the navigator.
        mElvAccountNavigator.setEnabled(false);

    }

    @Override
    public void onSwitchAccountSuccessResponse() {

        hidePleaseWait();
        mElvAccountNavigator.setEnabled(true);

        // Passing true makes getMemberInfo skip its cached-member shortcut and fetch the member
        // again for the new account.
        boolean afterSwitchAccount = true;

        TmEventManagerEx.clearCache(TmApiCall.Logoff);

        getMemberInfo(afterSwitchAccount);

    }
    @Override
    public void onSwitchAccountFailureResponse(TmSwitchAccountResult result) {

        final TmErrorCode errorType = result.errorType;

        hidePleaseWait();
        // The list is enabled again before the error shows, so the user can retry at once.
        mElvAccountNavigator.setEnabled(true);
        showSwitchAccountError(errorType);

    }
    private void showSwitchAccountError(TmErrorCode errorType) {

        final TmErrorCode finalType = errorType;

        mTmContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // Only ResourcesNotFound keeps its own message; every other switch error shows as
                // General.
                if (finalType == TmErrorCode.ResourcesNotFound) {
                    mApiErrorHelper.assertError(true, TmErrorCode.ResourcesNotFound);
                } else {
                    mApiErrorHelper.assertError(true, TmErrorCode.General);
                }

            }
        });

    }
    @Override
    public void onStartDelay() {

        // An empty message gives the wait indicator without text.
        showPleaseWait("");
        mElvAccountNavigator.setEnabled(false);

    }

    @Override
    public void onEndDelay() {

        hidePleaseWait();
        mElvAccountNavigator.setEnabled(true);

    }

    @Override
    protected void beginDataLoading() {
        // Fetches only when no member is cached; with a cached member, bindWidgets has already
        // drawn the navigator.
        startGetMemberRequest();

    }
    private void startGetMemberRequest() {

        TmMember member = TmAccountManager.getMember();
        if (member == null) {
            showPleaseWait(getResources().getString(R.string.tm_account_navigation_getting_data));
            boolean afterSwitchAccount = false;
            getMemberInfo(afterSwitchAccount);
        }


    }

    /**
     * With a cached member and no prior switch, a success result is built from the cache and
     * passed straight to handleSuccess. Otherwise the current session and member ids go to a
     * GetMember request whose result comes back through onTmSalSuccess.
     */
    private void getMemberInfo(boolean afterSwitchAccount) {

        if (afterSwitchAccount) {
            mAfterSwitchAccount = true;
        } else {
            mAfterSwitchAccount = false;
        }

        // if user already fetched everything, don't do it again
        TmMember member = TmAccountManager.getMember();
        if ((member != null) && (mAfterSwitchAccount == false)) {
            TmGetMemberResult result = new TmGetMemberResult();
            result.success = true;
            result.member = member;
            handleSuccess(result);
            return;
        }

        showPleaseWait("");
        String sessionId = TmAccountManager.getSessionId();
        String memberId = TmAccountManager.getMemberId();
        // The generic SAL listener routes the response to onTmSalSuccess; the apiCall tag marks
        // the request as GetMember.
        TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);
        callerContext.apiCall = TmApiCall.GetMember;

        new TmEventManagerEx(this).getMember(callerContext, sessionId, memberId);

    }
    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {

        // The cast assumes the only SAL request this fragment starts is GetMember.
        TmGetMemberResult getMemberData = (TmGetMemberResult) data;
        onReceivedGetMemberResult(getMemberData);

    }

    private void onReceivedGetMemberResult(TmGetMemberResult data) {

        hidePleaseWait();

        TmMember member = data.member;
        // The member is stored before handleSuccess, because attachAdapter reads it from
        // TmAccountManager and not from the result.
        TmAccountManager.setMember(member);
        handleSuccess(data);

    }

    // <--- GetMemberTask listener
    @Override
    public void onReceivedBackgroundResult(TmResultBase result) {

        hidePleaseWait();
        // Results of any other type only hide the wait indicator.
        if (result instanceof TmGetMemberResult) {
            TmGetMemberResult gmResult = (TmGetMemberResult) result;
            if (gmResult.success) {
                handleSuccess(gmResult);
            } else {
                handleFailure(gmResult);
            }
        }

    }
    // GetMemberTask listener --->

    private void handleSuccess(TmGetMemberResult gmResult) {

        int numberOfRelatedAccounts;

        // After a switch the flag is cleared and goHome is called with "next", with no redraw.
        // Otherwise the navigator is rebuilt from the result's member.
        if (mAfterSwitchAccount == true) {

            mAfterSwitchAccount = false;
            launchNextEventsFragment();

        } else {

            // The count sets multi-account access: 2 related accounts enable it, while 0 or 1 do
            // not.
            numberOfRelatedAccounts = gmResult.member.member_related_accounts.length;
            showNavigator(numberOfRelatedAccounts);

        }

    }

    private void showNavigator(int numberOfRelatedAccounts) {

        displayGreeting();
        displayCurrentAccount();
        setValues();
        attachAdapter(numberOfRelatedAccounts);

    }

    private void launchNextEventsFragment() {

        goHome("next");

    }

    private void handleFailure(TmGetMemberResult gmResult) {

        // Clearing the flag here means the next successful fetch redraws the navigator and does
        // not call goHome.
        mAfterSwitchAccount = false;
        showGetMemberError(gmResult.errorType);

    }

    private void showGetMemberError(TmErrorCode errorType) {

        final TmErrorCode finalType = errorType;

        mTmContext.getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // Three codes keep their own message; any other error, or a null code, shows the
                // General message.
                if (finalType == TmErrorCode.InvalidCredentials) {
                    mApiErrorHelper.assertError(true, TmErrorCode.InvalidCredentials);
                } else if (finalType == TmErrorCode.TermsOfUse) {
                    mApiErrorHelper.assertError(true, TmErrorCode.TermsOfUse);
                } else if (finalType == TmErrorCode.ResourcesNotFound) {
                    mApiErrorHelper.assertError(true, TmErrorCode.ResourcesNotFound);
                } else {
                    mApiErrorHelper.assertError(true, TmErrorCode.General);
                }
            }
        });

    }

    private boolean areMultiArchticsAccessible(int numberOfRelatedAccounts) {

        // Compares strictly: 1 gives false and 2 gives true.
        if (numberOfRelatedAccounts > 1) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isPasswordChangeAllowed() {
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The wait menu item's visibility follows the base class's mBusy flag each time the menu
        // is prepared.
        menu.findItem(R.id.menu_wait).setVisible(mBusy);
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu must be inflated before menu_wait can be found, because that item comes from
        // tm_lib_main.
        inflater.inflate(R.menu.tm_lib_main, menu);
        menu.findItem(R.id.menu_wait).setVisible(mBusy);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    protected void applyTmStyle(View rootView) {

    }

    @Override
    public void onResume() {
        super.onResume();

        restoreActionBarIfNeeded();
        // Rebinds using the root view saved by the first bindWidgets call, so the navigator is
        // redrawn from the currently cached member on each resume.
        bindWidgets(mRootView);

    }

    public void onShowHelp() {

        // The help dialog loads the URL held by AmgrGlobal.
        String url = AmgrGlobal.getInstance().getHelpUrl();
        TmGenericHtmlViewDialog dlg = new TmGenericHtmlViewDialog();
        dlg.show(mTmContext, url);

    }

    public void onShowTerms(View anchor) {

        // Opens the terms prompt in its USER_IS_CURIOUS mode with the current session id; replies
        // go to mTermOfUseDialogListener from the base class.
        TmTermsOfUsePromptDialog.show(
                this,
                mTermOfUseDialogListener,
                anchor,
                TmTermsOfUsePromptDialog.USER_IS_CURIOUS,
                TmAccountManager.getSessionId());

    }

}
