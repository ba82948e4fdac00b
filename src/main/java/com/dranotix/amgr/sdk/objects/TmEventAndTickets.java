/*
 * Pairs an event with its tickets and renders them as text: a header line, then one line per
 * ticket.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.List;

public class TmEventAndTickets {
    public TmEvent event;
    public List<TmTicketData> tickets;

    public TmEventAndTickets(TmEvent event, List<TmTicketData> tickets) {
        this.event = event;
        this.tickets = tickets;
    }

    public String toString() {
        String eventString;
        // Output looks like "Event [42] : 'Name'". A null event or a null tickets list throws
        // NullPointerException here or in the loop.
        eventString = String.format("Event [%s] : '%s'", event.event_id, event.name);

        for(TmTicketData ticket : tickets) {
            // Uses the platform line separator, so the text differs between Windows and Unix
            // hosts.
            eventString += System.getProperty("line.separator");
            eventString += ticket.toString();
        }
        return eventString;
    }
}
