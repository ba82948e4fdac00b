/*
 * Shows the result of accepting or declining one or more pending ticket offers. The caller hands
 * in the page mode, the pending items and, when declining, the note sent back to the sender
 * through the setters, and bindWidgets then reads all three. The title, message, summary text and
 * button depend on the mode. Ticket and event totals from every pending item feed the plural
 * summary strings and the events-and-seats list. The screen is left through the action bar or the
 * view-event button, each of which returns home with a different tag, while back presses are
 * swallowed.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;

import java.util.ArrayList;
import java.util.List;

public class TmPendingOfferAcceptedFragment extends TmBaseFragment {

	private static final String TAG = MiscUtils.makeLogTag(TmPendingOfferAcceptedFragment.class);

	/**
	 * Accept selects the accepted layout; any other value, including null, takes the declined
	 * branch in bindWidgets.
	 */
	private TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode mPendingAcceptPageMode;
	private TmTransferIdAndPendingItems mPendingItems;
    /**
     * Only read in declined mode, where it is shown as the message to the sender.
     */
    private String mNotesToSender;

	private TextView mOfferAcceptText;

	private TextView mMsg;

	private TextView mMsgFromPerson;

	private TextView mPageTitle;

	private View mLLMessage;
    private Button mViewEvent;
    	
    @Override
	int getLayout() {
		return R.layout.tm_pending_offer_accepted;
	}

    /**
     * These three setters must run before bindWidgets, which dereferences mPendingItems directly.
     */
    public void setPendingAcceptPageMode(TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode pageMode) {
    	mPendingAcceptPageMode = pageMode;
    }

    public void setPendingItems(TmTransferIdAndPendingItems items) {
    	mPendingItems = items;
    }

    public void setNotesToSender(String notes) {
    	mNotesToSender = notes;
    }

	@Override
	protected void setupActionBar() {
		updateActionBar(View.VISIBLE, getString(R.string.tm_close));
	}

	@Override
    protected void bindWidgets(View rootView) {
		// The first pending item supplies the sender, the incoming note and the view-event target,
		// so data must hold at least one entry or get(0) throws.
		final TmPendingItems pendingItem = mPendingItems.data.get(0);
        mEventAndSeatsText = (TextView) rootView.findViewById(R.id.tmEventAndSeatsText);
        mEventsAndSeats = (TmEventsAndSeats) mRootView.findViewById(R.id.tmEventsAndSeats);

        mLLMessage = rootView.findViewById(R.id.tmLLMessage);
    	
    	mPageTitle = (TextView) rootView.findViewById(R.id.tmPageTitle);
		mMsgFromPerson = (TextView) rootView.findViewById(R.id.tmMsgFromPerson);
		mMsg = (TextView) rootView.findViewById(R.id.tmMsg);
    	mOfferAcceptText = (TextView) rootView.findViewById(R.id.tmOfferAcceptText);
    	mViewEvent = (Button) rootView.findViewById(R.id.tmViewEvent);
		mViewEvent.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				navigateToTicketView(pendingItem);
			}
		});        
        applyTmStyle(rootView);
    	
    	Resources res = getResources();
        // Totals cover every pending item: two items holding 3 and 1 tickets give ticketsCount 4
        // and eventCount 2, that is one event per pending item.
        int ticketsCount = 0;
        for (TmPendingItems pendingItems : mPendingItems.data) {
        	ticketsCount += TmEventManagerEx.getTicketsCount(pendingItems);
        }
        int eventCount = mPendingItems.data.size();
        String ticketsText = res.getQuantityString(R.plurals.tm_number_tickets, ticketsCount, ticketsCount);
        String eventsText = res.getQuantityString(R.plurals.tm_number_events, eventCount, eventCount);
        String fromText = TmUiUtils.getPersonText(res, R.string.tm_from_person, pendingItem.sender);
        // The has/have plural follows the ticket count, not the event count, so 1 ticket across 2
        // events still reads as singular.
        String hasHaveText = res.getQuantityString(R.plurals.tm_has_have, ticketsCount, ticketsCount);
        String finalOfferText;
    	if (mPendingAcceptPageMode == TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode.Accept) {
        	mPageTitle.setText(res.getText(R.string.tm_offer_accepted));
        	// With no note from the sender, the whole message block is hidden rather than left
        	// empty.
        	if (TextUtils.isEmpty(pendingItem.note)) {
    			mLLMessage.setVisibility(View.GONE);
        	}
    		else {
				mMsgFromPerson.setText(TmUiUtils.getPersonText(res, R.string.tm_message_from_person, pendingItem.sender));
	    		mMsg.setText(pendingItem.note);
	    	}
    		// The four format arguments are passed in a fixed order: tickets, events, sender,
    		// has/have, which the format string must match.
    		finalOfferText = String.format(res.getString(R.string.tm_pending_offer_accepted), ticketsText, eventsText, fromText, hasHaveText);
        }
    	else {
    		// Declining keeps the same counts and sender, but the message shown is the one the
    		// user wrote to the sender.
    		mPageTitle.setText(res.getText(R.string.tm_offer_declined));
    		// should have entered a msg to sender
    		if (TextUtils.isEmpty(mNotesToSender)) {
    			mLLMessage.setVisibility(View.GONE);        		
        	}
    		else {
	    		mMsg.setText(mNotesToSender);
	    		mMsgFromPerson.setText(TmUiUtils.getPersonText(res, R.string.tm_message_to_person, pendingItem.sender));
    		}
    		finalOfferText = String.format(res.getString(R.string.tm_pending_offer_declined), ticketsText, eventsText, fromText, hasHaveText);
    		// A declined offer has no event to open, so the view-event button is hidden.
    		mViewEvent.setVisibility(View.GONE);
    	}
    	mOfferAcceptText.setText(finalOfferText);
    	// Ticket data from all pending items is flattened into one list, so the seat list matches
    	// ticketsCount.
    	List<TmTicketData> allTickets = new ArrayList<TmTicketData> ();
        for (TmPendingItems pendingItems : mPendingItems.data) {
        	ArrayList<TmTicketData> tickets = TmEventManagerEx.buildTmTicketData(pendingItems);
        	allTickets.addAll(tickets);
        }
    	mEventsAndSeats.updateView(mTmContext, allTickets);
    	
        String eventsHeaderText = res.getQuantityString(R.plurals.tm_number_events_header, eventCount, eventCount);
        String seatsHeaderText = res.getQuantityString(R.plurals.tm_number_seats_header, ticketsCount, ticketsCount);
        mEventAndSeatsText.setText(res.getString(R.string.tm_events_and_seats, eventsHeaderText, seatsHeaderText));
	}

	TmEventsAndSeats mEventsAndSeats;
    private TextView mEventAndSeatsText;

    @Override
	public boolean onTmBackPressed() {
    	// consume back press so the user leaves through the action bar
    	return true;
	}

	@Override
    public boolean isFullScreenFragment() {
		return setIsFullScreenFragment(true);
	}
	
    private void navigateToTicketView(TmPendingItems pendingItem) {
    	goHome("all_events");
	}

	@Override
	public void onTmActionBarModeClicked(int id) {
		// Data is marked dirty before returning home, so the activity screen reloads after the
		// accept or decline.
		TmLocal.setIsDataDirty(true);
		goHome("activity");
	}

}
