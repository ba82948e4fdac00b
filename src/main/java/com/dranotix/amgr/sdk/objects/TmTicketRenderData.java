/*
 * Render data for a ticket; its line items start as a one-slot array whose slot is null until set.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTicketRenderData {
	public String event_name_label;
	public String terms_and_conditions;
	public String terms_and_conditions_label;
	public String venue_phone_label;
	public String venue_address_label;
	public TmEvent event = new TmEvent();
	public TmTicketRenderDataLineItem[] ticket_render_data_line_items = new TmTicketRenderDataLineItem[1];
}
