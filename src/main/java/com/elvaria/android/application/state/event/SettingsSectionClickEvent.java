/*
 * Marker event with no data for a settings section click.
 */
package com.elvaria.android.application.state.event;

public class SettingsSectionClickEvent {
}
