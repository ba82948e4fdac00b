/*
 * Holds the ticket groups for sale in a list that starts empty rather than null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmTicketsForSale {
    public List<TmTicketGroupForSale> mTicketBlocks = new ArrayList<TmTicketGroupForSale>();
}
