/*
 * Shows the signed-in member's upcoming events in a sticky-header list grouped by month, and lets
 * the user pick events for transfer or resale. Data arrives asynchronously: fetchData asks
 * TmEventManagerEx for events, nextEventsDataListener hands them to onReceivedNextEventsData, and
 * updateMergeAdapterWithEvents builds one TmNextEventAdapter per month inside a
 * StickyHeaderMergeAdapter. Row clicks, long presses, selection changes and quick-action taps
 * reach the @Subscribe methods over the Otto bus. The bus is registered in onResume and
 * unregistered in onPause, so these handlers run only while the fragment is resumed. A long press
 * enters an action mode whose TransferToolbar opens a TmEdpFragment for selectedEvents, while the
 * quick-action button fetches one event's tickets, caches them in eventTicketsMap and then offers
 * a popup menu for bulk transfer or resale.
 */
package com.dranotix.amgr.sdk.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.StickyHeaderMergeAdapter;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmNextEventAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmNoData;
import com.dranotix.amgr.sdk.controls.TransferToolbar;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.helpers.TmUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.widgets.NoInternetConnectionLayout;
import com.twotoasters.servos.util.Predicates;
import com.twotoasters.servos.util.otto.BusProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TmNextEventFragment extends TmBaseFragment {
    /**
     * Looked up from the activity in setupViews; it is shown with a heading and message when there
     * are no events, and hidden once a list is built.
     */
    TmNoData mTmNoData;

    private AppBarLayout appBarLayout;
    /**
     * Created fresh on each setupViews call and removed from appBarLayout in onDestroyView; the
     * same instance must reach both calls for removal to work.
     */
    private AppBarLayout.OnOffsetChangedListener appbarOffsetChangedListener;
    private StickyListHeadersListView listView;
    /**
     * Null until the first non-empty events response; onResume uses it to choose between
     * refetching and reattaching the existing list.
     */
    private StickyHeaderMergeAdapter mergeAdapter;
    private TransferToolbar transferToolbar;
    /**
     * Last events list accepted from the server. onResume sets it to null when the member changes,
     * and onReceivedNextEventsData recreates it as an empty list before comparing the next
     * response.
     */
    private List<TmEvent> allEvents = new ArrayList<>();
    /**
     * Events picked in action mode or passed to enterSelectionStateForEvent; it is cleared after a
     * flow is launched or when the toolbar is cancelled.
     */
    private List<TmEvent> selectedEvents = new ArrayList<>();
    private NoInternetConnectionLayout noInternetConnectionLayout;

    public TmNextEventFragment() {
        mLoadDataOnLaunch = true;
        mShowActionBarTabs = true;

        TAG = MiscUtils.makeLogTag(TmNextEventFragment.class);
    }

    @Override
    public int getLayout() {
        return R.layout.tm_next_event;
    }

    /**
     * Shared by every getInstance call, so state such as allEvents, selectedEvents and
     * mergeAdapter carries over between uses of the fragment.
     */
    static TmNextEventFragment sInstance;

    /**
     * Only one instance is kept. Its mTmContext is replaced with one for the activity passed on
     * every call.
     */
    public static TmNextEventFragment getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new TmNextEventFragment();
        }
        // Replaced on each call, even when the instance already exists, so the context refers to
        // the activity passed most recently.
        sInstance.mTmContext = new TmBaseContext(activity);
        return sInstance;
    }

    /**
     * Replaces the selection with the one loaded event whose id matches. It opens the transfer
     * flow when action is exactly "bulk-transfer" and the resale flow for any other value. If no
     * loaded event matches, nothing is launched. action must not be null when an event is found,
     * because equals is called on it.
     */
    public void enterSelectionStateForEvent(String eventId, String action) {
        TmEvent someEvent = eventById(eventId);
        if (someEvent != null) {
            selectedEvents.clear();
            selectedEvents.add(someEvent);
            if (action.equals("bulk-transfer")){
                launchTransferSelectedTicketFlow();
            } else {
                launchResellSelectedTicketFlow();
            }
        }

        // Both bundle arguments are removed whether or not a matching event was found.
        TmLocal.getBundleArgs().remove("decorator");
        TmLocal.getBundleArgs().remove("EventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the list and the offline banner come from this view; the no-data view and the app
        // bar are found in the activity later, in setupViews.
        View rootView = inflater.inflate(getLayout(), container, false);
        listView = (StickyListHeadersListView) rootView.findViewById(android.R.id.list);

        noInternetConnectionLayout = (NoInternetConnectionLayout) rootView.findViewById(R.id.noInternetLayout);
        // The offline banner takes the context's primary color, and its refresh button retries
        // through refreshFromNoInternetConnection.
        noInternetConnectionLayout.setBackgroundColor(getTmContext().getPrimaryColor());
        noInternetConnectionLayout.setRefreshButtonListener(new NoInternetConnectionLayout.RefreshConnectionButtonListener() {
            @Override
            public void onRefreshButtonClick() {
                refreshFromNoInternetConnection();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();

    }

    private void setupViews() {
        // Both views are looked up in the activity's layout rather than in rootView, so this needs
        // the activity's content to exist; it runs from onActivityCreated.
        mTmNoData = (TmNoData) getActivity().findViewById(R.id.tmNoData);

        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);
        // Without an app bar no offset listener is attached, and onDestroyView makes the same null
        // check before removing one.
        if (appBarLayout == null) {
            //fail to locate the appbar layout resource.
            Log.e(TAG, "Cannot locate the appbarlayout resource file, or invalid cast.");
        } else {
            addAppbarOffsetListener();
        }
    }

    private void addAppbarOffsetListener() {
        createOffsetChangedListener();
        appBarLayout.addOnOffsetChangedListener(appbarOffsetChangedListener);
    }

    private void createOffsetChangedListener() {
        appbarOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            // Previous offset, kept per listener so each callback scrolls by the change only. For
            // example, an offset moving from 0 to -40 scrolls the wrapped list by -40, and a move
            // from -40 to -100 then scrolls it by -60.
            int lastOffset = 0;

            @Override
            @TargetApi(19)
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // scrollListBy exists only from API 19, so on older devices the list does not
                // follow the app bar's movement.
                if (Build.VERSION.SDK_INT < 19) {
                    return; //requires 4.4+
                }

                //TODO: use ViewCompat.scrollBy, when StickyListHeaderListView implement NestedScrollingChild
                getListView().getWrappedList().scrollListBy((verticalOffset - lastOffset));
                lastOffset = verticalOffset;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach this fragment only while it
        // is resumed.
        BusProvider.register(this);

        ActionBar ab = getActivity().getActionBar();
        if (ab != null) ab.show();

        // There are four cases. No adapter yet, or an empty one, triggers a fetch. If the member
        // id differs from the one the events were fetched for, the old events are dropped and the
        // adapter is detached so that fetchData's empty-adapter guard lets the request through.
        // Otherwise the cached adapter is reattached without a network call.
        if (mergeAdapter == null) {
            fetchData();
        } else if (mergeAdapter.getCount() == 0) {
            fetchData();
        } else if (!TextUtils.equals(mEventsMemberId, TmAccountManager.getMemberId())) {
            allEvents = null;
            listView.setAdapter(null);
            fetchData();
        } else {
            listView.setAdapter(mergeAdapter);
        }

        // The banner is only ever shown here; refreshFromNoInternetConnection hides it once
        // connectivity returns.
        checkForInternetConnection();
    }

    private void checkForInternetConnection() {
        if (!TmUtils.hasConnectivity(getActivity())) {
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshFromNoInternetConnection() {
        // The fetch is tried first; the banner is hidden only if connectivity is present now,
        // otherwise it stays visible.
        fetchData();
        if (TmUtils.hasConnectivity(getActivity())) {
            noInternetConnectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The toolbar is destroyed and nulled so that showActionModeToolbar builds and registers a
        // new one for the next view.
        if (transferToolbar != null) {
            transferToolbar.destroy();
            transferToolbar = null;
        }

        if (appBarLayout == null) {
            Log.d(TAG, "appBarLayout is not configured proeprly.");
        } else {
            // Removes the listener added in setupViews; it must be the same instance that was
            // added.
            appBarLayout.removeOnOffsetChangedListener(appbarOffsetChangedListener);
        }


    }

    private void launchTransferSelectedTicketFlow() {
        TmEdpFragment transferFragment = new TmEdpFragment();
        // The shared sell flag is set to false before the transfer screen opens; the resale flow
        // below sets it to true.
        TmLocal.setIsGoingToSell(false);
        // A copy of selectedEvents is passed because handleTransferClick clears the selection
        // right after this launches.
        transferFragment.setEvents(TmEventTicketsType.Upcoming, new ArrayList<>(selectedEvents));
        transferFragment.setClickType(TmBaseAdapter.TmClickType.Transfer);
        transferFragment.setShowEventListings(true);
        launchFragmentEx(transferFragment, "Events(s)");
    }

    private void launchResellSelectedTicketFlow() {
        TmEdpFragment resellFragment = new TmEdpFragment();
        TmLocal.setIsGoingToSell(true);
        resellFragment.setEvents(TmEventTicketsType.Upcoming, new ArrayList<>(selectedEvents));
        resellFragment.setClickType(TmBaseAdapter.TmClickType.Sell);
        resellFragment.setShowEventListings(true);
        launchFragmentEx(resellFragment, "Events(s)");
    }

    /**
     * Events flagged is_large only get a dialog. Any other event opens a single-event
     * TmEdpFragment with the given tickets type and click type, with the sell flag cleared.
     */
    private void launchSeatSelectionView(TmEventTicketsType ticketsType, TmBaseAdapter.TmClickType clickType, TmEvent event) {
        if (event.is_large) {
            showAppDialog(getString(R.string.tm_large_event));
        } else {
            TmEdpFragment ticketsFragment = new TmEdpFragment();
            TmLocal.setIsGoingToSell(false);

            ticketsFragment.setEvent(ticketsType, event);
            ticketsFragment.setClickType(clickType);
            ticketsFragment.setShowEventListings(true);

            launchFragmentEx(ticketsFragment, "Events(s)");
        }
    }

    @Subscribe
    public void onEventClickEvent(TmNextEventAdapter.EventClickEvent clickEvent) {
        TmEvent event = clickEvent.getEvent();

        // Events with too many tickets to render show a dialog instead of opening the ticket
        // carousel.
        if (event.has_too_many_tickets_to_render_all) {
            showAppDialog(getString(R.string.tm_title_large_event));
        } else {
            TmCarouselViewContainerFragment newFrag =
                    TmCarouselViewContainerFragment.getInstance(event.event_id, event.event_code);
            launchFragmentEx(newFrag, getString(R.string.tm_title_tickets));
        }
    }

    @Subscribe
    public void onEventLongPress(TmNextEventAdapter.EventLongPressEvent event) {
        // A long press turns on selection in every month's adapter, shows the toolbar and counts
        // the pressed event as the first selection.
        enableActionModeOnAllNextEventAdapters();
        showActionModeToolbar();
        selectedEvents.add(event.event);
    }

    @Subscribe
    public void onEventSelectedInActionMode(TmNextEventAdapter.EventSelectedInActionModeEvent event) {
        // Selection changes arrive from the adapters as bus events; this list mirrors them, and
        // the toolbar flows act on it.
        selectedEvents.add(event.event);
    }

    @Subscribe
    public void onEventUnselectedInActionMode(TmNextEventAdapter.EventUnselectedInActionModeEvent event) {
        selectedEvents.remove(event.event);
    }

    public void enableActionModeOnAllNextEventAdapters() {
        if (mergeAdapter != null) {
            // Each index below getCount() is checked, and every TmNextEventAdapter returned gets
            // action mode. notifyDataSetChanged then redraws the rows in their new state.
            for (int i = 0; i < mergeAdapter.getCount(); i++)
                if (mergeAdapter.getAdapter(i) instanceof TmNextEventAdapter) {
                    ((TmNextEventAdapter) mergeAdapter.getAdapter(i)).enableActionMode();
                }
            mergeAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onQuickActionButtonClicked(TmNextEventAdapter.QuickActionButtonClickedEvent event) {
        // Each event is in one of three states: tickets not fetched yet, fetched with no bulk
        // action, or fetched with actions. In the first case the anchor is saved, because the menu
        // can only open once the asynchronous ticket fetch returns in onReceivedData.
        if (!hasFetchedTicketsForEvent(event.event)) {
            futurePopupMenuAnchor = event.popupMenuAnchor;
            fetchTicketsForEvent(event.event);
        } else if (!hasBulkActionsAvailable(event.event)) {
            showNoBulkActionsAvailableDialog();
        } else {
            showQuickActionMenuForEvent(event.event, event.popupMenuAnchor);
        }
    }

    /**
     * Counterpart of enableActionModeOnAllNextEventAdapters; it runs when the toolbar is hidden.
     */
    private void disableActionModeOnAllNextEventAdapters() {
        if (mergeAdapter != null) {
            for (int i = 0; i < mergeAdapter.getCount(); i++)
                if (mergeAdapter.getAdapter(i) instanceof TmNextEventAdapter) {
                    ((TmNextEventAdapter) mergeAdapter.getAdapter(i)).disableActionMode();
                }
            mergeAdapter.notifyDataSetChanged();
        }
    }

    private void onReceivedNextEventsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
        // After the shared error handling, only the first error's code picks a message. Other
        // codes, or an empty error list, show nothing more.
        handleSalErrorCommon(callerContext, error);

        if (error.errors != null && error.errors.size() > 0) {
            if (error.errors.get(0).error_code == TmErrorCode.NO_INVENTORY) {
                showNotAvailableMessage(getString(R.string.tm_no_events), getString(R.string.tm_no_events_msg));
            } else if (error.errors.get(0).error_code == TmErrorCode.MANAGEABLE_TICKET_LIMIT_REACHED) {
                showNotAvailableMessage(getString(R.string.tm_title_large_event), "Please manage this event on desktop.");
            }
        }
    }

    private void onReceivedAutoLoginData(Boolean loggedIn) {
        // The two codes marked as expected match the two cases onReceivedNextEventsDataError
        // handles. The request is sent only when loggedIn is true, and it passes mForceFreshData.
        TmCallerContext callerContext = new TmCallerContext<>(nextEventsDataListener, false);
        callerContext.expectedErrorCodes.add(Integer.valueOf(TmErrorCode.NO_INVENTORY));
        callerContext.expectedErrorCodes.add(Integer.valueOf(TmErrorCode.MANAGEABLE_TICKET_LIMIT_REACHED));

        if (loggedIn) {
            TmEventManagerEx mgr = new TmEventManagerEx(this);
            mgr.getNextEvents(callerContext, mForceFreshData);
        }

    }

    /**
     * Linear scan over allEvents with no early exit, so if two events share an id the last one
     * wins. Returns null when allEvents is null or nothing matches.
     */
    private TmEvent eventById(String eventId) {
        TmEvent result = null;

        if (allEvents != null) {
            for (TmEvent test : allEvents) {
                if (test.event_id.equals(eventId)) {
                    result = test;
                }
            }
        }
        return result;
    }

    /**
     * Both callbacks only forward to the fragment's methods; fetchData and onReceivedAutoLoginData
     * share this listener.
     */
    private TmEventManagerEx.NextEventsDataListener nextEventsDataListener = new TmEventManagerEx.NextEventsDataListener() {
        @Override
        public void onNextEventsData(TmCallerContext callerContext, List<TmEvent> events) {
            onReceivedNextEventsData(events);
        }

        @Override
        public void onNextEventsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
            onReceivedNextEventsDataError(callerContext, error);
        }
    };

    private void onReceivedNextEventsData(List<TmEvent> events) {
        hidePleaseWait();

        // Cleared on every successful response; only onReceivedAutoLoginData reads it.
        mForceFreshData = false;

        // allEvents is null after onResume saw a member change. Using an empty list makes
        // hasProvidedNewEventsData report any non-empty response as new.
        if (allEvents == null) {
            allEvents = new ArrayList<>();
        }

        // A null or empty response shows the no-events message and keeps the previous list. A
        // non-empty response rebuilds the adapter only when it differs from allEvents, so an
        // identical refresh leaves the current adapter in place.
        if ((events != null) && (events.size() > 0)) {
            if (hasProvidedNewEventsData(events)) {
                allEvents = events;
                updateMergeAdapterWithEvents(events);
            }
        } else {
            showNotAvailableMessage(getString(R.string.tm_no_events), getString(R.string.tm_no_events_msg));
        }
    }

    /**
     * Reports new data when the counts differ or any incoming id is missing from allEvents. For
     * example, old [A, B] and new [A, C] gives true because C is missing, while old [A, B] and new
     * [B, A] gives false because order is not compared. Expects allEvents to be non-null.
     */
    private boolean hasProvidedNewEventsData(List<TmEvent> events) {
        boolean result = false;

        if (allEvents.size() != events.size()) {
            result = true;
        }

        // The loop has no early exit, and nothing resets a true result from the size check.
        for (TmEvent event : events) {
            if (!eventExists(event)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Matches by event_id only, so an event whose other fields changed still counts as existing.
     */
    private boolean eventExists(TmEvent event) {
        boolean result = false;

        for (TmEvent testEvent : allEvents) {
            if (testEvent.event_id.equals(event.event_id)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A new adapter is built on every call, with one adapter per month under that month's sticky
     * header.
     */
    private void updateMergeAdapterWithEvents(List<TmEvent> events) {
        mergeAdapter = new StickyHeaderMergeAdapter(getActivity(), R.layout.event_list_section_header, R.id.textMonth);
        Log.d(TAG, "onReceivedNextEventsData. size = " + events.size());

        // sortEventsByMonth sorts events in place. Because the caller stored this same list in
        // allEvents, allEvents ends up in date order too.
        Map<String, List<TmEvent>> sortedEvents = sortEventsByMonth(events);
        for (Map.Entry<String, List<TmEvent>> pair : sortedEvents.entrySet()) {
            // The month is the section's sticky header, not a row of its own.
            TmNextEventAdapter nextEventAdapter = new TmNextEventAdapter(getTmContext(), pair.getValue());
            // The month key becomes the section's header text through R.id.textMonth in the header
            // layout.
            mergeAdapter.addAdapter(nextEventAdapter, pair.getKey());
        }

        getListView().setAdapter(mergeAdapter);
        getListView().setVisibility(View.VISIBLE);
        if (mTmNoData != null) mTmNoData.setVisibility(View.GONE);
    }

    /**
     * Builds a standalone month header from the same layout and text view that the merge adapter
     * uses for its sticky headers.
     */
    private View createSectionHeader(String headerText) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_list_section_header, null);
        TextView tv = (TextView) view.findViewById(R.id.textMonth);
        tv.setText(headerText);
        return view;
    }

    /**
     * Requires mTmNoData to have been found in setupViews. It hides the list and fills the no-data
     * view with the heading and message.
     */
    private void showNotAvailableMessage(String heading, String message) {
        getListView().setVisibility(View.GONE);
        mTmNoData.setVisibility(View.VISIBLE);
        mTmNoData.updateView(heading, message);
    }

    /**
     * Returns groups in insertion order: dated months in ascending date order, then one
     * unscheduled group last. For example, events dated 10 February and 3 March plus one with no
     * date, none of them passed, sort to [no date, 10 Feb, 3 Mar] and group as February, March,
     * then the unscheduled key.
     */
    private Map<String, List<TmEvent>> sortEventsByMonth(@NonNull List<TmEvent> events) {
        Map<String, List<TmEvent>> sortedEvents = new LinkedHashMap<>();
        Map<String, List<TmEvent>> unscheduledSortedEvents = new LinkedHashMap<>();
        // Keys are only the full English month name, so the same month in two different years
        // falls into one group, placed where that month first appears in date order.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.US);
        final String unscheduled = getResources().getString(R.string.unscheduled);
        Collections.sort(events, new Comparator<TmEvent>() {
            @Override
            public int compare(TmEvent e1, TmEvent e2) {
                // Two null dates compare equal; otherwise a null date sorts before any real date.
                return (e1.event_date.datetime == null && e2.event_date.datetime == null) ? 0
                        // A missing date sorts first on either side, so the order is consistent.
                        : e1.event_date.datetime == null ? -1 : e2.event_date.datetime == null ? 1
                        : e1.event_date.datetime.compareTo(e2.event_date.datetime);
            }
        });

        for (TmEvent event : events) {
            if (event.event_date.datetime != null) {
                // Dated events that have already passed are left out of every group.
                if (!TmUiUtils.hasDatePassed(event.event_date.datetime)) {
                    String month = sdf.format(event.event_date.datetime);
                    if (sortedEvents.containsKey(month)) {
                        List<TmEvent> currentList = sortedEvents.get(month);
                        currentList.add(event);
                        sortedEvents.put(month, currentList);
                    } else {
                        sortedEvents.put(month, new ArrayList<>(Collections.singletonList(event)));
                    }
                }
            } else {
                if (unscheduledSortedEvents.containsKey(unscheduled)) {
                    List<TmEvent> currentList = unscheduledSortedEvents.get(unscheduled);
                    currentList.add(event);
                    unscheduledSortedEvents.put(unscheduled, currentList);
                } else {
                    unscheduledSortedEvents.put(unscheduled, new ArrayList<>(Collections.singletonList(event)));
                }
            }
        }

        // Appended after the months, so unscheduled events always form the last section even
        // though the sort puts them first.
        sortedEvents.putAll(unscheduledSortedEvents);
        return sortedEvents;
    }

    private boolean mForceFreshData;
    /**
     * Member id that the current events were requested for; onResume compares it with the
     * account's current member to decide whether to discard them.
     */
    private String mEventsMemberId;
    private void fetchData() {
        // Nothing is requested while the list already shows rows, so reattaching a cached adapter
        // causes no network call.
        ListAdapter adapter = getListView().getAdapter();
        if (adapter == null || adapter.isEmpty()){
            // Background updates skip the wait dialog.
            if (!mBackgroundUpdate){
                showPleaseWait("Getting Event");
            }

            // Events are requested only when the user record has a member id; the member lookup
            // below is sent either way.
            if (!TextUtils.isEmpty(TmAccountManager.getTmUser().mMemberId)){
                mEventsMemberId = TmAccountManager.getMemberId();
                TmCallerContext callerContext = new TmCallerContext<>(nextEventsDataListener, false);
                TmEventManagerEx mgr = new TmEventManagerEx(this);
                callerContext.expectedErrorCodes.add(Integer.valueOf(TmErrorCode.NO_INVENTORY));
                // Always pull fresh data for the next events.
                mgr.getUpcomingEvents(callerContext, true);
            }
            beginGetMember();
        }
    }

    private void beginGetMember() {
        String sessionId = TmAccountManager.getSessionId();
        String memberId = TmAccountManager.getMemberId();

        TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);
        // Tagging the call lets onTmSalSuccess tell this response apart from others that arrive
        // through the generic listener.
        callerContext.apiCall = TmApiCall.GetMember;
        TmEventManagerEx mgr = new TmEventManagerEx(this);
        mgr.getMember(callerContext, sessionId, memberId);
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        // A GetMember result's member is stored on the account manager; results of any other call
        // are ignored here.
        if (callerContext.apiCall == TmApiCall.GetMember) {
            TmGetMemberResult getMemberRes = (TmGetMemberResult) data;
            TmAccountManager.setMember(getMemberRes.member);
        }
    }


    public void showActionModeToolbar() {
        // Created and registered on the bus once per view, and later calls only show it again;
        // onDestroyView destroys it and resets the field.
        if (transferToolbar == null) {
            transferToolbar = new TransferToolbar(getTmContext());
            BusProvider.register(transferToolbar);

            addTransferToolbarClickListener();
        }
        transferToolbar.show();
    }

    private void addTransferToolbarClickListener() {
        transferToolbar.setTransferToolbarClickListener(new TransferToolbar.TransferToolbarClickListener() {
            @Override
            public void onTransferClick() {
                handleTransferClick();
            }

            @Override
            public void onResellClick() {
                handleResellClick();
            }

            // Cancel leaves action mode and discards the selection without launching anything.
            @Override
            public void onCancelClick() {
                hideActionModeToolbar();
                selectedEvents.clear();
            }
        });
    }

    private void handleTransferClick() {
        // With nothing selected, only a toast appears and action mode stays on.
        if (selectedEvents.isEmpty()) {
            Toast.makeText(getContext(), R.string.transfer_flow_without_selected_ticket, Toast.LENGTH_LONG).show();
        } else {
            hideActionModeToolbar();

            // The toolbar is hidden at once and the flow launches 300 ms later. The selection is
            // cleared only after the launch, which copies selectedEvents.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchTransferSelectedTicketFlow();
                    selectedEvents.clear();
                }
            }, 300);
        }
    }

    private void handleResellClick() {
        if (selectedEvents.isEmpty()) {
            Toast.makeText(getContext(), R.string.resell_flow_without_selected_ticket, Toast.LENGTH_LONG).show();
        } else {
            hideActionModeToolbar();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchResellSelectedTicketFlow();
                    selectedEvents.clear();
                }
            }, 300);
        }
    }

    private void hideActionModeToolbar() {
        // Requires showActionModeToolbar to have created the toolbar first.
        transferToolbar.hide();

        // Standalone screens have no main tabs to restore.
        View mainTabs = getActivity().findViewById(R.id.tmMainTabs);
        if (mainTabs != null) mainTabs.setVisibility(View.VISIBLE);
        // Rows leave selection mode here, but selectedEvents is left untouched; the callers clear
        // it themselves.
        disableActionModeOnAllNextEventAdapters();
    }

    /**
     *  Bulk transfer and resale.
     */
    private HashMap<String, List<TmTicketData>> eventTicketsMap = new HashMap<>();
    /**
     * Anchor of the quick-action button whose tickets are being fetched; onReceivedData reads it
     * and resets it when the menu opens.
     */
    private View futurePopupMenuAnchor;

    /**
     * True when any cached ticket for the event is not isArchtics(). The bulk flows only take
     * isArchtics() tickets, so such events first get a confirmation dialog.
     */
    private boolean hasHostTickets(TmEvent event) {
        boolean result = false;
        List<TmTicketData> tickets = eventTicketsMap.get(event.event_id);
        if (tickets != null) {
            for (TmTicketData ticketData : tickets) {
                if (!ticketData.ticket.isArchtics()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The event-level checks return false when nothing is cached, including the null that is
     * stored for events found to have no bulk actions.
     */
    private boolean hasBulkTransferrableTickets(TmEvent event) {
        List<TmTicketData> tickets = eventTicketsMap.get(event.event_id);
        return tickets != null && hasBulkTransferrableTickets(tickets);
    }

    /**
     * True at the first ticket that is both isArchtics() and can_transfer; the resale check below
     * uses can_resale the same way.
     */
    private boolean hasBulkTransferrableTickets(List<TmTicketData> tickets) {
        boolean result = false;
        for (TmTicketData ticketData : tickets) {
            if (ticketData.ticket.isArchtics() && ticketData.ticket.can_transfer) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean hasBulkResellableTickets(TmEvent event) {
        List<TmTicketData> tickets = eventTicketsMap.get(event.event_id);
        return tickets != null && hasBulkResellableTickets(tickets);
    }

    private boolean hasBulkResellableTickets(List<TmTicketData> tickets) {
        boolean result = false;
        for (TmTicketData ticketData : tickets) {
            if (ticketData.ticket.isArchtics() && ticketData.ticket.can_resale) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean hasBulkActionsAvailable(TmEvent event) {
        List<TmTicketData> tickets = eventTicketsMap.get(event.event_id);
        return tickets != null && hasBulkActionsAvailable(tickets);
    }

    private boolean hasBulkActionsAvailable(List<TmTicketData> tickets) {
        return hasBulkTransferrableTickets(tickets) || hasBulkResellableTickets(tickets);
    }

    /**
     * A key in eventTicketsMap means the event's tickets were fetched. A null value marks an event
     * whose tickets allow no bulk action, so later taps show the dialog without fetching again.
     */
    private boolean hasFetchedTicketsForEvent(TmEvent event) {
        return eventTicketsMap.containsKey(event.event_id);
    }

    private void showQuickActionMenuForEvent(final TmEvent event, View popupMenuAnchor) {
        PopupMenu quickAction = new PopupMenu(getActivity(), popupMenuAnchor);
        quickAction.inflate(R.menu.tm_event_quick_action);
        MenuItem transfer = quickAction.getMenu().findItem(R.id.quick_action_transfer);
        // Each menu item is visible only when at least one eligible ticket exists for it.
        transfer.setVisible(hasBulkTransferrableTickets(event));
        MenuItem resellForCash = quickAction.getMenu().findItem(R.id.quick_action_resell_for_cash);
        resellForCash.setVisible(hasBulkResellableTickets(event));
        quickAction.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.quick_action_transfer) {
                    handleTransferQuickAction(event);
                } else if (itemId == R.id.quick_action_resell_for_cash) {
                    handleResellQuickAction(event);
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        quickAction.show();
    }

    private void handleTransferQuickAction(TmEvent event) {
        // When some tickets are not isArchtics(), the user confirms first, and the flow then goes
        // on with only the eligible tickets.
        if (hasHostTickets(event)) {
            showBulkTransferHostTicketsDialog(event);
        } else {
            launchTransferQuickActionFlow(event);
        }
    }

    private void handleResellQuickAction(TmEvent event) {
        if (hasHostTickets(event)) {
            showBulkSellHostTicketsDialog(event);
        } else {
            launchResellQuickActionFlow(event);
        }
    }

    private StickyListHeadersListView getListView() {
        return listView;
    }

    private void showBulkTransferHostTicketsDialog(final TmEvent event) {
        // The negative button has no listener, so cancelling just closes the dialog; continuing
        // runs the same flow as the direct path.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_only_season_tix_transfer)
                .setNegativeButton(R.string.dialog_only_season_tix_cancel, null)
                .setPositiveButton(R.string.dialog_only_season_tix_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchTransferQuickActionFlow(event);
                    }
                })
                .show();
    }

    private void showBulkSellHostTicketsDialog(final TmEvent event) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_only_season_tix_sell)
                .setNegativeButton(R.string.dialog_only_season_tix_cancel, null)
                .setPositiveButton(R.string.dialog_only_season_tix_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchResellQuickActionFlow(event);
                    }
                })
                .show();
    }

    private void showNoBulkActionsAvailableDialog() {
        showAppDialog2(getString(R.string.dialog_no_actions_title), getString(R.string.dialog_no_actions));
    }

    private void launchTransferQuickActionFlow(TmEvent event) {
        List<TmTicketData> eventTickets = eventTicketsMap.get(event.event_id);
        // Only isArchtics() tickets that allow transfer go to the shared transfer flow;
        // onReceivedData cached this list.
        Collection<TmTicketData> selectedTickets = Predicates.filter(eventTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return tmTicketData.ticket.isArchtics() && tmTicketData.ticket.can_transfer;
            }
        });
        mCommonFragment.beginTransferFlowEx(new ArrayList<>(selectedTickets));
    }

    private void launchResellQuickActionFlow(TmEvent event) {
        List<TmTicketData> eventTickets = eventTicketsMap.get(event.event_id);
        Collection<TmTicketData> selectedTickets = Predicates.filter(eventTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return tmTicketData.ticket.isArchtics() && tmTicketData.ticket.can_resale;
            }
        });
        // The resale request carries the filtered tickets in data1 of a fresh caller context.
        TmCallerContext callerContext = new TmCallerContext<>();
        callerContext.data1 = selectedTickets;
        mCommonFragment.handleSellRequest(callerContext);
    }

    /**
     * Requests tickets for this one event with the NextEvent type; the result arrives in
     * eventTicketsDataListener.
     */
    private void fetchTicketsForEvent(TmEvent event) {
        TmCallerContext callerContext = new TmCallerContext<>(eventTicketsDataListener, false);
        showPleaseWait("");
        ArrayList<String> eventIds = new ArrayList<>();
        eventIds.add(event.event_id);
        TmEventManagerEx manager = new TmEventManagerEx(this);
        manager.getTickets(callerContext, TmEventTicketsType.NextEvent, eventIds);
    }

    TmEventManagerEx.EventTicketsDataListener eventTicketsDataListener = new TmEventManagerEx.EventTicketsDataListener() {
        @Override
        public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean moreDataComing) {
            hidePleaseWait();
            // The grouped response is flattened into one ticket list. moreDataComing is not read,
            // so each callback is handled as a complete result.
            List<TmTicketData> tickets = TmEventManagerEx.unGroupTickets(ticketGroups);
            onReceivedData(tickets);
        }

        @Override
        public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
            // Errors go only to the shared handler and nothing is cached, so the next tap fetches
            // again.
            handleSalErrorCommon(callerContext, error);
        }
    };

    private void onReceivedData(List<TmTicketData> tickets) {
        if (tickets != null && !tickets.isEmpty()) {
            // The event comes from the first ticket, which relies on the list holding only the one
            // event's tickets that fetchTicketsForEvent requested.
            TmEvent event = tickets.get(0).event;
            // With no bulk action, a null entry is cached and the dialog appears only the first
            // time. With actions, the tickets are cached and the menu opens at the saved anchor.
            if (!hasBulkActionsAvailable(tickets)) {
                if (!hasFetchedTicketsForEvent(event)) {
                    eventTicketsMap.put(event.event_id, null);
                    showNoBulkActionsAvailableDialog();
                }
            } else {
                eventTicketsMap.put(event.event_id, tickets);
                showQuickActionMenuForEvent(event, futurePopupMenuAnchor);
                futurePopupMenuAnchor = null;
            }
        } else {
            // Empty or null results show a dialog and cache nothing, so a later tap fetches again.
            showAppDialog2(getString(R.string.dialog_no_tickets_title), getString(R.string.dialog_no_tickets));
        }
    }
}
