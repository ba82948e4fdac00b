/*
 * Groups several TmTicketData into one entry that is itself a TmTicketData. Seats are derived by
 * turning each ticket's seat into a string, and getContiguousSeats rebuilds that list from
 * contiguousTickets on every call.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmContiguousTicketData extends TmTicketData {

    public List<TmTicketData> contiguousTickets;

    private List<String> contiguousSeats;

    public TmContiguousTicketData() {
        super();
        contiguousTickets = new ArrayList<TmTicketData>();
        contiguousSeats = new ArrayList<String>();
    }

    public TmContiguousTicketData(List<TmTicketData> suppliedTickets) {
        super();
        // Keeps the caller's list itself, not a copy, so later changes to it show here; a null
        // list makes computeContiguousSeats throw.
        contiguousTickets = suppliedTickets;
        contiguousSeats = computeContiguousSeats();
    }


    private List<String> computeContiguousSeats() {
        List<String> newContiguousSeats;
        newContiguousSeats = new ArrayList<String>(contiguousTickets.size());
        // Seats keep ticket order, e.g. tickets with seats 5, 6 and 7 give "5", "6", "7".
        for (TmTicketData ticketData : contiguousTickets) {
            newContiguousSeats.add(String.valueOf(ticketData.ticket.seat));
        }
        return newContiguousSeats;
    }

    public List<String> getContiguousSeats() {
        // Recomputed on each call so the seats match the current contiguousTickets
        contiguousSeats = computeContiguousSeats();
        return contiguousSeats;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append("contiguousTickets: ");
        int i = 0;
        // Separators go only between entries, so three tickets get ", " after indices 0 and 1; the
        // superclass text follows.
        for (TmTicketData tmTicketData : contiguousTickets) {
            builder.append("ticketData ").append(i).append(": ").append(tmTicketData);
            if (i < contiguousTickets.size() - 1) {
                builder.append(", ");
            }
            i++;
        }
        builder.append(" ").append(super.toString());
        builder.append("]");

        return builder.toString();
    }
}
