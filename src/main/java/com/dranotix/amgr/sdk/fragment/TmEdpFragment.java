package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter.TmClickType;
import com.dranotix.amgr.sdk.adapter.TmEdpAdapter;
import com.dranotix.amgr.sdk.adapter.TmEventListAdapter;
import com.dranotix.amgr.sdk.adapter.TmOnItemClickHolder;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.controls.TmNoData;
import com.dranotix.amgr.sdk.dialog.TmTransferPromptDialog;
import com.dranotix.amgr.sdk.helpers.JointRequestHelper;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.PayoutPreferenceTask;
import com.dranotix.amgr.sdk.helpers.PostingPolicyTask;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmCaller;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventResult;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceInfo;
import com.dranotix.amgr.sdk.objects.TmPendingAction;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyInfo;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;

import java.util.ArrayList;
import java.util.List;

public class TmEdpFragment extends TmBaseSelectableListFragment
        implements 
            View.OnClickListener, 
            PostingPolicyTask.OnPostingPolicyResultListener, 
            PayoutPreferenceTask.OnPayoutPreferenceResultListener
{
    private static final String TAG = MiscUtils.makeLogTag(TmEdpFragment.class);
    private static final boolean REQUEST_SUCCESSFUL = true;
    private static boolean sLaunchWizard = false;
    
    TmClickType mClickType;
    private TmEventTicketsType mEventTicketsType;

    TmTransferPromptDialog mPromptDialog;

    TmNoData mTmNoData;
    boolean mDataRefreshRequestedByAction = false;
    private ListView mListSelectedEvents = null; 
    private TmEventListAdapter mEventAdapter = null;
    private List<String> mEventIds = new ArrayList<String>();
    private List<TmEvent> mSelectedEvents = new ArrayList<TmEvent>();
    private boolean mShowEventListings = true;
    private TmEvent mEvent = null;

    boolean mDataLoaded = false;
    List<Integer> mPreviouslySelectedItems = new ArrayList<Integer>();
    List<TmTicketGroup> mTicketGroups = null;
    
    // Track whether the Posting Policy and the Payout Preference requests
    // are joined, i.e. whether both must complete before the please wait
    // dialog is dismissed.
    private volatile boolean mJointRequestStateApplies = false;
    private PostingHelper mPostingHelper = null;
    
    public TmEdpFragment()
    {
        mShowActionBarTabs = false;
        mPostingHelper = new PostingHelper();
    }

    public void setEventIds(TmEventTicketsType eventTicketsType, List<String> eventIds)
    {
        mEventTicketsType = eventTicketsType;
        // The given list is stored as is, not copied. beginDataLoadingOnLaunch replaces it when a
        // single event is set.
        mEventIds = eventIds;
    }

    public void setEvents(TmEventTicketsType eventTicketsType, List<TmEvent> events)
    {
        mEventTicketsType = eventTicketsType;
        mSelectedEvents = events;
        // The ids are rebuilt from the events in the same order. Events with a null list will
        // throw here.
        mEventIds = new ArrayList<String>();
        for (TmEvent event : events)
        {
            mEventIds.add(event.event_id);
        }
    }

    public void setEvent(TmEventTicketsType eventTicketsType, TmEvent event)
    {
        mEventTicketsType = eventTicketsType;
        mEvent = event;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	
		super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(getLayout(), null);
        // The bar is bound before setupViews, whose setupActionBar titles it.
        doExtraBindWidgets(rootView);
        setupViews(rootView);
        // The cancel text is overridden only for a "bulk" launch when a gateway-leaving listener
        // is configured. The bundle args must hold "launch_page".
        // Outside the bulk deep link the args may be null or lack "launch_page".
        if (TmLocal.getBundleArgs() != null && "bulk".equals(TmLocal.getBundleArgs().getString("launch_page")) &&
        		AmgrGlobal.getInstance().getConfig().getAmgrSdkGatewayLeavingListener() != null )
        {
        	TmActionModeBar bar = (TmActionModeBar) rootView.findViewById(R.id.tmActionMode);
        	TextView cancel = (TextView)bar.findViewById(R.id.tmActionModeText);
        	cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
				{
					// When the fragment is detached there is no activity to pop, but the home
					// screen is still shown.
					if(getActivity() != null)
                	{
                		getActivity().getSupportFragmentManager().popBackStackImmediate();
					}

                    AmgrSdkGatewayFragment.getInstance().showHome(null);
				}
            });
        }
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        beginDataLoadingOnLaunch();
    }
    
    public void setClickType(TmClickType clickType)
    {
        mClickType = clickType;
    }

    public void setShowEventListings(boolean show)
    {
        mShowEventListings = show;
    }

    private int getLayout()
    {
        return R.layout.tm_upcoming_tickets;
    }

    public void setupViews(View rootView)
    {
        mListSelectedEvents = (ListView) rootView.findViewById(R.id.tmSelectedEvents);
        mTmNoData = (TmNoData) rootView.findViewById(R.id.tmNoData);
        setupActionBar();
    }

    private void setupActionBar()
    {
        updateActionBar(View.VISIBLE, getString(R.string.tm_title_events));
    }

    private void fetchData()
    {
    	showEventListings();

        // Reset the adapter and the groups so that they are rebuilt from the fresh data.
        mAdapter = null;
        mTicketGroups = null;
    
        //----------------------
        // 0. Set up the caller context
        //----------------------
        TmCallerContext callerContext = new TmCallerContext(eventTicketsDataListener, false);
        // This is false on the first load and true after an edit (cancel transfer, remove
        // posting), so a refresh after an edit asks for fresh data.
        callerContext.fetchFresh = mDataRefreshRequestedByAction; 
        callerContext.caller = TmCaller.AllEvents;
        // 3002 is the code that onReceivedEventTicketsDataError turns into the no-seats view.
        callerContext.expectedErrorCodes.add(TmErrorCode.NO_INVENTORY); // codes that are serious errors, but at the UI logic level they are expected and have meaning.
        
        //----------------------
        // 1. Request the tickets for the selected events
        //----------------------
        new TmEventManagerEx(this).getTickets(callerContext, mEventTicketsType, mEventIds);
	}

    protected void beginDataLoadingOnLaunch()
    {
        if ( ! mDataLoaded)
        {
            showPleaseWait("Getting Tickets");

            // @Note: if mEvent is non-null, use it to construct 
            //        mEventIds that will be used as part of the fetchData() 
            //        api call.
            if (mEvent != null)
            {
                mEventIds = new ArrayList<String>();
                mEventIds.add(mEvent.event_id);
            }
            fetchData();
            // The flag is set once the request starts, not when it completes. onTmDataDirty clears
            // it, so the next onStart fetches again.
            mDataLoaded = true;
        }
        else        // special actions
        {
            showEventListings();

            // If ticket(s) were previously selected by the user, restore
            // those selections, unless we are returning from a "going to sell" flow.
            if ( ! TmLocal.isGoingToSell())
            {
                // The positions saved in handleActionItemClicked are re-checked here. Each call
                // fires the listeners, and startActionBarMode then rebuilds the menu for the
                // restored count.
                if (mPreviouslySelectedItems.size() > 0)
                {
                    for (Integer i : mPreviouslySelectedItems)
                    {
                        mAdapter.setNewSelection(i, true, true);    // 'true' directs adapter to fire the listeners, as if by an actual view click
                    }

                    //----------------------
                    // initialize the action menu items.
                    //----------------------
                    startActionBarMode(mAdapter.getCurrentCheckedPositions().size());
                }
            }
            else
            {
                // The flag is cleared so that the next return to this screen restores selections
                // again.
                TmLocal.setIsGoingToSell(false);    // @important for 'teardown' action
            }
        }
    }

    //----------------------
    // SAL_API listeners for fetchData()
    //----------------------
    TmEventManagerEx.EventTicketsDataListener eventTicketsDataListener = new TmEventManagerEx.EventTicketsDataListener()
    {
        @Override
        public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean moreDataComing)
        {
            onReceivedTicketsData(ticketGroups, moreDataComing);
        }

        @Override
        public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse tmApiErrorResponse)
        {
            onReceivedEventTicketsDataError(callerContext, tmApiErrorResponse);
        }
    };

    private void onReceivedEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse tmApiErrorResponse)
    {
        hidePleaseWait();
        handleSalErrorCommon(callerContext, tmApiErrorResponse);
        // The size check keeps get(0) from failing on an empty error list. The code 3002 must
        // match the expected code registered in fetchData, or the no-seats view will not appear.
        if (tmApiErrorResponse.errors.size() > 0 && tmApiErrorResponse.errors.get(0).error_code == TmErrorCode.NO_INVENTORY)   // reach into the error payload for the exact error_code.
        {
            handleNoCommonSeats();
        }
    }

    private void handleNoCommonSeats()
    {
        mTmNoData.setVisibility(View.VISIBLE);
        // One event gets the no-tickets message. Several events get the no-common-seats message.
        if (mEventIds.size() == 1)
        {
            mTmNoData.updateView(getString(R.string.tm_no_seats), getString(R.string.tm_no_event_tickets));   
        }
        else
        {
            mTmNoData.updateView(getString(R.string.tm_no_seats), getString(R.string.tm_no_common_seats));
        }
    }
        
       
    // Handle response to fetch over N events...
    private void onReceivedTicketsData(List<TmTicketGroup> ticketGroups, boolean moreDataComing)
    {
        hidePleaseWait();
        // An empty batch shows the no-data view only when no more data is coming. An empty partial
        // batch falls through and is merged like any other.
        if (!moreDataComing && ticketGroups.size() == 0)
        {
            handleNoCommonSeats();
        }
        else
        {
            updateTicketGroupsUnique(ticketGroups);
            if (mAdapter != null) // adapter already exists
            {
                mAdapter.notifyDataSetChanged(); // reprocess change in data
            }
            else    // instantiate the adapter once and only once
            {
                boolean showViewTicketsLink = true;
                // The view-tickets link is shown only when exactly one event is being listed.
                if (mEventIds.size() > 1) 
                { 
                    showViewTicketsLink = false; 
                }
                mAdapter = new TmEdpAdapter(mTmContext, R.layout.tm_upcoming_ticket_block,
                        mTicketGroups, this, showViewTicketsLink, mClickType);
                ((TmEdpAdapter)mAdapter).setPrimaryColor(mTmContext.getPrimaryColor());
                setListAdapter(mAdapter);
            }
        }
    }

    /**
     * The first non-null batch becomes mTicketGroups itself. Later batches are appended to that
     * same list, and the adapter was built over it, so notifyDataSetChanged is enough to show
     * them. fetchData resets the adapter and this list, so a refresh starts over, and within a
     * fetch new groups are added only if their group id is not already present.
     */
    private void updateTicketGroupsUnique(List<TmTicketGroup> groups)
    {
        // Initialize the data source
        if (mTicketGroups == null)
        {
            mTicketGroups = groups;
        }
        else
        {
            // Now, append only uniques
            for (TmTicketGroup group: groups)
            {
                if (!ticketGroupsContainsGroup(group))
                {
                    mTicketGroups.add(group);
                }
            }
        }
    }

    /**
     * Does the current collection of ticket groups contain a group with
     * the same group id as the given one?
     * @param group the group to look for
     * @return true if a group with the same group id is present
     */
    private boolean ticketGroupsContainsGroup(TmTicketGroup group)
    {
        boolean aMatch = false;
        
        for (TmTicketGroup test : mTicketGroups)
        {
            // TextUtils.equals treats two null group ids as equal, and the comparison is
            // case-sensitive. get1stMatchingTicketGroup ignores case instead.
            if (TextUtils.equals(test.mGroupId, group.mGroupId))
            {
                aMatch = true;
                break;
            }
        }
        return aMatch;
    }

    // ============================================
    // Selected Event Management 
    // ============================================

    private void showEventListings()
    {
        if (mShowEventListings)
        {
            mListSelectedEvents.setVisibility(View.VISIBLE);
            // update view and get event from server if event ids are passed in (deep linking)
            if (mSelectedEvents.size() == 0 && mEventIds.size() > 0)
            {
                showPleaseWait("");
                String eventId = mEventIds.get(0);

				TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
                callerContext.apiCall = TmApiCall.GetEvent;
				callerContext.hidePleaseWaitAfterCall = false;
                new TmEventManagerEx(this).getEvent(callerContext, eventId);
            }
            else
            {
                showEvents(mSelectedEvents);
            }
        }
        else
        {
            mListSelectedEvents.setVisibility(View.GONE);
        }
    }

    void onReceivedEventData(TmEvent event)
    {
        mSelectedEvents.clear();
        mSelectedEvents.add(event);
        showEvents(mSelectedEvents);
    }

    // Show the given events in the selected events list.
    void showEvents(List<TmEvent> events)
    {
        // A new adapter is built on every call, so the list always shows the current event list.
        mEventAdapter = new TmEventListAdapter(mTmContext.getActivity(), events);
        mListSelectedEvents.setAdapter(mEventAdapter);
    }

    // ============================================

    private void launchSellEx()
    {
        // An empty selection starts no sell flow.
        List<TmTicketData> tickets = getSelectedTicketsEx();
        if (tickets.size() > 0)
        {
            TmCallerContext callerContext = new TmCallerContext();
            callerContext.data1 = tickets;
            mCommonFragment.handleSellRequest(callerContext);
        }
    }

    private void launchSellOrWizard()
    {
        launchSellEx();
    }

    /**
     * Get list of individual tickets that can be consumed by the SellEx flow.
     * 
     * ============
     * TmEdpFragment.getSelectedTickets return TGs
     * call getAllTickets(TGs, TDs)
     * for each td in TDs
     *   td.getOtherCommonTickets, add the others to the TDs list
     * ============
     */
    private List<TmTicketData> getSelectedTicketsEx()
    {
        // Retrieve all selected ticket groups
        List<TmTicketGroup> groups = getSelectedTickets();
        List<TmTicketData> tickets = TmEventManagerEx.unGroupTickets(groups);
        
        // Get all related posting ticket ids from each ticket data
        int ticketsSize = tickets.size();
        // The size is read once, before the loop, so the common tickets appended inside the loop
        // are not scanned again. Each original ticket adds its own common tickets once, and
        // nothing is deduplicated. For example, 2 tickets with 1 common ticket each give a list of
        // 4, and the loop runs twice.
        for (int i = 0; i < ticketsSize; i++)
        {
            TmTicketData td = tickets.get(i);
            if (td.mOtherCommonTickets != null)
            {
                tickets.addAll(td.mOtherCommonTickets);
            }
        }
        
        return tickets;
    }

    /**
     * Get selected groups of tickets
     * @return the ticket groups at the checked positions
     */
    private List<TmTicketGroup> getSelectedTickets()
    {
        List<TmTicketGroup> selectedTicketGroups = new ArrayList<TmTicketGroup>();
        List<Integer> selectedItems = mAdapter.getCurrentCheckedPositions();
        for (Integer i : selectedItems)
        {
            // Checked positions index straight into mTicketGroups. This only holds because the
            // adapter is built over that same list.
            selectedTicketGroups.add(mTicketGroups.get(i));
        }

        return selectedTicketGroups;        
    }

    private void launchSetYourPriceFragment(List<TmTicketData> selectedTickets)
    {
        TmCallerContext callerContext = new TmCallerContext();
        callerContext.data1 = selectedTickets;
        mCommonFragment.handleSellRequest(callerContext);
    }

    
    /**
     * If no payout preference is known, the payout and posting-policy requests run together and
     * the wait dialog stays until both report back. Otherwise only the posting-policy result hides
     * it.
     */
    private void launchSetYourPriceFragment_old(List<TmTicketData> selectedTickets)
    {
        showPleaseWait(getResources().getString(R.string.tm_tickets_getting_sales_data));
                    
        //----------------------
        // Determine whether this is a '1st tx flow' (Payout Preference does not yet exist).
        // For this case, both the Payout Preference and Posting Policy information 
        // must be retrieved, and both async requests are joined.
        //----------------------
        if (TmPostingManager.getPayoutPreference() == null)
        {   // The tx flow is a '1st tx flow' so collect both the Payout Preference and the Posting Policy information.
            // The flag is set before either request starts, so both callbacks see the joint state.
            // It is volatile so that a write is seen from other threads.
            mJointRequestStateApplies = true;
            requestPayoutPreference();
        }
        else
        {   // Otherwise, the (existing) Payout Preference is known, so shed the join state of the tx.
            mJointRequestStateApplies = false;
        }
        
        //----------------------
        // Asynchronously retrieve posting details.
        //----------------------
        requestPostingPolicies(selectedTickets);
    }

    private void requestPostingPolicies(List<TmTicketData> selectedTickets)
    {
        TmPostingPolicyInfo pi = new TmPostingPolicyInfo();
        pi.ticketIds = getTicketIds(selectedTickets);

        //----------------------
        // Asynchronous posting policy request
        //----------------------
        PostingPolicyTask task = new PostingPolicyTask();
        task.setOnPostingPolicyResultListener(this);
        task.execute(pi);
    }

    private List<String> getTicketIds(List<TmTicketData> selectedTickets)
    {
        List<String> ticketIds = new ArrayList<String>(selectedTickets.size());
        for (TmTicketData data : selectedTickets)
        {
            // Each ticket must carry a ticket, since its id is read directly.
            ticketIds.add(data.ticket.ticket_id);
        }
        return ticketIds;
    }

    // ============================================
    // The following callbacks are used when a '1st time tx flow' exists.
    // In other words, the Payout Preference is getting retrieved at the
    // same time as the Posting Policy.
    // ============================================

    @Override
    public void onSuccessfulPostingPolicyResultReceived()
    {
        updatePleaseWaitDialog(REQUEST_SUCCESSFUL);
    }

    @Override
    public void onFailedPostingPolicyResultReceived()
    {
        updatePleaseWaitDialog(!REQUEST_SUCCESSFUL);
    }
    
    /**
     * If mJointRequestStateApplies is false, then update the please
     * wait dialog immediately. Otherwise, evaluate the joint state of the
     * two async requests.
     * @param requestSuccessful whether the request that just completed succeeded
     */
    private void updatePleaseWaitDialog(boolean requestSuccessful)
    {
        // In joint mode the helper decides when to hide. Its takeAction hides the dialog whether
        // or not both requests succeeded.
        if (mJointRequestStateApplies)
        {
            mPostingHelper.respondToJointRequestState(requestSuccessful);
        }
        else
        {
            hidePleaseWait();           
        }
    }

    /**
     * This method is called only when the Payout Preference does not currently 
     * exist in Local memory.
     */
    private void requestPayoutPreference()
    {
        //----------------------
        // Get the member id into the info item.
        //----------------------
        TmPayoutPreferenceInfo pfi = new TmPayoutPreferenceInfo();
        pfi.member_id = TmAccountManager.getMemberId();

        //----------------------
        // Asynchronous payout preference request
        //----------------------
        PayoutPreferenceTask task = new PayoutPreferenceTask();
        task.setOnPayoutPreferenceResultListener(this);
        task.execute(pfi);
    }

    @Override
    public void onSuccessfulPayoutPreferenceResultReceived()
    {
        updatePleaseWaitDialog(REQUEST_SUCCESSFUL);
    }

    @Override
    public void onFailedPayoutPreferenceResultReceived()
    {
        updatePleaseWaitDialog(!REQUEST_SUCCESSFUL);
    }

    // ========================
    // Action bar management
    // ========================

    public void onRestoreTicketSelection(List<Integer> checkedPositions)
    {
        int i = 0;
        for (Integer position : checkedPositions)
        {
            // Only the last position fires the listeners, so they run once after every selection
            // is in place rather than once per item. An empty list selects nothing and fires
            // nothing.
            if (i < checkedPositions.size() - 1)
            {
                mAdapter.setNewSelection(position, true, false);
            }
            else
            {
                mAdapter.setNewSelection(position, true, true);
            }
            i++;
        }
    }

    private boolean isSaleLinkToBeEnabled()
    {
        // With nothing selected the loop does not run and the link stays enabled. One ticket that
        // cannot be resold disables it.
        boolean ret = true;
        List<TmTicketData> selectedTickets = getSelectedTicketsEx();
        for (TmTicketData td : selectedTickets)
        {
            if (!td.ticket.can_resale)
            {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private boolean isTransferLinkToBeEnabled()
    {
        // Same rule as the sale link, using can_transfer.
        boolean ret = true;
        List<TmTicketData> selectedTickets = getSelectedTicketsEx();
        for (TmTicketData td : selectedTickets)
        {
            if (!td.ticket.can_transfer)
            {
                ret = false;
                break;
            }
        }
        return ret;
    }

    @Override
    protected boolean handleOnPrepareActionMode(Menu menu)
    {
        // Handle sale link
        MenuItem menuItem = menu.findItem(R.id.tm_sell);
        if (menuItem != null)
        {
            menuItem.setEnabled(isSaleLinkToBeEnabled());
            // A transfer-only screen drops the sell item entirely rather than just disabling it.
            if (mClickType == TmClickType.Transfer)
            {
                menu.removeItem(menuItem.getItemId());
            }
        }

        // Handle transfer link
        MenuItem transferMenu = menu.findItem(R.id.tm_transfer);
        if (transferMenu != null)
        {
            transferMenu.setEnabled(isTransferLinkToBeEnabled());
            // A sell-only screen likewise drops the transfer item.
            if (mClickType == TmClickType.Sell)
            {
                menu.removeItem(transferMenu.getItemId());    
            }
        }
        return true;
    }

    @Override
    int getActionModeMenuId()
    {
        // A next-event listing uses the continue menu. Every other type gets separate transfer and
        // sell items.
        return mEventTicketsType == TmEventTicketsType.NextEvent ? R.menu.tm_upcoming_continue : R.menu.tm_upcoming_transfer_sell;
    }

    @Override
    boolean handleActionItemClicked(int itemId)
    {
        // This returns true only for sell, whether chosen directly or through continue. Transfer
        // flows and unknown items return false.
        boolean isDone = true;
        if (itemId == R.id.tm_sell)
        {
            // The positions are saved before leaving so beginDataLoadingOnLaunch can restore them
            // on return.
            mPreviouslySelectedItems = mAdapter.getCurrentCheckedPositions();
            restoreTmActionModeBar();
            launchSellOrWizard();
        }
        else if (itemId == R.id.tm_transfer)
        {
            mPreviouslySelectedItems = mAdapter.getCurrentCheckedPositions();
            beginTransferFlow();
            isDone = false;
        }
        else if (itemId == R.id.tm_continue)
        {
            mPreviouslySelectedItems = mAdapter.getCurrentCheckedPositions();
            if (mClickType == TmClickType.Sell)
            {
                restoreTmActionModeBar();
                launchSellOrWizard();
            }
            else
            {
                beginTransferFlow();
                isDone = false;
            }
        }
        else
        {
            isDone = false;
        }
        return isDone;
    }

    // ========================
    // ListItem click handling
    // ========================

    @Override
    void handleSingleListItemClick(View view)
    {
        // Get holder and ticket info
        TmOnItemClickHolder holder = (TmOnItemClickHolder)view.getTag();
        TmTicketGroup ticketGroup = (TmTicketGroup)holder.mItem;
        // A group is assumed to hold at least one ticket. Its first ticket decides the action for
        // the whole group.
        TmTicketData ticket0 = ticketGroup.get(0);
        if (holder.mClickType == TmClickType.ViewTicket)
        {
            if (ticket0.event.has_too_many_tickets_to_render_all)
            {
                showAppDialog(null, getString(R.string.tm_title_large_event),
                        getString(R.string.tm_has_too_many_tickets_to_render_all));
            }
            else
            {
                launchTicketCarousel(ticket0);
            }
        }
        else if (holder.mClickType == TmClickType.Edit)
        {
            // An edit on a ticket whose pending action is neither posting nor transfer does
            // nothing.
            if (ticket0.ticket.pending_action.type == TmPendingActionType.posting)
            {
                launchSetYourPriceFragment(ticketGroup.mTickets);   //short circuit
            }
            else if (ticket0.ticket.pending_action.type == TmPendingActionType.transfer)
            {
                // Only the first ticket of the group is passed to the transfer flow.
                List<TmTicketData> selectedTickets = new ArrayList<TmTicketData>();
                selectedTickets.add(ticket0);
                beginTransferFlowEx(selectedTickets);
            }
        }
        else if (holder.mClickType == TmClickType.Cancel)
        {
            handleDeleteTransfers(ticketGroup);
        }
    }

    private void launchTicketCarousel(TmTicketData ticket0)
    {
        // Open the ticket carousel for the event of this ticket
        TmEvent event = ticket0.event;
        // The carousel opens at this ticket.
        TmCarouselViewContainerFragment newFragment = TmCarouselViewContainerFragment.getInstance(
                event.event_id, ticket0.ticket.ticket_id, event.event_code);
        // The selection is cleared before leaving for the carousel, so it is not restored on
        // return.
        mAdapter.clearSelection();
        launchFragmentEx2(newFragment, "");
    }

    private void handleDeleteTransfers(TmTicketGroup ticketGroup)
    {
        TmTicketData ticket0 = ticketGroup.get(0);
        boolean hasMultipleTickets = false;
        // A cancel counts as multi-seat when the group has more than one ticket or the first
        // ticket has other grouped pending transfers.
        if (ticketGroup.mTickets.size() > 1)
        {
            hasMultipleTickets = true;
        }
        if (ticket0.mOtherGroupedPendingTransferTickets != null &&
            ticket0.mOtherGroupedPendingTransferTickets.size() > 0)
        {
            hasMultipleTickets = true;
        }
        
        // A multi-seat cancel whose pending action is neither transfer nor posting shows nothing.
        if (hasMultipleTickets)
        {
            if (ticket0.ticket.pending_action.type == TmPendingActionType.transfer)
            {
                TmMultiSeatCancelReviewFragment fragment = new TmMultiSeatCancelReviewFragment();
                // Get 1st matching ticket group
                TmTicketGroup firstMatchingTicketGroup = get1stMatchingTicketGroup(ticketGroup);
                fragment.setTicketGroup(firstMatchingTicketGroup);
                launchFragmentEx2(fragment, fragment.toString());
            }
            else if (ticket0.ticket.pending_action.type == TmPendingActionType.posting)
            {
                boolean showMultiSeatPostingPrompt = false;
                TmUiUtils.showCancelConfirmForPendingTicket(mTmContext, ticketGroup, alertDialogOnClickListener,
                        showMultiSeatPostingPrompt);
            }
        }
        else
        {
            boolean showMultiSeatPostingPrompt = false;
            TmUiUtils.showCancelConfirmForPendingTicket(mTmContext, ticketGroup, alertDialogOnClickListener,
                    showMultiSeatPostingPrompt);
        }
    }

    // Returns the first ticket group with the same group id (ignoring case), or the given group.
    TmTicketGroup get1stMatchingTicketGroup(TmTicketGroup tGroup)
    {
        TmTicketGroup ret = tGroup;
        
        for (TmTicketGroup tg : mTicketGroups)
        {
            // This matches ignoring case, unlike ticketGroupsContainsGroup. compareToIgnoreCase
            // needs a non-null mGroupId on both groups. If nothing matches, the given group is
            // returned.
            if (tg.mGroupId.compareToIgnoreCase(tGroup.mGroupId) == 0)
            {
                ret = tg;
                break;
            }
        }
        return ret;
    }
    
    TmUiUtils.ITmAlertDialogOnClickListener alertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener()
    {
        @Override
        public void onClickPositive(Object tag)
        {
            TmTicketGroup ticketGroup = (TmTicketGroup)tag;
            // Any pending action other than transfer is cancelled as a posting.
            TmPendingAction pendingAction = ticketGroup.get(0).ticket.pending_action;
            if (pendingAction.type == TmPendingActionType.transfer)
            {
                fireDeleteTransfer(ticketGroup);
            }
            else
            {
                fireDeletePosting(ticketGroup);
            }
        }

        @Override
        public void onClickNegative(Object tag)
        {
        }
    };

    //----------------------
    // Delete call for transfers and postings in this fragment are initiated by the holder view (edit delete link).
    //----------------------
    private void fireDeleteTransfer(TmTicketGroup ticketGroup)
    {
        // Canceling Transfer
        showPleaseWait("Canceling Transfer");

        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
        callerContext.apiCall = TmApiCall.CancelTransfer;
        callerContext.data1 = ticketGroup;
        // Only the first ticket's action id is sent.
        new TmEventManagerEx(this).deleteTransfer(callerContext, ticketGroup.get(0).ticket.pending_action.action_id);
    }
    private void fireDeletePosting(TmTicketGroup ticketGroup)
    {
        // Removing Posting
        showPleaseWait("Removing Posting");

        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
        callerContext.data1 = ticketGroup;
        callerContext.apiCall = TmApiCall.RemovePosting;
        new TmEventManagerEx(this).deletePosting(callerContext, ticketGroup.get(0).ticket.pending_action.action_id);
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data)
    {
    	// A GetEvent success fills the event list. Every other success here (a cancelled transfer
    	// or removed posting) triggers a fresh ticket fetch.
    	if ( callerContext.apiCall == TmApiCall.GetEvent )
    	{
    		onReceivedEventData(((TmEventResult) data).event);
    	}
    	else
    	{
    		updateViewAfterDataEdit(callerContext);
    	}
    }

    private void beginTransferFlowEx(List<TmTicketData> selectedTickets)
    {
        mCommonFragment.beginTransferFlowEx(selectedTickets);
    }
    
    /**
     * Start the transfer flow.
     */
    private void beginTransferFlow()
    {
        List<TmTicketData> selectedTickets = getSelectedTicketsEx();
        beginTransferFlowEx(selectedTickets);
    }

    @Override
    public boolean isFullScreenFragment()
    {
        return setIsFullScreenFragment(true);
    }
    
    private void updateViewAfterDataEdit(TmCallerContext callerContext)
    {
        //----------------------
        // Update the listviews 
        //----------------------
        mDataRefreshRequestedByAction = true;
        fetchData();
    }

    // ==================
    // Data dirty
    // ==================
    @Override
    public void onTmDataDirty(TmApiCall apiCall)
    {
        // Every change except Logoff marks the tickets stale.
        if (apiCall != TmApiCall.Logoff)
        {
            mDataLoaded = false;
        }
    }

    // ================================
	// Public methods for deep linking
	// ================================

    /**
     * Builds the fragment for a deep link.
     * @param bundle the deep link arguments, holding the event id
     * @return the configured fragment
     */
    public static TmEdpFragment getDeepLinkedFragment(Bundle bundle)
	{
        TmEdpFragment ticketsFragment = new TmEdpFragment();
        
        if (bundle != null)
		{
			String eventId = bundle.getString("EventId");
            List<String> eventIds = new ArrayList<String>();
            eventIds.add(eventId);
            // The shared bundle args are cleared once the event id has been read. A null bundle
            // yields a fragment with no event ids set.
            TmLocal.setBundleArgs(null);
            
            ticketsFragment.setEventIds(TmEventTicketsType.Upcoming, eventIds);
            ticketsFragment.setShowEventListings(true);
            ticketsFragment.setClickType(TmClickType.View);
        }
        
		return ticketsFragment;
	}

    // ================================
    // =========== INNER CLASS =============

    /**
     * This is an inner class, which defines the methods invoked by callbacks
     * for a Joint Request.
     */
    private class PostingHelper extends JointRequestHelper
    {
        @Override
        public void takeAction(boolean bothRequestsSuccessful, Object... data)
        {
            // bothRequestsSuccessful is not checked, so a failure still only dismisses the dialog.
            TmEdpFragment.this.hidePleaseWait();
        }
    }

}
