/*
 * Runs a terms-of-use flow. show() disables an optional anchor view, saves the listeners and the
 * mode in static fields, and requests the terms through TmEventManagerEx. On success it tells the
 * host the data is ready, then opens a web-view prompt on the terms URL taken from the result. The
 * prompt's buttons re-enable the anchor. In USER_MUST_AGREE mode, Accept posts agreement for the
 * fetched version, and a DONT_NEED_TO_ACCEPT_TERMS error still counts as acceptance. In the other
 * mode, the positive button reports acceptance directly. All flow state is static, so each show()
 * call overwrites the previous one and only one flow is tracked at a time.
 */
package com.dranotix.amgr.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmGetTermsOfUseResult;

import java.util.HashMap;
import java.util.Map;

public class TmTermsOfUsePromptDialog {
    private static final String TAG = MiscUtils.makeLogTag(TmTermsOfUsePromptDialog.class);
    /**
     * Taken from the SAL listener in show(); supplies the fragment manager, the activity and the
     * singleton's context.
     */
    private static TmBaseContext msTmContext;

    /**
     * In USER_MUST_AGREE mode the prompt shows Accept and Decline, and Accept sends the agreement
     * to the server. In USER_IS_CURIOUS mode it shows only OK, with empty negative text.
     */
    public static final int USER_MUST_AGREE = 0;
    public static final int USER_IS_CURIOUS = 1;

    /**
     * These static fields are shared by the whole flow and overwritten by every show() call.
     */
    static TmSalListener mSalListener;
    static ITmOnTermsOfUseAction mHostListener;
    static View mAnchor;
    static int mTosMode;

    public static
    interface ITmOnTermsOfUseAction {
        public void onAcceptSuccess(Object cxtData);
        public void onDecline(Object cxtData);
        public void onDataReady(Object cxtData);
        public void onError(String method, TmApiErrorResponse errInfo);
    }

    /**
     * The anchor stays disabled while the prompt is pending so it cannot start another flow. It is
     * re-enabled from the prompt's button handlers, or when fetching the terms of use fails.
     */
    public static void show(
            TmSalListener salListener,
            ITmOnTermsOfUseAction hostListener,
            View anchor,
            int tosMode, String genericID) {
        // The mode is stored here and read later by the prompt's button handler, not when the
        // request is made.
        mSalListener = salListener;
        mTosMode = tosMode;

        mAnchor = anchor;
        if (anchor != null) {
            anchor.setEnabled(false);
            anchor.invalidate();
        }

        TmCallerContext callerContext = new TmCallerContext<>(mGetTermsOfUseListener, false);

        // salListener must be non-null; it is dereferenced here and used to build the event
        // manager.
        msTmContext = salListener.getTmContext();
        mHostListener = hostListener;

        (new TmEventManagerEx(mSalListener)).getTermsOfUse(callerContext, genericID);
    }

    /**
     * Stored so that accepting can send the version number of the terms that were shown.
     */
    static TmGetTermsOfUseResult mTermsOfUseResult;

    static private void onErrorGetTermsOfUse(TmApiErrorResponse error) {
        if (mAnchor != null) {
            mAnchor.setEnabled(true);
        }
        // No null check: the host listener set in show() is required.
        mHostListener.onError("Error in Getting Terms of Use", error);
    }

    static private void showTermsOfUsePrompt(TmGetTermsOfUseResult result) {
        mTermsOfUseResult = result;

        // The URL comes from the "destination" entry of the result's link data and is patched
        // before it is loaded.
        String termsOfUseUrl = result.link.data.get("destination");
        termsOfUseUrl = TmUiUtils.patchUrl(termsOfUseUrl);

        // Always the same singleton, which keeps the context it was first created with.
        TmTermsOfUsePromptDialog mTermsOfUseDialog =
                TmTermsOfUsePromptDialog.getInstance(msTmContext);

        mTermsOfUseDialog.show(
                msTmContext.getSupportFragmentManager(),
                msTmContext.getActivity(),
                mTermsOfUsePromptListener,
                termsOfUseUrl, mTosMode);
    }

    static TmEventManagerEx.PostDataListener mGetTermsOfUseListener
            = new TmEventManagerEx.PostDataListener() {
        @Override
        public void onSuccess(TmCallerContext callerContext, Object data) {
            // The host hears about the data before the prompt is displayed.
            mHostListener.onDataReady(callerContext);
            showTermsOfUsePrompt((TmGetTermsOfUseResult)data);
        }
        @Override
        public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {
            onErrorGetTermsOfUse(error);
        }
    };

    static private void onDeclineTermsOfUse() {
        // notify caller that the user choose to decline terms of use
        mHostListener.onDecline(null);
    }

    static private void fireAcceptTermsOfUse() {
        TmCallerContext callerContext = new TmCallerContext<>(mAcceptTermsOfUseListener, false);
        // This code is registered on the context so that the accept listener's error branch treats
        // it as success.
        callerContext.expectedErrorCodes.add(TmErrorCode.DONT_NEED_TO_ACCEPT_TERMS);

        (new TmEventManagerEx(mSalListener)).setTermsOfUseAgreed(callerContext, mTermsOfUseResult.version);
    }

    static private void onSuccessAcceptTermsOfUse() {
        mHostListener.onAcceptSuccess(null);
    }
    static private void onErrorAcceptTermsOfUse(TmApiErrorResponse error) {
        mHostListener.onError("Error", error);
    }

