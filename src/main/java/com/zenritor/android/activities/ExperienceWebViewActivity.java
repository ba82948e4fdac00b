/*
 * Extends the base web activity to attach a JavaScript bridge to the web view and to hide the
 * refresh item. It forwards activity results with request code 0 or 47869 to the web view's
 * barcode handler. It also requests location and camera permissions at runtime, only when they are
 * missing. Permission outcomes are logged and passed on to super; nothing else reacts to them
 * here.
 */
package com.zenritor.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class ExperienceWebViewActivity extends BasicWebViewActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ExpWebViewActivity";
    /**
     * The two request codes differ so that onRequestPermissionsResult can tell the location reply
     * from the camera reply.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 219;
    private static final int CAMERA_PERMISSION_REQUEST = 922;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // super.onCreate has already created webView and started the first load, so the bridge is
        // set up after that load begins.
        webView.setupJavascriptBridge();
    }

    @Override
    protected boolean shouldShowControls() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //just send all barcode results to the webview
        if (requestCode == 0) {
            webView.handleBarcodeActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 47869) {
            webView.handleBarcodeActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Requests location permission from the device
     */
    public void requestLocationPermission() {
        // A request is made only when the permission is not already granted; the reply arrives in
        // onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Requests camera permission from the device
     */
    public void requestCameraPermission() {
        // Same pattern as the location request, with the reply arriving under
        // CAMERA_PERMISSION_REQUEST.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        }
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each request asks for a single permission, so only the first grant result is checked;
        // the outcome is logged and not acted on.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Score, we can track you now! Location permission granted.");
                } else {
                    Log.d(TAG, "Mutombo says no no no! Location permissions denied!");
                }
                break;
            }
            case CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Score, we scan barcodes! Camera permission granted.");
                } else {
                    Log.d(TAG, "Manual labor :(.  Camera permission denied.");
                }
                break;
            }
        }
        // Called for every request code, including ones not handled in the switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
