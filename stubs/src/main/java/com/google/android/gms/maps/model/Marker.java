// Stands in for play-services-maps' Marker: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> mMapMarkers;
    private final LatLng mPosition;
    private final String mTitle;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    /**
     * Public in this stub, unlike the library, where apps get markers only from
     * GoogleMap.addMarker; here the caller supplies the collection that showInfoWindow checks and
     * clears and that remove() edits.
     */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mMapMarkers = mapMarkers;
        mPosition = options.position;
        mTitle = options.title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            mInfoWindowShown = false;
        }
    }

    public void showInfoWindow() {
        if (!mVisible || mTitle == null || !mMapMarkers.contains(this)) {
            return;
        }
        for (Marker other : mMapMarkers) {
            other.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mInfoWindowShown = false;
        mMapMarkers.remove(this);
    }
}
