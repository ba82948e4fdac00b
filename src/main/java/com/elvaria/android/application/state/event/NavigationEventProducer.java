package com.elvaria.android.application.state.event;

import com.elvaria.android.application.SLAppState;
import com.squareup.otto.Produce;

/**
 * Produces the current navigation data on the {@link NavigationBus}, so a subscriber that
 * registers after the data was posted still receives it. Nothing is produced while no app config
 * is loaded.
 */
public class NavigationEventProducer {

    private SLAppState mAppState;
    private boolean mRegistered = false;

    public NavigationEventProducer(SLAppState appState) {
        mAppState = appState;
    }

    public void register() {
        if (!mRegistered) {
            NavigationBus.getInstance().register(this);
            mRegistered = true;
        }
    }

    public void unregister() {
        if (mRegistered) {
            NavigationBus.getInstance().unregister(this);
            mRegistered = false;
        }
    }

    public void destroy() {
        unregister();
        mAppState = null;
    }

    @Produce
    public SetNavigationDataEvent produceSetNavigationDataEvent() {
        if (mAppState == null || mAppState.getAppConfig() == null) {
            return null;
        }
        return createSetNavigationDataEvent();
    }

    public SetNavigationDataEvent createSetNavigationDataEvent() {
        return new SetNavigationDataEvent(mAppState == null ? null : mAppState.getAppConfig(),
                mAppState == null ? null : mAppState.getSports());
    }
}
