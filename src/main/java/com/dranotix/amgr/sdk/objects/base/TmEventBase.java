/*
 * Identifies an event by its id and code, both strings.
 */
package com.dranotix.amgr.sdk.objects.base;

public class TmEventBase {
    public String event_id;
    public String event_code;
}
