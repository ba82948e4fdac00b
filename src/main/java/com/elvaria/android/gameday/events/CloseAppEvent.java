package com.elvaria.android.gameday.events;

/**
 * Asks the main screen to close the app.
 */
public class CloseAppEvent {
}
