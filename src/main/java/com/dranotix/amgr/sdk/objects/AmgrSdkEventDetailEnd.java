/*
 * Marker event typed EVENT_DETAIL_END with no data of its own; only the inherited message can
 * carry detail.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkEventDetailEnd extends AmgrSdkEvent {

    public AmgrSdkEventDetailEnd()
    {
        super( EVENT_TYPE.EVENT_DETAIL_END);
    }

    private AmgrSdkEventDetailEnd( EVENT_TYPE eventType )
    {
        super( eventType);
    }
}
