package com.elvaria.android.gameday.events;

/**
 * The user's location services opt-in choice.
 */
public class LocationServicesChangedEvent {
    public final boolean enabled;

    public LocationServicesChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
