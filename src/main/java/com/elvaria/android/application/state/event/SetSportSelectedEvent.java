/*
 * Event whose sport field is assigned after construction.
 */
package com.elvaria.android.application.state.event;

import com.elvaria.android.model.appconfig.Sport;

public class SetSportSelectedEvent {

    public Sport sport;
}
