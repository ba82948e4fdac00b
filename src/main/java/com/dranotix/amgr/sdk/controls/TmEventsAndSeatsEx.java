/*
 * Custom LinearLayout that lists tickets grouped by event. updateView hands the ticket list to
 * TmEventManagerEx.getEventsAndTicketsFromTickets, then inflates one cell for each resulting
 * event, fills the cell's TmEventTimeVenue header and calls addSeats. addSeats asks
 * TmEventManagerEx.getFlattenedSections for section, row and seat entries and adds one three-line
 * key/value block per entry. doInit must run first, because it looks up the container that
 * updateView fills; each constructor calls it.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEventAndTickets;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeat;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.List;

public class TmEventsAndSeatsEx extends LinearLayout
{
	private Context mContext;
    private View mRootView;
    
    TmBaseContext mTmContext;
    /**
     * Last ticket list passed to updateView; null until the first call.
     */
    List<TmTicketData> mTickets = null; 
    
    LinearLayout mEvtsAndSeatsEx;
    
    //------------------------------------------------------------------
    public TmEventsAndSeatsEx(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context, null);
    }
    
    //------------------------------------------------------------------
    public TmEventsAndSeatsEx(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context, attrs);
    }

    //------------------------------------------------------------------
    public TmEventsAndSeatsEx(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        doInit(context, attrs);
    }
    
    //------------------------------------------------------------------
    private void doInit(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
    	mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views go inside this view and the inflater returns
        // this view, so mRootView is this view and the lookup below searches its new children.
        mRootView = li.inflate(R.layout.tm_events_and_seats_listing_ex, this, true);
        // The container is looked up only at runtime; in the layout editor the inflated layout is
        // shown as is and mEvtsAndSeatsEx stays null.
        if(isInEditMode() == false)
        {
            mEvtsAndSeatsEx = (LinearLayout)mRootView.findViewById(R.id.tmEvtsAndSeatsEx);
        }
    }
    
    //------------------------------------------------------------------
    // It puts the all Tickets into a flattened Events--> Seats structure
    public void updateView(TmBaseContext tmContext, List<TmTicketData> tickets) 
    //------------------------------------------------------------------
    {
    	mTmContext = tmContext;
    	mTickets = tickets;
    	// Prepare the hierarchial list of EventAndSeats - to show in the UI
        // This structure shows the Events->Seats(with sec/row/seat numbers)
        List<TmEventAndTickets> evtAndSeatLst = TmEventManagerEx.getEventsAndTicketsFromTickets(tickets);
        // The inflater comes from the TmBaseContext's activity rather than from mContext, so cells
        // are built with that activity's context.
        LayoutInflater li = (LayoutInflater) tmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Cells from an earlier call are cleared before the current tickets are shown.
    	mEvtsAndSeatsEx.removeAllViews();
    	// One cell per event, in the order getEventsAndTicketsFromTickets returns them; an empty
    	// list leaves the container empty after the clear above.
    	for(TmEventAndTickets oneEvtSeatLst : evtAndSeatLst)
    	{
    		// This is the container, which contains Event & Seats in 1 cell item
            View v = li.inflate(R.layout.tm_one_event_and_seats_ex, this, false);

            // EVENT
            TmEventTimeVenue event = (TmEventTimeVenue) v.findViewById(R.id.tmEvents);
            event.updateView(oneEvtSeatLst.event);
            
            // SEATS
            LinearLayout llSeats = (LinearLayout) v.findViewById(R.id.llSeats);
            // This view serves only as the layout parent for inflation; the seat blocks end up in
            // the cell's llSeats container.
            addSeats(tmContext.getActivity(), this, llSeats, oneEvtSeatLst.tickets);
    		
            // Setup the Item - add it to the parent
            mEvtsAndSeatsEx.addView(v);
    	}    	
    }

	//------------------------------------------------------------------
	// Add the seats using the '3 - key & value' UI
	private void addSeats(Context context, ViewGroup parent, LinearLayout seatsParent, List<TmTicketData> tickets)
	//------------------------------------------------------------------
	{
		// a. Convert the Tickets Data to a simple Flattened Sections Rows Seats data
		List<TmFlattenedSectionRowSeat> flattenedSecRows = TmEventManagerEx.getFlattenedSections(tickets);
        // b. Show the sec/row/seats in 3 rows, each row has 2 columns
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child;
        // Each flattened entry becomes one three-line block, so two entries give six key/value
        // lines.
        for(TmFlattenedSectionRowSeat secRowSeats : flattenedSecRows)
        {
        	// Inflated against parent only to get its layout parameters, then attached to
        	// seatsParent by hand; attaching during inflation would put the block in the wrong
        	// container.
        	child = li.inflate(R.layout.tm_sec_row_seats, parent, false);
        	seatsParent.addView(child);
        	// Row 1: SECTION
        	View rootView1 = child.findViewById(R.id.tmKeyVal1);
        	// The three blocks reuse the same tmItemKey and tmItemValue ids, so each lookup is
        	// scoped to its own block; searching child directly would return the first block's
        	// views every time.
        	TextView itemKeyText1 = (TextView) rootView1.findViewById(R.id.tmItemKey);
        	TextView itemValueText1 = (TextView) rootView1.findViewById(R.id.tmItemValue);

        	// Row 2: ROW
        	View rootView2 = child.findViewById(R.id.tmKeyVal2);
        	TextView itemKeyText2 = (TextView) rootView2.findViewById(R.id.tmItemKey);
        	TextView itemValueText2 = (TextView) rootView2.findViewById(R.id.tmItemValue);

        	// Row 3: SEATS
        	View rootView3 = child.findViewById(R.id.tmKeyVal3);
        	TextView itemKeyText3 = (TextView) rootView3.findViewById(R.id.tmItemKey);
        	TextView itemValueText3 = (TextView) rootView3.findViewById(R.id.tmItemValue);

        	// All three lines pass true, so fillInKeyValuesEx gets the same colon setting for
        	// section, row and seats.
        	boolean mAddColonToKey = true;

        	// SECTION (=label & name)
        	TmUiUtils.fillInKeyValuesEx(itemKeyText1, itemValueText1, secRowSeats.section_label, secRowSeats.section_name, mAddColonToKey);

        	// ROW (= label & name)
        	TmUiUtils.fillInKeyValuesEx(itemKeyText2, itemValueText2, secRowSeats.row_label, secRowSeats.row_name, mAddColonToKey);

        	// SEATS (= label & names)
        	TmUiUtils.fillInKeyValuesEx(itemKeyText3, itemValueText3, secRowSeats.seat_label, secRowSeats.getSeatsString(), mAddColonToKey);
        }        
	}
}
