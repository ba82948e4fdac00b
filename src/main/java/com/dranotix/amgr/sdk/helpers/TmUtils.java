package com.dranotix.amgr.sdk.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TmUtils {

    /**
     * Return true if there is an active or connecting network connection.
     * A null context is treated as connected.
     */
    public static boolean hasConnectivity(Context ctx) {

        // A null context skips the check and reports connected.
        boolean isConnected = true;
        if (ctx != null) {
            final ConnectivityManager connManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager, the result is not connected.
            if (connManager == null) {
                isConnected = false;
            } else {

                // A null NetworkInfo, meaning no active network, gives false.
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
            }
        }
        return isConnected;
    }

}
