/*
 * Marker event typed EVENT_DETAIL_START with no data of its own; only the inherited message can
 * carry detail.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkEventDetailStart extends AmgrSdkEvent {

    public AmgrSdkEventDetailStart()
    {
        super( EVENT_TYPE.EVENT_DETAIL_START);
    }

    private AmgrSdkEventDetailStart( EVENT_TYPE eventType )
    {
        super( eventType);
    }

}
