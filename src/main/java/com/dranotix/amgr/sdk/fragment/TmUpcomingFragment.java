/*
 * Shows the signed-in member's upcoming events as a selectable list, split into scheduled and
 * unscheduled events, with a tappable block that toggles between the two. refreshView either jumps
 * straight to ticket selection for an event id left in TmLocal's bundle args, or asks
 * TmEventManagerEx for upcoming events, whose listener hands the results to showEvents. showEvents
 * builds the adapter from mFilteredEvents, so checked adapter positions index into that list.
 * Checked events are stored in TmLocal per view mode, and the continue action or a single tap
 * opens TmEdpFragment for them; onPause clears both the adapter's and TmLocal's selections.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmUpcomingAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmNoData;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;

import java.util.ArrayList;
import java.util.List;

public class TmUpcomingFragment extends TmBaseSelectableListFragment implements View.OnClickListener {
	/**
	 * Shared by getInstance; a fragment built directly with new is not stored here.
	 */
	static TmUpcomingFragment sInstance;

	/**
	 * Returns one shared instance; its TmBaseContext is rebuilt from the activity passed on every
	 * call. Stored event selections are cleared on every call, even when the instance is reused.
	 */
	public static TmUpcomingFragment getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new TmUpcomingFragment();
		}
		sInstance.mTmContext = new TmBaseContext(activity);

		TmLocal.clearSelectedEvents();

		return sInstance;
	}

	public TmUpcomingFragment(){
		mLoadDataOnLaunch = false;

		TAG = MiscUtils.makeLogTag(TmUpcomingFragment.class);
	}

	/**
	 * Set by showEvents from the latest list; it decides whether the toggle block is shown.
	 */
	boolean mHasUnscheduledEvents = false;
	protected TextView mEventLine1 = null;
	/**
	 * Full list from the last successful load, kept so the toggle can re-split it without a new
	 * request; null before the first load.
	 */
	protected List<TmEvent> mEvents = null;
	/**
	 * The list the current adapter was built from; checked positions are looked up here.
	 */
	protected List<TmEvent> mFilteredEvents;
	protected TmNoData mTmNoData;
	protected boolean mShowCheckBoxes = true;
	protected View mViewUnscheduledBlock = null;
    /**
     * Flipped by the toggle in onCreateView; showEvents forces it back to Scheduled when no
     * unscheduled events exist.
     */
    protected PageViewMode mPageViewMode = PageViewMode.Scheduled;
    protected boolean mRestoreActionBar = true;
    boolean mForceDataLoad = false;

	enum PageViewMode {
		Scheduled,  
		Unscheduled,
		All
	}

	/**
	 * Syncs the toggle block and its label with the mode: in Scheduled mode the label offers the
	 * unscheduled events, and in any other mode it offers the way back. In Scheduled mode with no
	 * unscheduled events the label keeps its old text and the block is hidden.
	 */
	private void switchControls() {

        if (mHasUnscheduledEvents) {
            mViewUnscheduledBlock.setVisibility(View.VISIBLE);
        }
        else {
            mViewUnscheduledBlock.setVisibility(View.GONE);
        }

		if (mPageViewMode == PageViewMode.Scheduled) {
			if (mHasUnscheduledEvents) {
				mEventLine1.setText(getResources().getString(R.string.tm_unscheduled_text));
		}
		}
		else {
			mEventLine1.setText(getResources().getString(R.string.tm_back_to_scheduled));
		}
	}    

	/**
	 * Success path of the upcoming-events request; keeps the full list in mEvents and renders it
	 * with the current checkbox setting.
	 */
	private void onReceivedUpcomingEventsData(List<TmEvent> events) {
		hidePleaseWait();

		mEvents = events;

		showEvents(mEvents, mShowCheckBoxes);

	}

	/**
	 * Splits the events by is_scheduled, picks one half by mode and rebuilds the adapter; an empty
	 * list shows the no-data panel instead. For example, 3 scheduled and 0 unscheduled events with
	 * the mode on Unscheduled reset the mode to Scheduled, hide the toggle block and list all 3.
	 */
	protected void showEvents(List<TmEvent> events, boolean showCheckBoxes) {

        if (events.size() > 0) {
        	
            List<TmEvent> scheduledEvents = new ArrayList<>();
            List<TmEvent> unscheduledEvents = new ArrayList<>();
            
            // sort the events into two lists
            for (TmEvent event : events) {
            	if (!event.is_scheduled) {
            		unscheduledEvents.add(event);
            	}
            	else {
            		scheduledEvents.add(event);
            	}
            }

        	// Determine if there are unscheduled events
            mHasUnscheduledEvents = !unscheduledEvents.isEmpty();
            // Without unscheduled events the toggle is hidden, so the scheduled list is shown.
            if (!mHasUnscheduledEvents) {
            	mPageViewMode = PageViewMode.Scheduled;
            }

            // choose list based on view mode
            if (mPageViewMode == PageViewMode.Unscheduled) {            	
            	mFilteredEvents = unscheduledEvents;
            }
            else {
            	mFilteredEvents = scheduledEvents;
            }
            
            mViewUnscheduledBlock.setVisibility(mHasUnscheduledEvents ? View.VISIBLE : View.GONE);
            getListView().setVisibility(View.VISIBLE);
            mTmNoData.setVisibility(View.GONE);
            // A new adapter is built on each call, so earlier checkbox state is dropped whenever
            // the list is rebuilt.
            mAdapter = new TmUpcomingAdapter(mTmContext, R.layout.tm_upcoming_block, mFilteredEvents, this);
            ((TmUpcomingAdapter)mAdapter).setShowCheckBoxes(showCheckBoxes);
        	mAdapter.setPrimaryColor(mTmContext.getPrimaryColor());
        	setListAdapter(mAdapter);
    		switchControls();

        }
        else {
        	getListView().setVisibility(View.GONE);
        	mViewUnscheduledBlock.setVisibility(View.GONE);
        	mTmNoData.setVisibility(View.VISIBLE);
        	mTmNoData.updateView(getString(R.string.tm_no_events),
        			getString(R.string.tm_no_events_msg));
        }
	}

    /**
     * Common error handling runs first; only a NO_INVENTORY code in the first error also switches
     * the screen to the empty state, with checkboxes off.
     */
    private void onReceivedUpcomingEventsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
		
		handleSalErrorCommon(callerContext, error);

		if (error.errors != null && error.errors.size() > 0) {
			// no data available
			if (error.errors.get(0).error_code == TmErrorCode.NO_INVENTORY)	{
				showEvents(new ArrayList<TmEvent>(), false);
			}
		}

	}

    /**
     * Passed inside the TmCallerContext in refreshView, so request results come back to this
     * fragment's handlers.
     */
    TmEventManagerEx.NextEventsDataListener upcomingEventsDataListener = new TmEventManagerEx.NextEventsDataListener() {
		
		@Override
		public void onNextEventsData(TmCallerContext callerContext, List<TmEvent> events) {
			onReceivedUpcomingEventsData(events);
		}

		@Override
		public void onNextEventsDataError(TmCallerContext callerContext,
				TmApiErrorResponse error) {
			onReceivedUpcomingEventsDataError(callerContext, error);			
		}
	};

	@Override
	protected int getSelectionCount() {
		return TmLocal.getSelectedEvents().size();
	}

	@Override
	protected void handleCheckBoxClick() {

        List<Integer> selectedItems = mAdapter.getCurrentCheckedPositions();

        ArrayList<TmEvent> selectedEvents = new ArrayList<>();
        
        for (Integer i : selectedItems) {
        	TmEvent event = mFilteredEvents.get(i);
        	if (!event.is_large) {	// exclude large events from any action
            	selectedEvents.add(event);        		
        	}
        }

        if (mPageViewMode == PageViewMode.Scheduled) {
        	TmLocal.setSelectedScheduledEvents(selectedEvents);            
        }
        else {
        	TmLocal.setSelectedUnscheduledEvents(selectedEvents);
        
        }

	}

	@Override
	void handleSingleListItemClick(View v) {

		ArrayList<TmEvent> selectedEvents = new ArrayList<>();
        List<Integer> selectedItems = mAdapter.getCurrentCheckedPositions();
        for (Integer i : selectedItems) {
            TmEvent event = mFilteredEvents.get(i);
            selectedEvents.add(event);
        }

        nowLaunchTicketsViewFragment(selectedEvents);
	}

    /**
     * Lists the names of large events in a dialog, then opens ticket selection for the whole
     * passed list when it is not empty; large events are not removed from that list.
     */
    private void nowLaunchTicketsViewFragment(ArrayList<TmEvent> selectedEvents) {
        
    	List<String> eventNames = new ArrayList<>();

    	for(TmEvent event : selectedEvents) {
    		if (event.is_large) {
    			eventNames.add(event.name);
    		}
    	}
    	
        showLargeEventMessage(eventNames);

        if (selectedEvents.size() > 0) {
            showTicketSelection(selectedEvents, null);
        }

	}

	/**
	 * No dialog appears when no names are given. The text is the info string, a blank line, then
	 * each name on its own line with HTML markup stripped by Html.fromHtml; for two large events
	 * that is header, blank line, first name, second name.
	 */
	private void showLargeEventMessage(List<String> eventNames) {

		if (eventNames.size() > 0) {
			
	        StringBuilder sb = new StringBuilder();

	        sb.append(getString(R.string.tm_large_event_info));
	        sb.append(System.getProperty("line.separator"));
	        sb.append(System.getProperty("line.separator"));
	        
	        for (String name : eventNames) {
	        	sb.append(Html.fromHtml(name).toString());
	        	sb.append(System.getProperty("line.separator"));
	        }
	        
			showAppDialog(null, getString(R.string.tm_large_event), sb.toString());
		}
	}

	private void launchTicketsViewFragment()
    {
        // Continue-action path: it takes the selection stored by handleCheckBoxClick rather than
        // the adapter's checks.
        ArrayList<TmEvent> selectedEvents = TmLocal.getSelectedEvents();
        nowLaunchTicketsViewFragment(selectedEvents);

    }


	@Override
	int getActionModeMenuId() {
		return R.menu.tm_upcoming_continue;
	}

	@Override
	boolean handleActionItemClicked(int itemId) {
        boolean rv = false;
        
        // Only the continue item is handled; returning false for other ids leaves them to the
        // caller.
        if (itemId == R.id.tm_continue) {
        	launchTicketsViewFragment();
            rv = true;
        }

		return rv;
	}
	
	// Show ticket list
    private void showTicketSelection(List<TmEvent> selectedEvents, List<String> eventIds) {
        // Callers here pass either selectedEvents or eventIds; each non-null one is set on the new
        // fragment.
        TmEdpFragment ticketsFragment = new TmEdpFragment(); 

        // Marks this flow as viewing tickets rather than selling before the next screen opens.
        TmLocal.setIsGoingToSell(false);

        if (selectedEvents != null) {
        	ticketsFragment.setEvents(TmEventTicketsType.Upcoming, selectedEvents);
        }
        
        if (eventIds != null) {
        	ticketsFragment.setEventIds(TmEventTicketsType.Upcoming, eventIds);
        }
        
        ticketsFragment.setShowEventListings(true);
        ticketsFragment.setClickType(TmBaseAdapter.TmClickType.View);
        
        launchFragmentEx2(ticketsFragment, "Events(s)");
    }    
   

	// The screen's own layout binds the views showEvents uses; a tap on the unscheduled block
	// switches between the scheduled and the unscheduled events.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tm_upcoming, container, false);
		mViewUnscheduledBlock = view.findViewById(R.id.tmUnscheduledBlock);
		mEventLine1 = (TextView) view.findViewById(R.id.tmEventLine1);
		mTmNoData = (TmNoData) view.findViewById(R.id.tmNoData);
		mViewUnscheduledBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPageViewMode = (mPageViewMode == PageViewMode.Scheduled) ? PageViewMode.Unscheduled : PageViewMode.Scheduled;
				showEvents(mEvents, mShowCheckBoxes);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing else loads the list, since the base class has no launch hook.
		refreshView();
		if (mRestoreActionBar) {

            ActionBar ab = getActivity().getActionBar();
            if (ab != null) {
                ab.show();
            }
		}

	}

    /**
     * A pending event id in TmLocal's bundle args takes priority: the args are cleared so the next
     * refresh loads the list, and ticket selection opens for that one id. Otherwise the list is
     * requested only when a session id exists; without one nothing happens.
     */
    public void refreshView() {
        String eventId = "";
        Bundle b = TmLocal.getBundleArgs();

        if (b != null) {
            eventId = b.getString("EventId");
        }

        if (!TextUtils.isEmpty(eventId)) {

            mForceDataLoad = true;

            List<String> eventIds = new ArrayList<>();
            eventIds.add(eventId);

            TmLocal.setBundleArgs(null);

            showTicketSelection(null, eventIds);
        }

        else if (!TextUtils.isEmpty(TmAccountManager.getSessionId())) {
            // Background refreshes skip the wait dialog; hidePleaseWait still runs on success.
            if (!mBackgroundUpdate) {
                showPleaseWait("Getting Event(s)");
            }
            TmEventManagerEx mgr = new TmEventManagerEx(this);
            TmCallerContext callerContext =  new TmCallerContext<TmEventManagerEx.NextEventsDataListener>(upcomingEventsDataListener, false);
            mgr.getUpcomingEvents(callerContext, false);
        }

    }

    @Override
    public void onTmDataDirty(TmApiCall apiCall) {
    	// Any API call except Logoff makes the list reload.
    	if (apiCall != TmApiCall.Logoff) {
    		refreshView();
    	}
    }
	
	@Override
	public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(false);
	}


	@Override
	public void onPause() {
		super.onPause();

        // mAdapter may still be null if no list was shown before the pause.
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }

        // Dropping the stored selections keeps a later continue from acting on events checked
        // before the pause.
        TmLocal.clearSelectedEvents();
		
		closeActionBarMode();
	}
}
