/*
 * Plain holder of seat locator lines, account number, entry gate and price code values, mostly
 * with labels.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTicketBackText {
	public String seat_locator_line_1;
	public String seat_locator_line_2;
	public String seat_locator_line_3;
	public String account_number_label;
	public int account_number_id;
	public String entry_gate;
	public String entry_gate_label;
	public String ticket_type_price_code;
	public String ticket_type_price_code_label;
}
