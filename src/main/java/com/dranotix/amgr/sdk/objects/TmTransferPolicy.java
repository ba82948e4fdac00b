/*
 * Holds one transfer policy: an expiry time string that is null by default, and an event id that
 * is empty by default.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTransferPolicy {
    public String expiration_datetime = null;
    public String event_id = "";
}
