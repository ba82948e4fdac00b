package com.elvaria.android.gameday.events;

/**
 * A Twitter user signed in.
 */
public class TwitterUserLoginEvent {
}
