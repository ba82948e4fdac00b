/*
 * Base for SDK events: a type set once at construction, with no setter, plus a free-text message
 * field.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkEvent {


    public enum EVENT_TYPE { LOGIN, ACTION_BAR, EVENT_DETAIL_START, EVENT_DETAIL_END, UNKNOWN };

    private EVENT_TYPE eventType;
    public String  message;

    public AmgrSdkEvent()
    {
        // The no-argument form tags the event UNKNOWN.
        eventType = EVENT_TYPE.UNKNOWN;
    }

    public AmgrSdkEvent( EVENT_TYPE eventType )
    {
        this.eventType = eventType;
    }

    public EVENT_TYPE getEventType() { return eventType; }

}
