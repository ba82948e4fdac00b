// Stand-in for the Gimbal beacon SDK, which no registry serves: handed the communications of a visit or push, and the ones whose notification was tapped.
package com.gimbal.android;

import java.util.Collection;
import java.util.List;

public abstract class CommunicationListener {
    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
        return communications;
    }

    public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
        return communications;
    }

    public void onNotificationClicked(List<Communication> communications) {
    }
}
