/*
 * Pairs an event with the ticket groups offered for sale. The list starts empty, mEvent starts
 * null, and the group starts expanded.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmEventAndTicketGroupsForSale {
    public TmEvent mEvent;
    public List<TmTicketGroupForSale> mTicketBlocks;

    public boolean isExpanded = true;

    public TmEventAndTicketGroupsForSale() {
        mTicketBlocks = new ArrayList<>();
    }
}
