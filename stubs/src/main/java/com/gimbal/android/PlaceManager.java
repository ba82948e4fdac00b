// Stand-in for the Gimbal beacon SDK, which no registry serves: there are no beacons to sense, so visits are handed in through visitStarted/visitEnded and reach the listeners while monitoring is on.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public class PlaceManager {
    private static PlaceManager sInstance;

    private final List<PlaceEventListener> mListeners = new ArrayList<>();
    private boolean mMonitoring;

    private PlaceManager() {
    }

    public static synchronized PlaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlaceManager();
        }
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public void startMonitoring() {
        mMonitoring = true;
    }

    public void stopMonitoring() {
        mMonitoring = false;
    }

    public boolean isMonitoring() {
        return mMonitoring;
    }

    public void visitStarted(Visit visit) {
        if (mMonitoring) {
            for (PlaceEventListener listener : new ArrayList<>(mListeners)) {
                listener.onVisitStart(visit);
            }
        }
    }

    public void visitEnded(Visit visit) {
        if (mMonitoring) {
            for (PlaceEventListener listener : new ArrayList<>(mListeners)) {
                listener.onVisitEnd(visit);
            }
        }
    }
}
