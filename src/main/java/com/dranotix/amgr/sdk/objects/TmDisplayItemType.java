/*
 * Kinds of display items as plain constants: Data, Header, and one named after the enum itself.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmDisplayItemType {
    Data,
    TmDisplayItemType,
    Header
}
