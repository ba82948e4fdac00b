/*
 * Describes one section and row with its seats. The seats and ticketIds lists are kept side by
 * side, so seats.get(i) belongs to ticketIds.get(i).
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.helpers.TmUiUtils;

import java.util.ArrayList;
import java.util.List;

public class TmFlattenedSectionRowSeat {
    public String section_label, section_name;
    public String row_label, row_name;
    public String seat_label;
    public String eventId;

    /**
     * Both lists are created by each constructor, so they start empty and non-null. eventId is set
     * by neither constructor.
     */
    public ArrayList<Integer> seats;
    public List<String> ticketIds;

    public TmFlattenedSectionRowSeat(String secLabel, String secName) {
        section_label = secLabel;
        section_name = secName;
        seats = new ArrayList<>();
        ticketIds = new ArrayList<>();
    }

    public TmFlattenedSectionRowSeat() {
        seats = new ArrayList<>();
        ticketIds = new ArrayList<>();
    }

    /**
     * Appending to both lists in one call keeps their indexes aligned. Adding to either list
     * directly would break that pairing.
     */
    public void addSeat(int seat, String ticketId) {
        seats.add(seat);
        ticketIds.add(ticketId);
    }

    public String toString() {
        // Gives "'A' : 'Sec A', 'R1' : 'Row 1', 'S' : ..." with the seat text from getSeatsString.
        return String.format("'%s' : '%s', '%s' : '%s', '%s' : '%s'",
                section_label, section_name,
                row_label, row_name,
                seat_label, getSeatsString());

    }

    public String getSeatsString() {
        return TmUiUtils.getSeatsStringEx(seats);
    }
}
