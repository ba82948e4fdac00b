/*
 * Names the states an event can take; under EnumTypeAdapterFactory, unmatched strings read as
 * UNKNOWN.
 */
package com.elvaria.android.model.schedule;

public enum EventStatus {
    SCHEDULED,
    PRE_GAME,
    IN_PROGRESS,
    FINAL,
    CANCELLED,
    DELAYED,
    POSTPONED,
    UNKNOWN
}
