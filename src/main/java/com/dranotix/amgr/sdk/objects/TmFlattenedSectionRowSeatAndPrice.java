/*
 * Extends a section/row/seat entry with payout and buyer-price figures, built by copying an
 * existing entry.
 */
package com.dranotix.amgr.sdk.objects;

public class TmFlattenedSectionRowSeatAndPrice extends TmFlattenedSectionRowSeat {
    public String mEventId;
    public double mStartingPayout;
    public double mMinimumPayout;
    public double mBuyerPays1;
    public double mBuyerPays2;

    public TmFlattenedSectionRowSeatAndPrice(TmFlattenedSectionRowSeat fsrs) {
        section_label   = fsrs.section_label;
        section_name    = fsrs.section_name;
        row_label       = fsrs.row_label;
        row_name        = fsrs.row_name;
        seat_label      = fsrs.seat_label;
        // Assigns the same list objects rather than copies, so seats added later through either
        // entry show up in both.
        seats           = fsrs.seats;
        ticketIds       = fsrs.ticketIds;
    }
}
