// Stands in for play-services-maps' CameraUpdateFactory: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("null camera position");
        }
        return new CameraUpdate(cameraPosition);
    }
}
