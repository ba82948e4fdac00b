/*
 * Lists two ticket view types, Carousel and Edp, with no extra data.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmTicketViewType {
    Carousel,
    Edp
}
