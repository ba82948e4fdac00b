/*
 * Describes one ticket: its id, seat label, seat number and a general admission flag.
 */
package com.dranotix.amgr.sdk.objects.base;

public class TmTicketBase {
    public String ticket_id;
    public String seat_label;
    public int seat;
    public boolean is_general_admission;
}
