/*
 * Adds nothing to Event, so it differs from an Event only in its type.
 */
package com.elvaria.android.model.schedule;

public class EmptyEvent extends Event {
}
