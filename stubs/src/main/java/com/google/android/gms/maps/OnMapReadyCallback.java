// Stands in for play-services-maps' OnMapReadyCallback: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