    /**
     * A lazily created singleton. mTmContext is set only on creation, so getInstance(a) followed
     * by getInstance(b) still returns the instance that holds a.
     */
    static TmTermsOfUsePromptDialog frag;
    public static TmTermsOfUsePromptDialog getInstance(TmBaseContext context) {
        if (frag == null) {
            frag = new TmTermsOfUsePromptDialog();
            frag.mTmContext = context;
        }
        return frag;
    }

    static TmUiUtils.ITmAlertDialogOnClickListener mTermsOfUsePromptListener =
            new TmUiUtils.ITmAlertDialogOnClickListener() {
                @Override
                public void onClickPositive(Object param) {
                    if (mAnchor != null) {
                        mAnchor.setEnabled(true);
                    }
                    // Only mode 0 contacts the server; any other mode reports acceptance
                    // immediately.
                    if (mTosMode == USER_MUST_AGREE) {
                        fireAcceptTermsOfUse();
                    }
                    else {
                        onSuccessAcceptTermsOfUse();
                    }
                }

                public void onClickNegative(Object param)
                {
                    if (mAnchor != null) {
                        mAnchor.setEnabled(true);
                    }
                    onDeclineTermsOfUse();
                }
            };

    static TmEventManagerEx.PostDataListener mAcceptTermsOfUseListener
            = new TmEventManagerEx.PostDataListener() {
        @Override
        public void onSuccess(TmCallerContext callerContext, Object data) {
            onSuccessAcceptTermsOfUse();
        }
        @Override
        public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {
            // The error is checked against the context built in fireAcceptTermsOfUse, which
            // carries DONT_NEED_TO_ACCEPT_TERMS.
            boolean isExpectedError = TmUiUtils.isExpectedError(callerContext, error);
            if (!isExpectedError) {
                onErrorAcceptTermsOfUse(error);
            }
            else {
                // An expected error code counts as a successful acceptance
                onSuccessAcceptTermsOfUse();
            }
        }
    };


    /**
     * The most recently created prompt, kept so that a second one is not shown while this one is
     * still added.
     */
    TmAlertDialogWrapper wrapperDlg;
    String mTermsOfUseUrl;
    TmBaseContext mTmContext;


    public void show(
            FragmentManager fragmentManager,
            Context context,
            TmUiUtils.ITmAlertDialogOnClickListener dlgListener,
            String termsOfUseUrl,
            int tosMode) {
        // A new prompt is built only when there is none or the previous one is no longer added.
        // Otherwise the call is ignored, including its new URL and mode.
        if ( (wrapperDlg == null) || (!wrapperDlg.isAdded())) {

            int primaryColor = mTmContext.getPrimaryColor();
            String titleText;
            String yesText;
            String noText;


            if (tosMode == USER_IS_CURIOUS) {
                titleText = context.getString(R.string.tm_terms_of_user);
                yesText = context.getString(android.R.string.ok);
                // Empty negative text is used for the OK-only variant of the prompt.
                noText = "";
            }
            else {
                titleText = context.getString(R.string.tm_new_terms_of_use_available_prompt);
                yesText = context.getString(R.string.tm_accept);
                noText = context.getString(R.string.tm_decline);
            }

            mTermsOfUseUrl = termsOfUseUrl;
            // The URL goes to the wrapper through its constructor and is kept per instance, not in
            // a static field.
            wrapperDlg = new TmAlertDialogWrapper(context,
                    dlgListener,
                    titleText,
                    yesText,
                    noText,
                    primaryColor,
                    mTermsOfUseUrl);

            wrapperDlg.show(fragmentManager, "Accept");
        }
    }

    @SuppressLint("ValidFragment")
    public static class TmAlertDialogWrapper extends TmUiUtils.TmAlertDialog {

        WebView mWebView = null;
        /**
         * Stays "" when the framework uses the no-argument constructor.
         */
        String mUrl = "";

        public TmAlertDialogWrapper() {
        }

        @SuppressLint("ValidFragment")
        public TmAlertDialogWrapper(Context context,
                                    TmUiUtils.ITmAlertDialogOnClickListener
                                            clickListener,
                                    String titleText,
                                    String yesText,
                                    String noText,
                                    int primaryColor,
                                    String url) {
            super(context,
                    clickListener,
                    titleText,
                    "",
                    yesText,
                    noText,
                    primaryColor);
            mUrl = url;
        }

        @Override
        public int getLayoutId() {
            return R.layout.tm_terms_of_use_prompt;
        }

        private class MyWebViewClient extends WebViewClient {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Only the patched URL reaches the default handler.
                super.onLoadResource(view, TmUiUtils.patchUrl(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is reloaded inside this WebView with a patched URL. Returning
                // true marks the load as handled, so the unpatched URL is not loaded.
                view.loadUrl(TmUiUtils.patchUrl(url));
                return true;
            }
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void populateBody(View rootView) {
            Rect displayRectangle = new Rect();
            // The window comes from the fragment's own activity, so the wrapper needs no stored
            // context here.
            Window window = getActivity().getWindow();

            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
            // Worked example: a visible frame of 720 by 1280 pixels gives minimums of 648 by 1024.
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.8f));

            mWebView = (WebView) rootView.findViewById(R.id.tmWebView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.loadUrl(mUrl, getHttpRequestHeaders());
        }

        /**
         * A protected hook for extra request headers; the base version returns a new empty map.
         */
        protected Map<String, String> getHttpRequestHeaders()
        {
            Map<String, String> headers = new HashMap<>();
            return headers;
        }
    }
}
