/*
 * Callback that receives the ticket data acted on and the API call involved.
 */
package com.dranotix.amgr.sdk.objects;

public interface TmTicketActionListener {
	public void onAction(TmTicketData ticketData, TmApiCall apiCall);
}
