/*
 * Classifies an event's ticket group; Unknown is the first value.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmEventTicketsType {
    Unknown,

    NextEvent,
    Upcoming,
    Pending,

}
