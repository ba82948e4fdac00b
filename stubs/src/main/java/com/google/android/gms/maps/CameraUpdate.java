// Stands in for play-services-maps' CameraUpdate: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
