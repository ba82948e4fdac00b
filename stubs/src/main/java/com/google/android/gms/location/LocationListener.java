// Stands in for play-services-location's LocationListener: the served location builds don't fit this app's play services 8.4.0.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
