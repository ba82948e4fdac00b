// Stand-in for the Gimbal beacon SDK, which no registry serves: told when a visit to a place starts and ends.
package com.gimbal.android;

public abstract class PlaceEventListener {
    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
