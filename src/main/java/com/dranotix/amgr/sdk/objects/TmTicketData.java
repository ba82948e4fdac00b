package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A ticket with its event and display fields; identity is the event plus the ticket only.
 */
public class TmTicketData {

	public String section_name; // Name as provided by the website. "39" or "249"
	public String section_label; // "SECTION 39"

	public String row_name; // Name as provided by the website. "B" or "Floor" or "GA"
	public String row_label; // "ROW B" or "FLOOR"

	public boolean isSelected;

	public TmImageInformation barcode_url = new TmImageInformation();
	public TmEvent event = new TmEvent();
	/**
	 * event and ticket start non-null; toString reads their fields without checks.
	 */
	public TmTicket ticket = new TmTicket();
	public Date deferred_delivery_offset_datetime;
	public boolean is_deferred_delivery;

	public boolean isBlock;

	public String block_seat_names;

	public List<TmTicket> block;
	public List<String> block_ticket_ids;

	/**
	 * Public and reassignable, so the add and clear methods below assume these lists are still
	 * non-null.
	 */
	public List<TmTicketData> mOtherCommonTickets=null;
	public List<TmTicketData> mOtherGroupedPendingTransferTickets=null;
	public TmTicketRenderData mTicketRenderData=null;
	
	
	public void addCommonTicket(TmTicketData ticketData) {
		mOtherCommonTickets.add(ticketData);
	}

	public void clearOtherCommonTickets() {
		mOtherCommonTickets.clear();
	}
	
	public void clearOtherGroupedPendingTransferTickets() {
		mOtherGroupedPendingTransferTickets.clear();
	}
	
	public void addGroupedPendingTransferTicket(TmTicketData ticketData) {
		mOtherGroupedPendingTransferTickets.add(ticketData);
	}
	
	public TmTicketData () {
		// Lists start empty, never null.
		mOtherGroupedPendingTransferTickets = new ArrayList<TmTicketData>();
		mOtherCommonTickets = new ArrayList<TmTicketData>();
	}
	
	@Override
	public String toString () {
		// A null event or ticket makes this throw NullPointerException.
		return String.format("EventID[%s]: '%s':'%s','%s':'%s','%s':'%s'", event.event_id, section_label, section_name, row_label, row_name, ticket.seat_label, ticket.seat);
	}
	
	/**
     * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by {@link java.util.HashMap}.
     * 
     * @return A hash code value for this object.
     * @see java.lang.Object#equals(java.lang.Object)
     * @see java.util.Hashtable
     */
    @Override
    public int hashCode()
    {
        // Combines the parts as hash = 31 * hash + part. A null part is skipped; equals never
        // matches such objects anyway.
        int hash = 29;
        
        if (event != null) {
        	hash = 31 * hash + event.hashCode();
        }
        
        if (ticket != null) {
        	hash = 31 * hash + ticket.hashCode();
        }
        
        return hash;
    }
	
    /**
     * Compares this object to the specified object. The result is <code>true</code> if and only if the argument is not <code>null</code> and is a <code>TmTicketData</code> object with an equal event and an equal ticket.
     * 
     * @param o
     *            the object to compare this object against.
     * @return <code>true</code> if the given object represents a <code>TmTicketData</code> equivalent to this object, <code>false</code> otherwise.
     * @see java.lang.Object#hashCode()
     * @see java.util.Hashtable
     */
	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null && o instanceof TmTicketData) {
			TmTicketData data = (TmTicketData) o;
			// All four parts must be non-null. Selection, block and label fields play no part.
			if (data.event != null && data.ticket != null && this.event != null && this.ticket != null && data.event.equals(this.event) && data.ticket.equals(this.ticket)) {
				result = true;
			}
		}

		return result;
	}
}
