package com.elvaria.android.gameday.events;

/**
 * Asks the shown section to reload its content (pull to refresh).
 */
public class RefreshRequestEvent {
}
