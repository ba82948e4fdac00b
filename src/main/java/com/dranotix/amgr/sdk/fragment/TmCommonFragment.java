/*
 * Provides the shared behavior that SDK screens delegate to: a blocking progress dialog, error
 * alerts, session-expiry recovery, account linking, and the sell and transfer navigation flows.
 * Server calls go out through new TmEventManagerEx instances, each given a TmCallerContext whose
 * data1 and tag1 fields carry the original request through to the callback that continues the
 * flow. Errors funnel into onBaseSalError, which resolves special error codes itself (temporary
 * password, terms of use, account link, session expiry) and shows an alert for the rest on the UI
 * thread. Screens are pushed with launchFragment into the gateway container, and action bar
 * changes are announced through TmLocal listeners. The progress dialog, link dialog, action mode
 * and related-event list are instance state shared across these flows.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.dialog.LinkAccountDialogFragment;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.dialog.TmTransferPromptDialog;
import com.dranotix.amgr.sdk.helpers.LogUtils;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.AmgrSdkActionBarEvent;
import com.dranotix.amgr.sdk.objects.TmAccountLinkResult;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmErrorMessageDetails;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LinkAccountDialogFragment listener itself, so the link dialog's buttons call back
 * into this object's onLinkAccount methods.
 */
class TmCommonFragment implements LinkAccountDialogFragment.LinkAccountDialogListener {

    /**
     * Log tag built from the class; static and non-final, so every instance shares it.
     */
    protected static String TAG = MiscUtils.makeLogTag(TmCommonFragment.class);

    TmBaseContext mTmContext;
    TmCommonFragmentListener mCommonListener;
    TmSalListener mSalListener;

    /**
     * True from a showPleaseWait call made while an activity exists until the next hidePleaseWait.
     */
    boolean mBusy = false;
    /**
     * The single progress dialog, null whenever none is showing, so showPleaseWait knows whether
     * to create one or only change its text.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Last link dialog shown, kept so any of the three dialog callbacks can dismiss it; it is not
     * cleared after dismissal.
     */
    LinkAccountDialogFragment linkAccountDialogFragment = null;

