package com.elvaria.android.gameday.events;

import com.twitter.sdk.android.core.AppSession;

/**
 * The Twitter guest session the app signed in with.
 */
public class TwitterAuthenticatedEvent {
    public final AppSession appSession;

    public TwitterAuthenticatedEvent(AppSession appSession) {
        this.appSession = appSession;
    }
}
