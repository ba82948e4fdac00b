package com.elvaria.android.observer;

/**
 * Used to receive updates when the sport selection changes.
 */
public interface GimbalGeofenceObserver {

    /**
     * No data is passed, so observers read the current selection themselves.
     */
    public void onSportSelectionChanged();

}
