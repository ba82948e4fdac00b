/*
 * Group of ticket data named by mGroupId; toString reports the id and how many entries mTickets
 * holds.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmTicketGroup {

	public List<TmTicketData> mTickets = new ArrayList<TmTicketData>();
	public List<TmTicketData> mOtherTickets;
	public String mGroupId = "";
	
	public TmTicketGroup () {
		mOtherTickets = new ArrayList<TmTicketData>();
	}
	
	/**
	 * Only the no-argument constructor creates mOtherTickets; this one leaves it null and adds the
	 * single ticket.
	 */
	public TmTicketGroup (TmTicketData ticketData) {
		addTicket(ticketData);
	}
	public void addTicket(TmTicketData ticketData) {
		mTickets.add(ticketData);
	}
	
	public TmTicketData get(int index) {
		return mTickets.get(index);
	}
	
	@Override
	public String toString() {
		return String.format("Group : '%s', %d Tickets", mGroupId, mTickets.size());
	}
}
