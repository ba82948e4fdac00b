/*
 * Declares one no-argument method for implementers to notify geofence observers.
 */
package com.elvaria.android.observer;

/**
 * Notifies geofence observers.
 */
public interface GimbalGeofenceObservable {

    public void notifyGeofenceObserver();

}
