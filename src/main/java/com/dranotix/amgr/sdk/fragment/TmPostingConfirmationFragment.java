/*
 * Confirms that ticket groups were posted for sale and shows the events, seats and posting
 * preferences that apply. The caller passes the event and ticket-group list through
 * setEventsAndTicketGroups. bindWidgets finds the views, and beginDataLoading fills them, so it
 * relies on those views already being bound. Leaving through the button or the action bar clears
 * the selected events and the stored posting preferences before returning home, while back presses
 * are swallowed.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.controls.TmPostingPreferencesControl;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEventAndTicketGroupsForSale;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.util.List;

public class TmPostingConfirmationFragment extends TmBaseFragment {

	public TmPostingConfirmationFragment() {
		// TAG is an inherited field, set per instance here.
		TAG = MiscUtils.makeLogTag(TmPostingConfirmationFragment.class);
	}
	
	List<TmEventAndTicketGroupsForSale> mEventAndTicketGroupsForSale;
	TmPostingPreferences mPostingPreferences;
	/**
	 * Must be called before beginDataLoading, which iterates this list without a null check.
	 */
	public void setEventsAndTicketGroups(List<TmEventAndTicketGroupsForSale> data, TmPostingPreferences postingPreferences) {
		mEventAndTicketGroupsForSale = data;
		mPostingPreferences = postingPreferences;
	}

	@Override
	int getLayout() {
		return R.layout.tm_posting_confirmed;
	}

	@Override
	protected void setupActionBar() {
		updateActionBar(View.GONE, getString(R.string.tm_close));
	}

	TmPostingPreferencesControl mPostingPreferencesCtrl;
	TmEventsAndSeats mEventsAndSeats;
	
	@Override
	protected void bindWidgets(View rootView) {
        mPostingPreferencesCtrl = (TmPostingPreferencesControl) rootView.findViewById(R.id.tmPostingPreferences);
        mEventsAndSeats = (TmEventsAndSeats) mRootView.findViewById(R.id.tmEventsAndSeats);
        Button btnViewEvents = (Button) mRootView.findViewById(R.id.tmBtnViewEvents);
        mEventAndSeatsText = (TextView) rootView.findViewById(R.id.tmEventAndSeatsText);
        btnViewEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gotoNextView();
            }
        });
	}
	
	@Override
	protected void beginDataLoading() {
    	Resources res = mTmContext.getActivity().getResources();
        // Events count one per list entry, and seats count every ticket in every block: two events
        // with blocks of 2, 3 and 1 tickets give eventCount 2 and ticketsCount 6.
        int eventCount = mEventAndTicketGroupsForSale.size();
        int ticketsCount = 0;
        for (TmEventAndTicketGroupsForSale tg : mEventAndTicketGroupsForSale) {
        	for (TmTicketGroupForSale tgs : tg.mTicketBlocks) {
        		ticketsCount += tgs.mTickets.size();
        	}
        }
	    String eventsHeaderText = res.getQuantityString(R.plurals.tm_number_events_header, eventCount, eventCount);
	    String seatsHeaderText = res.getQuantityString(R.plurals.tm_number_seats_header, ticketsCount, ticketsCount);
	    mEventAndSeatsText.setText(res.getString(R.string.tm_events_and_seats, eventsHeaderText, seatsHeaderText));
	    
        boolean showCheckBoxes = false;
    	boolean showEdit = false;
    	// The displayed preferences are fetched from TmAccountManagerProxy for the current context
    	// at load time.
    	TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        List<TmPreferenceItem> preferenceItems = TmUiUtils.getPostingPreferencesForDisplayEx(mTmContext, prefs);
		boolean adjustHeight = true;
		// The read-only summary shows no checkboxes and no edit control, passes null and 0 for the
		// remaining options, and lets the control adjust its height.
		mPostingPreferencesCtrl.updateView(mTmContext, showCheckBoxes, showEdit, null, preferenceItems, 0, adjustHeight);
		mEventsAndSeats.updateViewEx(mTmContext, mEventAndTicketGroupsForSale);
	}

	TextView mEventAndSeatsText;

	/**
	 * Selection and posting preferences are cleared first, so the next flow starts empty once home
	 * is reached.
	 */
	private void gotoNextView() {
    	TmLocal.clearSelectedEvents();
        TmAccountManagerProxy.setPostingPreferences(null);
        goHome("next");		
	}

	@Override
	public void onTmActionBarModeClicked(int id) {
		gotoNextView();
	}

	@Override
	public boolean onTmBackPressed() {
    	// consume back press so the user leaves through the action bar
    	return true;
	}

}
