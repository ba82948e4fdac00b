package com.elvaria.android.gameday.events;

/**
 * A tickets link was tapped.
 */
public class TicketsLinkClickedEvent {
}
