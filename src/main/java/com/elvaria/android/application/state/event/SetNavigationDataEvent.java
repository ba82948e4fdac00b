/*
 * Event pairing an app config with its sports list; NavigationEventProducer builds it and may pass
 * null for either field.
 */
package com.elvaria.android.application.state.event;

import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Sport;

import java.util.List;

public class SetNavigationDataEvent {

    public AppConfig appConfig;
    public List<Sport> sportsList;

    public SetNavigationDataEvent(AppConfig appConfig, List<Sport> sportsList) {
        this.appConfig = appConfig;
        this.sportsList = sportsList;
    }
}
