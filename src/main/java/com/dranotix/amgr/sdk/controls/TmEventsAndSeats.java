/*
 * Flattens a list of events, each holding ticket groups for sale, into one list of tickets and
 * hands it to the inherited updateView, so the parent class renders them as it does any ticket
 * list. The three constructors only forward to the parent.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.objects.TmEventAndTicketGroupsForSale;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.util.ArrayList;
import java.util.List;

/**
 * The events and seats listing of TmEventsAndSeatsEx, also fed from ticket groups for sale.
 */
public class TmEventsAndSeats extends TmEventsAndSeatsEx
{
    //------------------------------------------------------------------
    public TmEventsAndSeats(Context context)
    //------------------------------------------------------------------
    {
        super(context);
    }

    //------------------------------------------------------------------
    public TmEventsAndSeats(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
    }

    //------------------------------------------------------------------
    public TmEventsAndSeats(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
    }

    //------------------------------------------------------------------
    // All the tickets of every group are shown under their events
    public void updateViewEx(TmBaseContext tmContext, List<TmEventAndTicketGroupsForSale> eventsAndGroups)
    //------------------------------------------------------------------
    {
        // Tickets keep input order: events in list order, then groups within each event, then
        // tickets within each group. Example: event A with groups of 2 and 3 tickets, then event B
        // with one group of 1, gives 6 tickets with A's five first. A null list, null
        // mTicketBlocks or null mTickets throws NullPointerException.
        List<TmTicketData> tickets = new ArrayList<TmTicketData>();
        for (TmEventAndTicketGroupsForSale eventAndGroups : eventsAndGroups)
        {
            for (TmTicketGroupForSale group : eventAndGroups.mTicketBlocks)
            {
                tickets.addAll(group.mTickets);
            }
        }
        updateView(tmContext, tickets);
    }
}
