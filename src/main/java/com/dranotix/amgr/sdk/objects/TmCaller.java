package com.dranotix.amgr.sdk.objects;

/**
 * Unknown is the first constant and holds ordinal 0; reordering shifts every ordinal.
 */
public enum TmCaller {
    Unknown,
    NextEvent,
    AllEvents,
    Activities,
    Accounts
}
