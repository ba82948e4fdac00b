/*
 * Pairs a transfer id with its pending items, a pending-items type, and lists of postings and
 * tickets.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmTransferIdAndPendingItems {
    
    /**
     * Creates all three lists, so callers can add to data, postings and tickets at once.
     */
    public TmTransferIdAndPendingItems(String transferId) {
        this.transfer_id = transferId;
        this.data = new ArrayList<TmPendingItems>();

        this.postings = new ArrayList<TmPosting>();
        this.tickets = new ArrayList<TmTicketData>();
    }

    /**
     * Creates only data; postings and tickets stay null until they are assigned.
     */
    public TmTransferIdAndPendingItems() {
        this.data = new ArrayList<TmPendingItems>();
    }

    public String transfer_id;
    public List<TmPendingItems> data;

    public TmPendingItemsType pendingItemsType;

    public List<TmPosting> postings;
    public List<TmTicketData> tickets;

    @Override
    public String toString() {
        // For transfer_id "T1" with two items this gives TransferId 'T1' has 2 items, and a null
        // id prints as null.
        return String.format("TransferId '%s' has %d items", transfer_id, data.size());
    }
}
