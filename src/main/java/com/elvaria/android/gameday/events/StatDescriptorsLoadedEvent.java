package com.elvaria.android.gameday.events;

/**
 * The stat descriptors are in the app state.
 */
public class StatDescriptorsLoadedEvent {
}
