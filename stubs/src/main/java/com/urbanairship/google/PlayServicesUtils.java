// Stand-in for the Urban Airship push SDK's Play services helper, which no registry serves: checks for the Play Store and offers the Play services repair dialog.
package com.urbanairship.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(result)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, REQUEST_RESOLVE_ERROR);
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
