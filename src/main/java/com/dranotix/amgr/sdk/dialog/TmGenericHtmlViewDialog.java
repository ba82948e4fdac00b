/*
 * Opens a "Help" dialog that shows a web page. show() stores the URL in a static field and then
 * builds and shows a wrapper around TmUiUtils.TmAlertDialog with an OK button, no click listener
 * and empty negative text. When the wrapper populates its body, it sizes the root view from the
 * visible screen frame and loads the stored URL into a JavaScript-enabled WebView. The static URL
 * is the only link between show() and the wrapper, so whichever URL was stored last is the one
 * loaded.
 */
package com.dranotix.amgr.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class TmGenericHtmlViewDialog {
    /**
     * This field is static and shared by every instance and wrapper. A second show() call made
     * before an earlier wrapper populates its body replaces the URL that wrapper will load.
     */
    static String mUrl = "";


    public void show(TmBaseContext tmContext, String url) {
        // The URL must be stored before the wrapper is shown, because populateBody reads it.
        mUrl = url;

        Resources res = tmContext.getActivity().getResources();
        TmAlertDialogWrapper wrapperDlg = new TmAlertDialogWrapper(tmContext,
                null,
                res.getString(R.string.tm_help),
                res.getString(android.R.string.ok),
                "");

        FragmentManager fm = tmContext.getSupportFragmentManager();
        wrapperDlg.show(fm, "Help");
    }

    @SuppressLint("ValidFragment")
    public static class TmAlertDialogWrapper extends TmUiUtils.TmAlertDialog {
        /**
         * Set only by the argument constructor; populateBody reaches the activity window through
         * it.
         */
        TmBaseContext mTmContext;
        WebView mWebView = null;

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * A no-argument constructor lets the fragment framework recreate the wrapper.
         */
        public TmAlertDialogWrapper() {
        }

        @SuppressLint("ValidFragment")
        public TmAlertDialogWrapper(TmBaseContext tmContext,
                                    TmUiUtils.ITmAlertDialogOnClickListener
                                            clickListener,
                                    String titleText,
                                    String yesText,
                                    String noText) {
            // The message argument is passed as an empty string, and the accent color comes from
            // the context's primary color.
            super(tmContext.getActivity(),
                    clickListener,
                    titleText,
                    "",
                    yesText,
                    noText,
                    tmContext.getPrimaryColor());
            mTmContext = tmContext;
        }

        @Override
        public int getLayoutId() {
            // Shares the terms-of-use layout, which must contain the tmWebView view that
            // populateBody looks up.
            return R.layout.tm_terms_of_use_prompt;
        }

        /**
         * All three callbacks are empty. Setting any WebViewClient still makes the WebView open
         * followed links itself instead of handing them to another app.
         */
        private class MyWebViewClient extends WebViewClient {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
            public void onPageStarted(WebView view, String url,
                                      Bitmap favIcon) {
            }
            public void onPageFinished(WebView view, String url) {
            }
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void populateBody(View rootView) {
            Rect displayRectangle = new Rect();
            Window window = mTmContext.getActivity().getWindow();

            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Worked example: a visible frame of 1080 by 1920 pixels gives minimums of 972 by
            // 1536, with the fractional part truncated by the int cast.
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.8f));

            mWebView = (WebView) rootView.findViewById(R.id.tmWebView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setWebViewClient(new MyWebViewClient());
            // The header map is empty, so this behaves like a plain loadUrl(url).
            mWebView.loadUrl(mUrl, getHttpRequestHeaders());
        }

        /**
         * A protected hook so that subclasses can add request headers; the base version returns a
         * new empty map on each call.
         */
        protected Map<String, String> getHttpRequestHeaders()
        {
            Map<String, String> headers = new HashMap<>();
            return headers;
        }
    }
}
