/*
 * Event holding one public flag, enabled, read directly by its receiver.
 */
package com.elvaria.android.application.state.event;

public class EnableDisableSportSelectorEvent {

    public boolean enabled;
}
