/*
 * WebView bound to one Activity, which it uses to open outside links, start the scanner and reach
 * permission checks. The barcode flow spans several calls. The page calls scanBarcode through the
 * bridge, which stores the callback name and starts the scan activity; the host Activity must then
 * pass its result to handleBarcodeActivityResult, which runs the callback once and clears it.
 * Permission helpers act only when the host is an ExperienceWebViewActivity, and otherwise report
 * permission as granted.
 */
package com.zenritor.android.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.utils.ExpUrlUtils;

import org.json.JSONObject;

/**
 * Web view that shows the expapp. Expapp pages stay inside the view, other links open in the
 * browser. The page can ask for a barcode scan and for location or camera permission through the
 * JavaScript bridge.
 */
public class ExperienceWebView extends WebView {

    /**
     * Name the bridge appears under to page scripts, e.g. ExpAndroid.scanBarcode(...), once
     * setupJavascriptBridge has run.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "ExpAndroid";
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int SCAN_REQUEST_CODE = 0;

    private final Activity mActivity;
    /**
     * Callback name set by scanBarcode and consumed once by handleBarcodeActivityResult; null when
     * no scan is pending.
     */
    private String mBarcodeCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public ExperienceWebView(Activity activity) {
        super(activity);
        mActivity = activity;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false keeps expapp URLs loading inside this view.
                if (ExpUrlUtils.isExpUri(uri)) {
                    return false;
                }
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // With no app to open the link, the view loads it itself.
                    return false;
                }
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Outside ExperienceWebViewActivity the origin is granted. Inside it, a missing
                // permission denies this prompt while asking the user, and retain is false, so the
                // page must ask for location again once permission is granted.
                boolean allowed = true;
                if (mActivity instanceof ExperienceWebViewActivity) {
                    ExperienceWebViewActivity expActivity = (ExperienceWebViewActivity) mActivity;
                    allowed = expActivity.hasLocationPermission();
                    if (!allowed) {
                        expActivity.requestLocationPermission();
                    }
                }
                callback.invoke(origin, allowed, false);
            }
        });
    }

    @SuppressLint("AddJavascriptInterface")
    public void setupJavascriptBridge() {
        // Android exposes an added interface only from the next page load, so this should run
        // before loading the page that uses it.
        addJavascriptInterface(new ExperienceBridge(), JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Passes the scanned text, or null when the scan was cancelled, to the JavaScript function the
     * page named in scanBarcode.
     */
    public void handleBarcodeActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked here; the host decides which results to pass. Clearing first
        // means a callback fires at most once, even on cancel.
        String callback = mBarcodeCallback;
        mBarcodeCallback = null;
        if (callback == null || callback.length() == 0) {
            return;
        }

        String scanned = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            scanned = intent.getStringExtra(SCAN_RESULT);
        }
        // JSONObject.quote escapes quotes and backslashes and wraps the text, so any scan becomes
        // a valid JS string literal; a cancel passes the literal null.
        String argument = scanned != null ? JSONObject.quote(scanned) : "null";
        final String script = "javascript:" + callback + "(" + argument + ");";
        // WebView calls must run on its UI thread; post queues the script there.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    private class ExperienceBridge {

        @JavascriptInterface
        public boolean scanBarcode(String callback) {
            // Stored before launching so the result can find it; JavascriptInterface methods run
            // on a background thread.
            mBarcodeCallback = callback;
            if (mActivity instanceof ExperienceWebViewActivity) {
                ExperienceWebViewActivity expActivity = (ExperienceWebViewActivity) mActivity;
                if (!expActivity.hasCameraPermission()) {
                    // The request doesn't block; the scanner starts straight after, whatever the
                    // user chooses.
                    expActivity.requestCameraPermission();
                }
            }
            try {
                mActivity.startActivityForResult(new Intent(SCAN_ACTION), SCAN_REQUEST_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                // No scanner app: drop the callback so a later result can't fire it, and report
                // false to the page.
                mBarcodeCallback = null;
                return false;
            }
        }

        @JavascriptInterface
        public boolean hasLocationPermission() {
            return !(mActivity instanceof ExperienceWebViewActivity)
                    || ((ExperienceWebViewActivity) mActivity).hasLocationPermission();
        }

        @JavascriptInterface
        public void requestLocationPermission() {
            if (mActivity instanceof ExperienceWebViewActivity) {
                ((ExperienceWebViewActivity) mActivity).requestLocationPermission();
            }
        }

        @JavascriptInterface
        public boolean hasCameraPermission() {
            return !(mActivity instanceof ExperienceWebViewActivity)
                    || ((ExperienceWebViewActivity) mActivity).hasCameraPermission();
        }

        @JavascriptInterface
        public void requestCameraPermission() {
            if (mActivity instanceof ExperienceWebViewActivity) {
                ((ExperienceWebViewActivity) mActivity).requestCameraPermission();
            }
        }
    }
}
