/*
 * Event whose section field is assigned after construction.
 */
package com.elvaria.android.application.state.event;

import com.elvaria.android.model.appconfig.Section;

public class SetSectionSelectedEvent {

    public Section section;
}
