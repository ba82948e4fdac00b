/*
 * Names event kinds; the constant names are lowercase, so name() returns "single_event".
 */
package com.dranotix.amgr.sdk.objects;

public enum TmEventType {
    single_event,
    parking,
    event
}
