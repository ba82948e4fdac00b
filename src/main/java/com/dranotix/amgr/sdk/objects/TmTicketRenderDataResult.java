/*
 * Result type that adds a render-data payload to TmResultBase; the payload starts as an empty
 * object.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTicketRenderDataResult extends TmResultBase {

    public TmTicketRenderData data = new TmTicketRenderData();
}
