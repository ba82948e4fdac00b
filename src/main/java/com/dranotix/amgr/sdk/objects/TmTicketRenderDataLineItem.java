/*
 * Holds one ticket's display fields as plain public fields: the delivery deferral flag, time and
 * message, account and price-code ids with labels, entry gate, three seat locator lines, VIP text
 * and colour, barcode value and URL, and an attended flag.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Date;

public class TmTicketRenderDataLineItem {
    public String ticket_id;
    public boolean is_deferred_delivery;
    public Date deferred_delivery_offset_datetime;
    public String deferred_delivery_message;
    public String account_number_id;
    public String ticket_type_price_code;
    public String account_number_label;
    public String ticket_type_price_code_label;
    public String entry_gate;
    public String entry_gate_label;
    public String seat_locator_line_1;
    public String seat_locator_line_2;
    public String seat_locator_line_3;
    public String vip_text;
    public String vip_color;
    public String barcode_url;
    public String barcode;
    public boolean is_attended;
    /**
     * Starts as an empty TmLinksEx, so it is non-null until it is reassigned.
     */
    public TmLinksEx _links = new TmLinksEx();
}
