package com.elvaria.android.gameday.events;

import com.squareup.otto.Bus;

/**
 * Holds the app's single Otto bus for content events.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
