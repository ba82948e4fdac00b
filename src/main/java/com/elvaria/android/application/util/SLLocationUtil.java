/*
 * Tells whether the device can report a location at all by asking the system location service
 * about its GPS and network providers; one enabled provider is enough. A null context or a missing
 * service counts as disabled.
 */
package com.elvaria.android.application.util;

import android.content.Context;
import android.location.LocationManager;

public class SLLocationUtil {

    private SLLocationUtil() {
    }

    /**
     * @return true when the GPS or the network location provider is switched on
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
