package com.elvaria.android.gameday.gimbal;

import com.gimbal.android.CommunicationManager;
import com.gimbal.android.PlaceManager;

/**
 * Starts and stops the beacon monitoring (places and communications) when the user opts in or
 * out of location services.
 */
public class GimbalAdapter {

    private static GimbalAdapter sInstance;

    private GimbalAdapter() {
    }

    public static synchronized GimbalAdapter shared() {
        if (sInstance == null) {
            sInstance = new GimbalAdapter();
        }
        return sInstance;
    }

    public void start() {
        if (!PlaceManager.getInstance().isMonitoring()) {
            PlaceManager.getInstance().startMonitoring();
        }
        if (!CommunicationManager.getInstance().isReceivingCommunications()) {
            CommunicationManager.getInstance().startReceivingCommunications();
        }
    }

    public void stop() {
        PlaceManager.getInstance().stopMonitoring();
        CommunicationManager.getInstance().stopReceivingCommunications();
    }
}
