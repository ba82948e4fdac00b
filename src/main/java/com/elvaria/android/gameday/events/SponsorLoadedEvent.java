package com.elvaria.android.gameday.events;

/**
 * The sponsors feed has been loaded into the application.
 */
public class SponsorLoadedEvent {
}