    /**
     * The context supplies the activity and fragment manager, the common listener receives
     * results, alert titles and OK clicks, and the SAL listener is handed to every
     * TmEventManagerEx created here.
     */
    public TmCommonFragment(TmBaseContext owner, TmCommonFragmentListener listener, TmSalListener salListener) {
        mTmContext = owner;
        mCommonListener = listener;
        mSalListener = salListener;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public void setActionMode(ActionMode value) {
        mActionMode = value;
    }

    /**
     * Held so launchTransferRecipientFragment can finish the active action mode before leaving the
     * screen.
     */
    ActionMode mActionMode = null;

    // -----------------------------------------------------------------------------------------
    // Session Expiry and Silent Re-login
    // -----------------------------------------------------------------------------------------

    TmEventManagerEx.PostDataListener mGenericSalListener = new TmEventManagerEx.PostDataListener() {

        @Override
        public void onSuccess(TmCallerContext callerContext, Object data) {

            // Default listener for the account-link calls: on success the progress dialog is
            // hidden only when the caller context asks for it, and the data goes to the common
            // listener.
            if (callerContext.hidePleaseWaitAfterCall) {
                hidePleaseWait();
            }
            mCommonListener.onTmSalSuccessEx(callerContext, data);
        }

        @Override
        public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {

            // On failure the dialog is always hidden and the error is routed with
            // callOtherListeners true, so onTmSalErrorEx still sees it unless it proves to be an
            // expired session.
            hidePleaseWait();
            boolean callOtherListeners = true;
            onBaseSalError(callerContext, error, callOtherListeners);
        }
    };

    /**
     * Receives the related-event ticket fetch started by beginTransferFlowEx.
     */
    TmEventManagerEx.EventTicketsDataListener eventTicketsDataListener = new TmEventManagerEx.EventTicketsDataListener() {
        @Override
        public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroupList, boolean isPartialData) {
            hidePleaseWait();

            // Only contexts tagged "RelatedEvents", compared case-insensitively, are acted on; any
            // other tag just hides the progress dialog and drops the data.
            if ((callerContext.tag1 instanceof String)) {
                if (callerContext.tag1.toString().compareToIgnoreCase("RelatedEvents") == 0) {
                    onReceivedRelatedEvents(callerContext, ticketGroupList);
                }
            }
        }

        @Override
        public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse errorResponse) {
            hidePleaseWait();
            // Errors here go through handleSalError, so the common listener is not told of them.
            handleSalError(callerContext, errorResponse);
        }
    };

    /**
     * Logs in again with stored credentials after an expired session. Success stores the new login
     * result and returns to the home page; failure shows the error alert and then logs out through
     * onSessionExpired.
     */
    private void doSilentReLogin(TmLoginInfo loginInfo) {

        TmEventManagerEx.PostDataListener loginListener = new TmEventManagerEx.PostDataListener() {

            @Override
            public void onSuccess(TmCallerContext callerContext, Object data) {
                hidePleaseWait();

                TmAuthResultEx result = (TmAuthResultEx)data;

                // The login info travels in data1, so the callback updates the same credentials
                // that were sent.
                TmLoginInfo loginInfo = (TmLoginInfo)callerContext.data1;
                TmAccountManager.updateLoginResult(loginInfo, result);

                // runOnUiThread runs the block at once when already on the UI thread and queues it
                // otherwise, so navigation and dialogs happen on the UI thread whichever thread
                // delivers the callback.
                mTmContext.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD(TAG, "User was silently logged back in");
                        goHome("");
                    }
                });
            }

            @Override
            public void onError(TmCallerContext callerContext, final TmApiErrorResponse error) {
                hidePleaseWait();

                mTmContext.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TmErrorMessageDetails errorMsg = TmUiUtils.getErrorMessageEx(mTmContext, error);
                        if (TextUtils.isEmpty(errorMsg.mTitle)) {
                            // A blank title from the error text is replaced with the title the
                            // common listener gives for this call.
                            errorMsg.mTitle = mCommonListener.getSalErrorTitleEx(callerContext);
                        }
                        error.alertShown = true;
                        showErrorMessage(errorMsg);

                        // Runs after the alert is raised, so the failure is shown before the
                        // account is logged out.
                        onSessionExpired();
                    }
                });
            }
        };

        // For a newly created dialog the message argument is not used and the resource text shows;
        // it only replaces the text when a dialog is already up.
        showPleaseWait("", "Please wait");

        TmCallerContext callerContext = new TmCallerContext<>(loginListener, true);
        callerContext.apiCall = TmApiCall.Login;
        callerContext.data1 = loginInfo;

        TmEventManagerEx eMgr = new TmEventManagerEx(mSalListener);
        eMgr.loginUser(callerContext, loginInfo);
    }

    /**
     * Acts only when the first error's code is SESSION_EXPIRED; an empty error list leaves the
     * code at 0, so the method just hides the progress dialog.
     */
    public void handleSessionExpired(TmApiErrorResponse error) {
        hidePleaseWait();

        // error code 20 means the session is invalid:
        // log in again silently with the stored credentials.

        int errorCode = 0;
        if (error.errors.size() > 0) {
            errorCode = error.errors.get(0).error_code;
        }

        if (errorCode == TmErrorCode.SESSION_EXPIRED) {
            // Marked handled first, so the alert runnable in onBaseSalError skips this error.
            error.handled = true;

            String email = TmAccountManager.getEmail();
            String password = TmAccountManager.getPassword();

            // Both the stored email and password must be non-empty; otherwise the user is logged
            // out at once without a re-login attempt.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                TmLoginInfo loginInfo = new TmLoginInfo();
                loginInfo.username = email;
                loginInfo.password = password;

                doSilentReLogin(loginInfo);
            } else {
                onSessionExpired();
            }
        }
    }

    // -----------------------------------------------------
    // go home
    // -----------------------------------------------------

    public void goHome(String page) {

        // Delegates to the host's boss listener; the silent re-login passes an empty page.
        TmLocal.getBossListener().onGoHome(page);
    }

    private void onSessionExpired() {
        // Logout happens before the host is notified, so the host sees the account manager already
        // logged out.
        TmAccountManager.logout(true);

        TmLocal.getBossListener().onSessionExpired();
    }


    // -----------------------------------------------------------------------------------------
    // GENERAL ERROR HANDLING METHODS
    // -----------------------------------------------------------------------------------------

    public void handleSalError(TmCallerContext callerContext, TmApiErrorResponse error) {

        // For callers that handle errors themselves: onTmSalErrorEx is not called, but special
        // codes and alerts are still processed.
        boolean callOtherListeners = false;
        onBaseSalError(callerContext, error, callOtherListeners);
    }

    /**
     * Skips errors already handled or that TmUiUtils deems expected for this call; otherwise only
     * the first error is inspected. For example a MUST_ACCEPT_TERMS_OF_USE first error opens the
     * terms dialog and sets handled, so no alert appears, while an unlisted code shows an alert
     * titled from the message or the common listener.
     */
    protected void onBaseSalError(TmCallerContext callerContext, TmApiErrorResponse error, boolean callOtherListeners) {
        hidePleaseWait();

        boolean isExpectedError = TmUiUtils.isExpectedError(callerContext, error);

        // -----------------------------------------------------------------------------------------
        // errors already handled or expected get no alert
        // -----------------------------------------------------------------------------------------

        if (!error.handled && !isExpectedError) {

            if (error.errors.size() > 0) {
                TmApiError firstError = error.errors.get(0);

                // Each recognized code sets handled, which suppresses the generic alert below;
                // codes not listed fall through to that alert.
                switch (firstError.error_code) {
                    case  TmErrorCode.USING_TEMPORARY_PASSWORD: {
                        // show the change password screen
                        error.handled = true;
                        launchUsingTempPasswordFragment(true);
                    }
                    break;
                    case  TmErrorCode.MUST_ACCEPT_TERMS_OF_USE: {
                        //Showing the Terms of use Dialog
                        error.handled = true;
                        // Reuses the anchor from the last launchTermsOfUseDialog call; it is null
                        // if none was made.
                        launchTermsOfUseDialog(mTermsOfUseAnchor, TmTermsOfUsePromptDialog.USER_MUST_AGREE);
                    }
                    break;
                    case TmErrorCode.CUSTOMER_NEED_TO_LINK_ACCOUNT: {
                        error.handled = true;
                        showAccountLinkDialog();
                    }
                    break;

                    case  TmErrorCode.SESSION_EXPIRED:
                        // invalid session !
                        error.handled = true;
                        // An expired session is not reported to the common listener even when
                        // callOtherListeners was true, since the re-login flow takes over.
                        callOtherListeners = false;
                        handleSessionExpired(error);
                        break;
                }
            }

            // When called off the UI thread this block is queued, so onTmSalErrorEx below can run
            // before the alert appears.
            mTmContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!error.handled) {
                        TmErrorMessageDetails errorMsg = TmUiUtils.getErrorMessageEx(mTmContext, error);
                        if (TextUtils.isEmpty(errorMsg.mTitle)) {
                            errorMsg.mTitle = mCommonListener.getSalErrorTitleEx(callerContext);
                        }
                        error.alertShown = true;
                        showErrorMessage(errorMsg);
                    }
                }
            });
        }

        // Runs for handled and expected errors too; only the session-expired branch turns it off.
        if (callOtherListeners) {
            mCommonListener.onTmSalErrorEx(callerContext, error);
        }
    }

    /**
     * Receives the terms dialog's user actions; it must be set before launchTermsOfUseDialog, or
     * null is passed on.
     */
    TmTermsOfUsePromptDialog.ITmOnTermsOfUseAction mTermOfUseDialogListener;

    public void setTermsOfUseListener(TmTermsOfUsePromptDialog.ITmOnTermsOfUseAction listener) {
        mTermOfUseDialogListener = listener;
    }

    /**
     * Remembered so an error-triggered terms prompt can reuse the last anchor view.
     */
    View mTermsOfUseAnchor;

    public void launchTermsOfUseDialog(View anchor, int tosMode) {
        mTermsOfUseAnchor = anchor;
        // A progress dialog is raised before the terms dialog and is not hidden in this method.
        showPleaseWait("", "");

        // The session id is read from the account manager at the moment of the call.
        TmTermsOfUsePromptDialog.show(
                mSalListener,
                mTermOfUseDialogListener,
                anchor,
                tosMode,
                TmAccountManager.getSessionId());
    }
    /**
     * Creates a fresh dialog each time and keeps it in linkAccountDialogFragment for the dismiss
     * callbacks.
     */
    private void showAccountLinkDialog() {


        // Display the dialog
        linkAccountDialogFragment = LinkAccountDialogFragment.newInstance(this);
        linkAccountDialogFragment.show(mTmContext.getSupportFragmentManager(), "linkDialog");
    }

    // Link the account with the entered validation code
    @Override
    public void onLinkAccountContinue(String linkCode) {

        // An empty or whitespace-only code sends nothing, but the link dialog is still dismissed.
        String trimmedLinkCode = linkCode.trim();
        if (!TextUtils.isEmpty(trimmedLinkCode)) {
            showPleaseWait("", "");
            // linkCode must not be null, since it is trimmed before the check. Success and failure
            // go through mGenericSalListener, so a failed link raises an alert and reaches the
            // common listener.
            TmCallerContext callerContext = new TmCallerContext<>(mGenericSalListener, false);
            callerContext.apiCall = TmApiCall.LinkAccount;

            TmEventManagerEx eMgr = new TmEventManagerEx(mSalListener);
            eMgr.doAccountLink(callerContext, trimmedLinkCode);
        }
        dismissLinkAccountDialog();
    }

    // User selected "resend Email". Re-trigger flow.
    @Override
    public void onLinkAccountResendEmail() {
        // Routed like a link attempt; the dialog is dismissed as soon as the request starts, not
        // when it completes.
        showPleaseWait("", "");
        TmCallerContext callerContext = new TmCallerContext<>(mGenericSalListener, false);
        callerContext.apiCall = TmApiCall.RequestAccountLinkEmail;

        TmEventManagerEx eMgr = new TmEventManagerEx(mSalListener);
        eMgr.requestAccountLinkEmail(callerContext);
        dismissLinkAccountDialog();
    }
    @Override
    public void onLinkAccountCancel() {
        dismissLinkAccountDialog();
    }
    /**
     * Does nothing if no dialog was ever shown; the field still holds the dismissed dialog
     * afterwards.
     */
    public void dismissLinkAccountDialog() {
        if (linkAccountDialogFragment != null) {
            linkAccountDialogFragment.dismiss();
        }
    }

    /**
     * In dev mode the developer message follows the user message after two line separators, giving
     * the user text, a blank line, then the server detail.
     */
    private void showErrorMessage(TmErrorMessageDetails errorDetails) {

        String msg = errorDetails.mMessage;

        if (AmgrGlobal.getInstance().getUseDevMode()) {

            msg += System.getProperty("line.separator");
            msg += System.getProperty("line.separator");

            msg += errorDetails.mDevMessage;
        }

        showAppDialog2(errorDetails.mTitle, msg);
    }

    /**
     * Uses the caller's title instead of one derived from the error, and never appends the
     * developer message.
     */
    public void showTermsOfUseError(String title, TmApiErrorResponse error) {

        TmErrorMessageDetails errorDetails = TmUiUtils.getErrorMessageEx(mTmContext, error);
        String msg = errorDetails.mMessage;

        showAppDialog(null, title, msg);
    }

    /**
     * Clearing the field makes the next showPleaseWait create a new dialog instead of updating a
     * dismissed one.
     */
    public void hidePleaseWait() {
        mBusy = false;
        if (mProgressDialog != null) {

            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * With no activity nothing is shown and mBusy stays unchanged; the title argument is not
     * applied.
     */
    public void showPleaseWait(String title, String message) {

        Activity currentActivity = mTmContext.getActivity();
        if (currentActivity != null) {

            mBusy = true;

            if (mProgressDialog != null) {

                // A dialog already showing just takes the new message, so passing "" leaves it
                // without text.
                updatePleaseWait(message);
            } else {
                mProgressDialog = new ProgressDialog(mTmContext.getActivity());
                // A new dialog always shows the please-wait resource string, whatever message was
                // passed.
                mProgressDialog.setMessage(mTmContext.getActivity().getString(R.string.tm_please_wait_ex));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.show();
                // Not cancelable, so the user cannot close it; hidePleaseWait does.
                mProgressDialog.setCancelable(false);
            }
        }
    }

    public void updatePleaseWait(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    public void showAppDialog2(String title, String err) {

        showAppDialog(null, title, err);
    }

    /**
     * The caller object is passed back unchanged to the common listener when OK is clicked,
     * letting it tell which alert was closed.
     */
    public void showAppDialog(final Object caller, String title, String err) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mTmContext.getActivity());

        AlertDialog dialog = builder.setMessage(err)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        mCommonListener.onAlertDialogOkClickEx(caller);
                    }
                })
                .create();

        // A null or empty title leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }

        dialog.show();
    }

    public void onAlertDialogOkClick(Object caller) {
    }

    /**
     * Replaces the gateway container's content and pushes the new screen on the back stack, using
     * its class simple name as both back stack name and fragment tag.
     */
    public void launchFragment(Fragment fragment, String tag, boolean showAsDialog) {

        // an account link screen on top of the back stack is removed first
        FragmentManager fm = mTmContext.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            // Depends on back stack names being class simple names, as assigned below; the link
            // screen is popped so it does not stay under the new screen.
            if (bse.getName().compareToIgnoreCase(TmAccountLinkFragment.class.getSimpleName()) == 0) {
                fm.popBackStackImmediate();
            }
        }

        int containId = AmgrSdkGatewayFragment.getContainerId();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(containId, fragment, fragment.getClass().getSimpleName());
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.addToBackStack(fragment.getClass().getSimpleName());
        trans.commit();
    }

    /**
     * Starts a sale: when the cached flag says linking may be needed, the server is asked first;
     * otherwise the wizard check runs at once. The original context rides in data1 of the local
     * one, so the chosen tickets, postings or posting id survive the detour.
     */
    public void handleSellRequest(TmCallerContext originalCallerContext) {

        TmEventManagerEx.PostDataListener localLinkRequestListener = new TmEventManagerEx.PostDataListener() {

            @Override
            public void onSuccess(TmCallerContext callerContext, Object data) {
                handleOnAccountLinkQuery(callerContext, (TmAccountLinkResult) data);
            }

            @Override
            public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {

                boolean callOtherListeners = true;
                // Query failures use callOtherListeners true, so the common listener is told.
                onBaseSalError(callerContext, error, callOtherListeners);
            }
        };


        if (TmEventManagerEx.isAccountLinkRequired()) {
            showPleaseWait("", "Please wait");

            TmCallerContext callerContextLocal = new TmCallerContext<>(localLinkRequestListener, false);
            callerContextLocal.apiCall = TmApiCall.RequestAccountLinkEmail;
            callerContextLocal.data1 = originalCallerContext; // this to be opened after link.

            TmEventManagerEx eMgr = new TmEventManagerEx(mSalListener);
            eMgr.requestAccountLinkEmail(callerContextLocal);
        } else {

            nowCheckWizardBeforeSell(originalCallerContext);
        }
    }

    /**
     * Stores the server's answer as the new cached flag, so once no validation is required later
     * sell requests skip the query.
     */
    private void handleOnAccountLinkQuery(TmCallerContext callerContext, TmAccountLinkResult data) {

        hidePleaseWait();

        // save is required result for use elsewhere.
        TmEventManagerEx.setAccountLinkRequired(data.is_validation_required);

        if (!data.is_validation_required) {

            nowCheckWizardBeforeSell((TmCallerContext) callerContext.data1);

        } else {

            // listener is called when account linking is finished.
            TmWaitingListener waitingListener = new TmWaitingListener() {

                @Override
                public void onWorkDone(TmCallerContext callerContext) {
                    nowCheckWizardBeforeSell(callerContext);
                }
            };

            // The link screen keeps the original context and hands it back to onWorkDone, which
            // resumes at the wizard check.
            TmAccountLinkFragment fragment = new TmAccountLinkFragment();
            fragment.setWaitingListener(waitingListener, (TmCallerContext) callerContext.data1);
            launchFragment(fragment, "", false);
        }
    }

    /**
     * The wizard runs when no posting preferences exist, it was never finished, or the config
     * forces it; a String in data1, a posting id, always skips it. For example, with saved
     * preferences, a finished wizard and forceWizardRun set, the wizard runs and the flag is
     * reset, so the next sale skips it.
     */
    private void nowCheckWizardBeforeSell(TmCallerContext callerContext) {

        boolean wizardRequired = false;
        TmPostingPreferences preferences = TmAccountManager.getPostingPreferences(mTmContext);

        if (preferences == null || !TmAccountManager.isWizardFinished()) {
            wizardRequired = true;
        }

        // allows dev to force wizard run anytime
        if (AmgrGlobal.getInstance().getConfig().getForceWizardRun()) {
            wizardRequired = true;
            // The force flag is consumed here, so it applies to one sell request only.
            AmgrGlobal.getInstance().getConfig().setForceWizardRun(false);
        }

        // a posting id opens the sell screen directly, without the wizard
        if (callerContext.data1 instanceof String) {
            wizardRequired = false;
        }

        if (wizardRequired) {
            TmWaitingListener wizardOverListener = new TmWaitingListener() {

                @Override
                public void onWorkDone(TmCallerContext callerContext) {
                    nowLaunchSell(callerContext);
                }
            };

            boolean wizardFinishRequired = true;

            // When the wizard reports done, its listener resumes with nowLaunchSell using the same
            // caller context.
            TmWizardStartFragment fragment = new TmWizardStartFragment();
            fragment.setWizardFinishRequired(wizardFinishRequired);
            fragment.setTickets(getTicketsForSelling(callerContext));
            fragment.setWaitingListener(wizardOverListener, callerContext);
            launchFragment(fragment, "", false);

        } else {
            nowLaunchSell(callerContext);
        }
    }


    /**
     * Requires data1 to be a non-empty ArrayList; the type of its first element decides whether it
     * holds tickets or postings, and postings are converted to their tickets.
     */
    private List<TmTicketData> getTicketsForSelling(TmCallerContext callerContext) {

        List<TmTicketData> tickets = null;

        if (((ArrayList) callerContext.data1).get(0) instanceof TmTicketData) {
            tickets = (List<TmTicketData>) callerContext.data1;
        } else {
            List<TmPosting> selectedPostings = (List<TmPosting>) callerContext.data1;
            tickets = TmEventManagerEx.getTicketsFromPostings(selectedPostings);
        }

        return tickets;
    }

    /**
     * Chooses what the sell screen opens with: a posting id String first, otherwise a ticket list
     * or a posting list, judged by the first list element.
     */
    private void nowLaunchSell(TmCallerContext callerContext) {

        String postingId = "";
        if (callerContext.data1 instanceof String) {
            postingId = (String) callerContext.data1;
        }

        TmSellFragmentEx fragment = new TmSellFragmentEx();
        // Posting preferences are cleared through the proxy before the sell screen launches.
        TmAccountManagerProxy.setPostingPreferences(null);

        if (!TextUtils.isEmpty(postingId)) {
            fragment.setPostingId(postingId);
        } else {
            if (((ArrayList) callerContext.data1).get(0) instanceof TmTicketData) {
                List<TmTicketData> selectedTickets = (List<TmTicketData>) callerContext.data1;
                fragment.setSelectedTickets(selectedTickets);
            } else {
                List<TmPosting> selectedPostings = (List<TmPosting>) callerContext.data1;
                fragment.setPostings(selectedPostings);
            }
        }

        launchFragment(fragment, "", false);
    }


    /**
     * The static isLaunched flag stops a second password screen from being pushed while one is
     * marked launched; this method sets it but never clears it.
     */
    public void launchUsingTempPasswordFragment(boolean isComingFromTempPassword) {

        if (!TmAccountCreateNewPasswordFragment.isLaunched) {
            TmAccountCreateNewPasswordFragment frag = new TmAccountCreateNewPasswordFragment();
            frag.setIsComingFromTempPassword(isComingFromTempPassword);
            launchFragment(frag, "", false);
            TmAccountCreateNewPasswordFragment.isLaunched = true;
        }

    }

    public int getHeaderTextColor() {
        return AmgrGlobal.getInstance().getHeaderTextColor();
    }

    /**
     * If any selected event has related events, their upcoming tickets are fetched and the user
     * may add some before choosing a recipient; otherwise the recipient screen opens directly.
     */
    public void beginTransferFlowEx(List<TmTicketData> selectedTickets) {


        List<TmEvent> selectedEvents = TmEventManagerEx.getEventsFromTickets(selectedTickets);
        List<String> relatedEventIds = TmEventManagerEx.getRelatedEventIds(selectedEvents);
        boolean isEventsRelated = false;
        if (relatedEventIds.size() > 0) {
            isEventsRelated = true;
        }

        if (isEventsRelated) {

            // fetch the tickets of the related events first
            showPleaseWait("", "");

            TmCallerContext callerContext = new TmCallerContext<>(eventTicketsDataListener, false);
            callerContext.data1 = selectedTickets;
            // The tag routes the response to onReceivedRelatedEvents, and data1 carries the
            // original selection there.
            callerContext.tag1 = "RelatedEvents";

            TmEventManagerEx eventMgr = new TmEventManagerEx(mSalListener);
            eventMgr.getTickets(callerContext, TmEventTicketsType.Upcoming, relatedEventIds);
        } else {
            launchTransferRecipientFragment(selectedTickets);
        }
    }

    private void launchTransferRecipientFragment(List<TmTicketData> selectedTickets) {

        // Ends the current action mode before the screen changes.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        TmTransferRecipientFragment fragment = new TmTransferRecipientFragment();
        fragment.setTickets(selectedTickets);
        launchFragment(fragment, "", false);
    }

    TmTransferPromptDialog mPromptDialog;

    /**
     * Offers only related tickets with no pending action. For example, with 2 selected tickets and
     * 3 related ones of which 1 has a pending action, the prompt offers 2; if the user picks 1,
     * the recipient screen receives 3 tickets.
     */
    private void onReceivedRelatedEvents(TmCallerContext callerContext, List<TmTicketGroup> ticketGroupList) {

        final List<TmTicketData> selectedTickets = (ArrayList<TmTicketData>) callerContext.data1;

        List<TmTicketData> tickets = TmEventManagerEx.unGroupTickets(ticketGroupList);
        List<TmEvent> additionalEvents = TmEventManagerEx.getEventsFromTickets(tickets);
        // Events are appended on every call, and this class never clears the list.
        mRelatedEvents.addAll(additionalEvents);

        // we are getting additional tickets related so only use the ones who don't have a pending action
        ArrayList<TmTicketData> filteredTickets = new ArrayList<TmTicketData>();

        for (TmTicketData td : tickets) {
            if (td.ticket.pending_action == null) {
                filteredTickets.add(td);
            }
        }

        if (filteredTickets.size() > 0) {

            TmUiUtils.ITmAlertDialogOnClickListener relatedEventsAlertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener() {
                // positive button
                @Override
                public void onClickPositive(Object caller) {

                    List<TmTicketData> additionalTickets = mPromptDialog.getAdditionalSelectedTickets();
                    // Adds to the same list that came in data1, so the original selection list
                    // grows too.
                    selectedTickets.addAll(additionalTickets);
                    launchTransferRecipientFragment(selectedTickets);
                }

                @Override
                public void onClickNegative(Object caller) {
                    launchTransferRecipientFragment(selectedTickets);
                }
            };

            // Kept in a field so the positive-button listener can read the extra selections after
            // the dialog closes.
            mPromptDialog = TmTransferPromptDialog.getInstance(mTmContext, mSalListener);
            mPromptDialog.setRelatedTickets(filteredTickets);
            mPromptDialog.setMainTickets(selectedTickets);
            mPromptDialog.show(mTmContext.getSupportFragmentManager(), mTmContext.getActivity(), relatedEventsAlertDialogOnClickListener, mTmContext.getPrimaryColor());
        } else {
            // no related tickets available to add
            launchTransferRecipientFragment(selectedTickets);
        }
    }

    List<TmEvent> mRelatedEvents = new ArrayList<TmEvent>();

    /**
     * Only hides the action bar; false updates the flag but leaves the bar as it is, and
     * restoreActionBarIfNeeded brings it back.
     */
    public void handleFullScreen(boolean isFullScreen) {
        // must do this before setVisibility - because that code uses it.
        TmLocal.setCurrentScreenIsFullScreen(isFullScreen);

        if (isFullScreen) {
            ActionBar ab = mTmContext.getActivity().getActionBar();
            if (ab != null) {
                ab.hide();
            }
        }
    }

    protected void restoreActionBarIfNeeded() {

        // if there is nothing left on  backstack then showing myActionBar is not appropriate
        // so show system one:

        int count = mTmContext.getSupportFragmentManager().getBackStackEntryCount();
        // An empty back stack means no SDK screen is left, so the system action bar is shown
        // again.
        if (count == 0) {
            ActionBar ab = mTmContext.getActivity().getActionBar();
            if (ab != null) {
                ab.show();
            }
        }
    }

    /**
     * Does nothing when the bar is null; the title uses the configured header text color.
     */
    protected void updateActionBar(TmActionModeBar actionModeBar, int iconVisibility, String title) {

        if (actionModeBar != null) {
            actionModeBar.updateView(iconVisibility, title, getHeaderTextColor());
        }
    }

    public void showHideTmActionModeBar(TmActionModeBar actionModeBar, int visibility) {

        if (actionModeBar != null) {
            actionModeBar.setVisibility(visibility);
        }
    }

    // boolean version
    protected void setTmActionBarVisibilityEx(boolean isVisible) {

        // Sends the visibility as given, without the full-screen rules of
        // setTmActionBarVisibility; no event is raised when no listener is registered.
        AmgrSdkActionBarEvent abEvent = new AmgrSdkActionBarEvent();
        abEvent.isVisible = isVisible;

        TmLocal.ITmActionBarEventListener actionBarEventListener = TmLocal.getActionBarListener();
        if (actionBarEventListener != null) {
            actionBarEventListener.onActionBarEvent(abEvent);
        }
    }

    /**
     * Maps the request to an event: on a full-screen screen VISIBLE and INVISIBLE both report
     * visible and GONE raises nothing; otherwise only VISIBLE reports visible. For example
     * INVISIBLE off full screen sends isVisible false.
     */
    protected void setTmActionBarVisibility(int requestedVisibility) {

        boolean actionBarVisible = false;

        if (TmLocal.isCurrentScreenFullScreen()) {
            actionBarVisible = true;
        } else {
            if (requestedVisibility == View.VISIBLE) {
                actionBarVisible = true;
            }
        }

        // if it is full screen and they want to be "gone"
        // then act like they do not want system action bar to change (so skip the event)

        boolean raiseEvent = true;
        if (TmLocal.isCurrentScreenFullScreen() && (requestedVisibility == View.GONE)) {

            raiseEvent = false;
        }

        if (raiseEvent) {

            AmgrSdkActionBarEvent abEvent = new AmgrSdkActionBarEvent();
            abEvent.isVisible = actionBarVisible;

            TmLocal.ITmActionBarEventListener actionBarEventListener = TmLocal.getActionBarListener();
            if (actionBarEventListener != null) {
                actionBarEventListener.onActionBarEvent(abEvent);
            }
        }
    }
}
