package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSectionRowSeatAdapter;
import com.dranotix.amgr.sdk.adapter.TmSectionRowSeatAdapterEx;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeat;
import com.dranotix.amgr.sdk.objects.TmSection;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows section/row/seat data in a ListView. Every update path ends by setting a new adapter on
 * mSeats and sizing the list to its rows. In design mode mSeats is never looked up, so the update
 * methods must not be called there.
 */
public class TmSectionRowSeats extends LinearLayout {


    // member vars
    private Context mContext;
    private View mRootView;
    TmBaseContext mTmContext;
    TmSectionRowSeatAdapter mAdapter;
    ListView mSeats;

    /**
     * Constructor
     */
    public TmSectionRowSeats(Context context) {
        super(context);
        doInit(context, null);
    }

    /**
     * Constructor
     */
    public TmSectionRowSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context, attrs);
    }

    /**
     * Constructor
     */
    public TmSectionRowSeats(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doInit(context, attrs);
    }

    /**
     * do any create time setup. create any member familiars
     */
    private void doInit(Context context, AttributeSet attrs) {
        // pick up the context (needed for resources). we really don't do more than this in the blank designer view
        mContext = context;

        // grab the correct layout resource
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the inflater returns this control itself, so mRootView is this
        // layout holding the inflated children.
        mRootView = inflater.inflate(R.layout.tm_sec_row_seats_container, this, true);

        // we don't setup any control local logic when in design mode.
        if (!isInEditMode()) {
            // get a handle to the seat list
            mSeats = (ListView) mRootView.findViewById(R.id.tmSeatsListing);
        }
    }

    /**
     * For the host to tell us what to do with the row.
     */
    public void updateView(TmBaseContext tmContext, TmEvent event, List<TmSection> sections) {
        // pick up the host
        mTmContext = tmContext;

        // build the ticket data from the sections
        ArrayList<TmTicketData> ticketData = TmEventManagerEx.buildTmTicketDataFromSections(event, sections);

        // show the tickets
        updateViewEx(mTmContext, ticketData);
    }

    /**
     * For the host to pass us ticket data from a listing.
     */
    public void updateViewEx(TmBaseContext tmContext, List<TmTicketData> tickets) {
        // pick up the host
        mTmContext = tmContext;

        // flatten the tickets
        List<TmFlattenedSectionRowSeat> slist = TmEventManagerEx.getFlattenedSections(tickets);

        // show the tickets
        updateViewEx2(tmContext, slist, false);
    }

    /**
     * For the host to tell us what to do with the row.
     */
    public void updateViewEx2(TmBaseContext tmContext, List<TmFlattenedSectionRowSeat> ticketsSeatData, boolean showVertical) {
        // pick up the host
        mTmContext = tmContext;

        // now create the adapter to feed the displaying of seat data
        mAdapter = new TmSectionRowSeatAdapter(
                mTmContext,
                R.layout.tm_sec_row_seats,
                ticketsSeatData,
                null,
                showVertical);

        // apply the new list to this adapter
        mSeats.setAdapter(mAdapter);

        // size the list to fit its items
        TmUiUtils.setListViewHeightBasedOnChildren(mSeats);
    }


    /**
     * Flattens only this one group's mTickets. mTmContext is set inside updateViewEx2, not here.
     */
    public void updateViewEx3(TmBaseContext tmContext, TmTicketGroupForSale ticketGroupForSale, boolean showVertical) {

        // flatten the tickets
        List<TmFlattenedSectionRowSeat> ticketsSeatData = TmEventManagerEx.getFlattenedSections(ticketGroupForSale.mTickets);

        // call the core update view
        updateViewEx2(tmContext, ticketsSeatData, showVertical);
    }



    /**
     * Takes whole ticket groups rather than flattened seats, using the Ex adapter. That adapter is
     * not stored in mAdapter, so mAdapter still points at the last adapter built by updateViewEx2.
     */
    public void updateViewEx4(TmBaseContext tmContext, List<TmTicketGroupForSale> ticketGroupsForSale) {
        // pick up the host
        mTmContext = tmContext;

        // now create the adapter to feed the displaying of seat data
        TmSectionRowSeatAdapterEx seatAdapter = new TmSectionRowSeatAdapterEx(
                mTmContext,
                R.layout.tm_sec_row_seats,
                ticketGroupsForSale,
                null
        );

        // apply the new list to this adapter
        mSeats.setAdapter(seatAdapter);

        // size the list to fit its items
        TmUiUtils.setListViewHeightBasedOnChildren(mSeats);

        // scroll to the top after a short delay
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's looper, so this must be called on the UI
        // thread. The delay lets the resized list lay out before scrolling. If another update
        // replaces the adapter within 100 ms, the scroll applies to the new list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // scroll to the top
                mSeats.smoothScrollToPosition(0);
            }
        }, 100);
    }
}
