package com.elvaria.android.application.state.event;

import com.squareup.otto.Bus;

/**
 * The Otto bus for navigation events (sport and section selection, navigation data).
 */
public class NavigationBus extends Bus {

    private static final NavigationBus INSTANCE = new NavigationBus();

    private NavigationBus() {
        super("navigation");
    }

    public static NavigationBus getInstance() {
        return INSTANCE;
    }
}
