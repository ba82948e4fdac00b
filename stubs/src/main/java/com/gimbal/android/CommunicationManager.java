// Stand-in for the Gimbal beacon SDK, which no registry serves: communications are handed in through communicationsReceived/notificationClicked and reach the listeners while receiving is on.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunicationManager {
    private static CommunicationManager sInstance;

    private final List<CommunicationListener> mListeners = new ArrayList<>();
    private boolean mReceiving;

    private CommunicationManager() {
    }

    public static synchronized CommunicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommunicationManager();
        }
        return sInstance;
    }

    public void addListener(CommunicationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(CommunicationListener listener) {
        mListeners.remove(listener);
    }

    public void startReceivingCommunications() {
        mReceiving = true;
    }

    public void stopReceivingCommunications() {
        mReceiving = false;
    }

    public boolean isReceivingCommunications() {
        return mReceiving;
    }

    public void communicationsReceived(Collection<Communication> communications, Visit visit) {
        if (mReceiving) {
            for (CommunicationListener listener : new ArrayList<>(mListeners)) {
                // The returned collection is dropped and no notification is posted, whereas the
                // Gimbal SDK shows notifications for the communications the listener returns.
                listener.presentNotificationForCommunications(new ArrayList<>(communications), visit);
            }
        }
    }

    public void notificationClicked(List<Communication> communications) {
        if (mReceiving) {
            for (CommunicationListener listener : new ArrayList<>(mListeners)) {
                listener.onNotificationClicked(new ArrayList<>(communications));
            }
        }
    }
}
