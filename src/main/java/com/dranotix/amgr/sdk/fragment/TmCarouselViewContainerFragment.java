/*
 * Shows one event's tickets as a swipeable carousel with one page per ticket, along with an
 * in-venue experience button bar, an offline banner and a multi-select mode for transferring or
 * reselling several tickets. fetchData either requests the event's tickets through
 * TmEventManagerEx or replays the tickets already held. The result passes through
 * eventTicketsDataListener into onReceivedData, which either builds a new pager adapter or pushes
 * refreshed tickets into the current one. In parallel, ExperienceService reports to
 * onEventInfosResult, which drives showExperienceOptions and the canCredit and hasUpgrades flags
 * the adapter reads. Ticket actions from pages set mDataRefreshRequestedByAction and refetch.
 * Taps, long presses and toolbar clicks toggle isSelected flags on the shared mTickets list; the
 * Otto bus delivers them only between onResume and onPause.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenritor.android.model.Door;
import com.zenritor.android.model.EventInfoResponse;
import com.zenritor.android.model.ProductInfoResponse;
import com.zenritor.android.model.ProductInfosResponse;
import com.zenritor.android.model.UserInfoResponse;
import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmCarouselViewPagerAdapter;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TransferToolbar;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmTicketActionListener;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.sal.ExperienceService;
import com.dranotix.amgr.sdk.widgets.ExperienceLayout;
import com.dranotix.amgr.sdk.widgets.NoInternetConnectionLayout;
import com.twotoasters.servos.util.ListUtils;
import com.twotoasters.servos.util.Predicates;
import com.twotoasters.servos.util.otto.BusProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Owns the ticket pager, the experience bar and the transfer toolbar for one event; it hears page
 * actions through mTicketActionListener and experience data as an ExperienceServiceListener.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class TmCarouselViewContainerFragment extends TmBaseFragment implements ExperienceService.ExperienceServiceListener {

    // Bundle key for the saved page position; despite the name it stores mCurrentFragmentPosition,
    // not the anchor ticket ID.
    public final String KEY_ANCHOR = "AnchorIndex";
    private static final String    TAG  = MiscUtils.makeLogTag(TmCarouselViewContainerFragment.class);

    // Flat ticket list shown by the pager, one page per element in order; onReceivedData replaces
    // it wholesale, and its elements' isSelected flags hold the action-mode selection.
    private List<TmTicketData>            mTickets                     = new ArrayList<>();
    // Ticket ID from the arguments that the carousel opens on, matched case-insensitively in
    // centerOnAnchorTicket.
    private String                        mAnchorTicketId              = null;
    private TmCarouselViewPagerAdapter    mPagerAdapter;
    // Ticket category passed both to the ticket request and to the adapter.
    private TmEventTicketsType            mEventTicketsType            = TmEventTicketsType.NextEvent;
    private ViewPager                     mPager;
    // Index of the page in view; onPageSelected updates it, onSaveInstanceState saves it, and it
    // is the centre of the neighbour refresh.
    private int                           mCurrentFragmentPosition     = 0;
    // True from a ticket action until its refreshed data arrives; while set, fetchData goes to the
    // network with fetchFresh and onReceivedData updates the existing adapter instead of building
    // a new one.
    private boolean                       mDataRefreshRequestedByAction=false;
    private ExperienceLayout              experienceLayout;
    private Toolbar                       toolbar;
    private NoInternetConnectionLayout    noInternetConnectionLayout;
    // Cached experience eligibility, so an adapter built later in
    // handleReceivedDataNotRequestedByAction starts with the latest values.
    private boolean                       canCredit;
    private boolean                       hasUpgrades;
    // Window brightness saved in onResume and put back in onPause.
    private float                         previousScreenBrightness;
    private boolean                       actionMode;
    private TransferToolbar               transferToolbar;
    private ExperienceService             experienceService;
    // Game ID from the first event info result; null until onEventInfosResult runs, and passed to
    // every experience launch.
    private String                        experienceGameId;
    private UserInfoResponse              userInfoResponse;
    private ProductInfosResponse          productInfosResponse;

    @Override
    public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(true);
    }

    // Creates the fragment with no arguments bundle set.
    public static TmCarouselViewContainerFragment getInstance() {
        TmCarouselViewContainerFragment fragment = new TmCarouselViewContainerFragment();
        return fragment;
    }

    // Same as the three-argument overload with no anchor ticket, so the carousel opens on the
    // first page or on a saved one.
    public static TmCarouselViewContainerFragment getInstance(@NonNull String eventId, String eventCode) {
        return getInstance(eventId, null, eventCode);
    }

    // TextUtils.isEmpty rejects both null and empty IDs. The three strings are stored under the
    // keys read back by fetchData (EventId), onCreateView (AnchorTicketId) and getExperienceInfo
    // (EventCode).
    public static TmCarouselViewContainerFragment getInstance(@NonNull String eventId, String anchorTicketId, String eventCode) {
        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("You must supply an event ID.");
        }
        TmCarouselViewContainerFragment fragment = new TmCarouselViewContainerFragment();
        Bundle args = new Bundle();
        args.putString("EventId", eventId);
        args.putString("AnchorTicketId", anchorTicketId);
        args.putString("EventCode", eventCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page so a recreated fragment can return to it.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ANCHOR, mCurrentFragmentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tm_ticket_view_carousal, container, false);
        setupToolbar(rootView);
        setupViews(rootView);
        // savedInstanceState is null on first creation, which leaves the position at 0.
        if (null != savedInstanceState) {
            mCurrentFragmentPosition = savedInstanceState.getInt(KEY_ANCHOR);
        }
        // Read on every creation; when an anchor is set, centerOnAnchorTicket later overwrites the
        // restored position with the anchor's index.
        mAnchorTicketId = getArguments().getString("AnchorTicketId");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets the subscribers below receive bus events while the screen is
        // shown; the brightness boost that follows is undone in onPause.
        BusProvider.register(this);
        checkForInternetConnection();
        increaseScreenBrightness();
        BusProvider.post(new EventDetailStartEvent());

    }

    @Override
    public void onPause() {
        // Reverses onResume step by step: end event, brightness restored, bus unregistered, so
        // subscribers get nothing while the fragment is paused.
        BusProvider.post(new EventDetailEndEvent());
        restoreScreenBrightness();
        BusProvider.unregister(this);
        super.onPause();
    }

    private void setupToolbar(View rootView) {
        // The back arrow is tinted with the header text colour; the title stays blank until
        // onReceivedData sets the event name.
        final Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(AmgrGlobal.getInstance().getHeaderTextColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(AmgrGlobal.getInstance().getHeaderTextColor());
        toolbar.setTitle("");
        toolbar.setBackgroundColor(AmgrGlobal.getInstance().getHeaderBackgroundColor());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar can return null, and then the up arrow is not configured.
        if (ab != null){
            ab.setHomeAsUpIndicator(upArrow);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    private void setupViews(View rootView) {
        noInternetConnectionLayout = (NoInternetConnectionLayout) rootView.findViewById(R.id.noInternetLayout);
        noInternetConnectionLayout.setBackgroundColor(getTmContext().getPrimaryColor());
        // The retry button refetches and, if connectivity is back, hides the banner.
        noInternetConnectionLayout.setRefreshButtonListener(new NoInternetConnectionLayout.RefreshConnectionButtonListener() {
            @Override
            public void onRefreshButtonClick() {
                refreshFromNoInternetConnection();
            }
        });
        experienceLayout = (ExperienceLayout) rootView.findViewById(R.id.experienceLayout);
        experienceLayout.setBackgroundColor(getTmContext().getPrimaryColor());
        mPager = (ViewPager) rootView.findViewById(R.id.tmTicketCarousalPager);
        // With padding clipping off, pages can draw into the pager's padding; the page margin sets
        // the gap between pages.
        mPager.setClipToPadding(false);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.carousel_page_margin));
    }

    private void checkForInternetConnection() {
        // Only ever shows the offline banner and hides the experience bar;
        // refreshFromNoInternetConnection is what hides the banner again.
        if (!TmUtils.hasConnectivity(getActivity())) {
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
            experienceLayout.setVisibility(View.GONE);
        }
    }

    private void refreshFromNoInternetConnection() {
        // The fetch runs even without connectivity, so its error path can show the banner again
        // through checkForInternetConnection.
        fetchData();
        if (TmUtils.hasConnectivity(getActivity())) {
            noInternetConnectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshView() {
        fetchData();
    }

    // Each call builds a new caller context whose fetchFresh copies mDataRefreshRequestedByAction,
    // so only action-triggered refreshes ask for fresh data. The experience service is created
    // once and reused, and experience info is requested on every call.
    private void fetchData() {
        TmCallerContext callerContext = new TmCallerContext<>(eventTicketsDataListener, false);
        callerContext.fetchFresh = mDataRefreshRequestedByAction;
        if(experienceService == null){
            experienceService =  new ExperienceService(AmgrGlobal.getInstance().getConfig().getExperienceConfig(), TmAccountManager.getEmail(), this);
        }
        getExperienceInfo();
        // Takes the network path when nothing is loaded yet or an action asked for a refresh; for
        // example, a first call with an empty list shows the wait dialog and requests tickets for
        // the single event ID.
        if (mTickets == null || mTickets.isEmpty() || mDataRefreshRequestedByAction) {
            showPleaseWait("");
            List<String> eventIds = new ArrayList<String>();
            eventIds.add(getArguments().getString("EventId"));
            new TmEventManagerEx(this).getTickets(callerContext, mEventTicketsType, eventIds);
        } else {
            // Reuse the tickets already loaded instead of fetching them again
            List<TmTicketData> tickets = new ArrayList<>();
            tickets.addAll(mTickets);
            // The copied tickets are grouped and handed to the same listener synchronously, so the
            // cached path runs through onEventTicketsData exactly as a network result would,
            // including building a new adapter.
            List<TmTicketGroup> ticketGroups = TmEventManagerEx.groupTickets(tickets);
            eventTicketsDataListener.onEventTicketsData(callerContext, ticketGroups, false);
        }
    }

    // Sends a one-element list holding this fragment's event code; onEventInfosResult reads only
    // the first entry of the reply.
    private void getExperienceInfo() {
        List<String> eventCodes = new ArrayList<>();
        eventCodes.add(getArguments().getString("EventCode", ""));
        experienceService.getEventInfos(eventCodes);

    }

    // Passes TmEventManagerEx results back into this fragment; moreDataComing is ignored, so each
    // delivery replaces the ticket list.
    TmEventManagerEx.EventTicketsDataListener eventTicketsDataListener = new TmEventManagerEx.EventTicketsDataListener() {
        @Override
        public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean moreDataComing) {
            hidePleaseWait();
            // The pager works on a flat list, so the groups are flattened before use.
            List<TmTicketData> tickets = TmEventManagerEx.unGroupTickets(ticketGroups);
            onReceivedData(tickets);
        }

        @Override
        public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
            onReceivedEventTicketsDataError(callerContext, error);
            checkForInternetConnection();
        }
    };

    private void onReceivedEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
        // Runs the base fragment's shared error handling, then shows the offline banner if
        // connectivity is gone.
        handleSalErrorCommon(callerContext, error);
        checkForInternetConnection();
    }

    // Stores the list, titles the toolbar with the first ticket's event name (left unchanged for a
    // null or empty list) and picks a branch by the action flag.
    private void onReceivedData(List<TmTicketData> tickets) {
        mTickets = tickets;
        if (mTickets != null && !mTickets.isEmpty()) {
            toolbar.setTitle(mTickets.get(0).event.name);
        }
        hidePleaseWait();
        if(mDataRefreshRequestedByAction) {
            handleReceivedDataAfterRequestByAction();
        } else {
            handleReceivedDataNotRequestedByAction();
        }

    }

    // Experience buttons appear only for a signed-in member with connectivity who has one of the
    // in-venue flags. While productInfosResponse is still null,
    // visibility is left as it was. canCredit changes only when returning in venue is allowed.
    // hasUpgrades depends on userInfoResponse alone.
    private void showExperienceOptions() {

        TmMember member =  TmAccountManager.getMember();

        if (member!=null && TmUtils.hasConnectivity(getActivity()) ) {
            // Any one in-venue flag is enough; the checks below enable each flag's own option.
            if (member.can_upgrade_in_venue || member.can_sit_with_friends_in_venue || member.can_return_ticket_in_venue) {
                if (productInfosResponse != null) {
                    if (member.can_sit_with_friends_in_venue) {

                        ProductInfoResponse sitWithFriends = productInfosResponse.getSitWithFriends();
                        // Each option is added only inside its product's open and close dates, as
                        // judged by ExperienceService.isEligible.
                        if (ExperienceService.isEligible(sitWithFriends.getOpenDate(), sitWithFriends.getCloseDate())) {
                            experienceLayout.addTickets(getActivity());
                        }
                    }
                    if (member.can_upgrade_in_venue) {
                        ProductInfoResponse upgrades = productInfosResponse.getUpgrades();
                        if (ExperienceService.isEligible(upgrades.getOpenDate(), upgrades.getCloseDate())) {
                            experienceLayout.addBuyUpgrades(getActivity());
                        }
                    }
                    if (member.can_return_ticket_in_venue) {
                        ProductInfoResponse notGoing = productInfosResponse.getNotGoing();
                        // canCredit is recomputed here and pushed into a live adapter; when no
                        // adapter exists yet, handleReceivedDataNotRequestedByAction picks up the
                        // cached value.
                        canCredit = ExperienceService.isEligible(notGoing.getOpenDate(), notGoing.getCloseDate());
                        if (mPagerAdapter != null) {
                            mPagerAdapter.setCanCredit(canCredit);
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }
                    // Shown whenever product info is present for a member with any in-venue flag,
                    // whether or not a date window matched.
                    experienceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                experienceLayout.setVisibility(View.GONE);
            }
        } else {
            experienceLayout.setVisibility(View.GONE);
        }

        // hasUpgrades is true when either seat or non-seat upgrades exist; a null response keeps
        // the previous value.
        if (userInfoResponse != null) {
            if (userInfoResponse.hasNonSeatUpgrades() || userInfoResponse.hasSeatUpgrades() ) {
                hasUpgrades = true;
                if (mPagerAdapter != null) {
                    mPagerAdapter.setViewUpgrades(hasUpgrades);
                    mPagerAdapter.notifyDataSetChanged();
                }
            } else {
                hasUpgrades = false;
                if (mPagerAdapter != null) {
                    mPagerAdapter.setViewUpgrades(false);
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void handleReceivedDataAfterRequestByAction() {
        // The flag is cleared first, so later fetches take the cached path and later deliveries
        // build a new adapter.
        mDataRefreshRequestedByAction = false;
        // Reuses the adapter built on first load; mTicketActionListener is only handed to adapters
        // built in handleReceivedDataNotRequestedByAction, so an action refresh already has one.
        mPagerAdapter.setTickets(mEventTicketsType, mTickets);
        mPagerAdapter.notifyDataSetChanged();
        // Pages already created keep their old ticket objects, so those within three pages of the
        // current one get the new data directly.
        setTicketDataOnNeighboringFragments();
    }

    private void handleReceivedDataNotRequestedByAction() {
        FragmentManager mgr = getChildFragmentManager();
        // Builds a fresh adapter on the child fragment manager, so pages belong to this fragment,
        // and seeds it with the cached upgrade and credit flags before it is attached.
        mPagerAdapter = new TmCarouselViewPagerAdapter(mTmContext, mgr, mTicketActionListener);
        mPagerAdapter.setTickets(mEventTicketsType, mTickets);
        mPagerAdapter.setViewUpgrades(hasUpgrades);
        mPagerAdapter.setCanCredit(canCredit);
        mPager.setAdapter(mPagerAdapter);
        // Centering happens before the page listener is set, so the first jump does not pass
        // through onPageSelected.
        centerCarouselOnAppropriateTicket();
        setPageChangeListener();
    }

    private void setTicketDataOnNeighboringFragments() {
        // Page indexes match list indexes, so mTickets.get(i) is the ticket for page i.
        List<Integer> neighbors = getNeighboringFragmentIndexes(mTickets.size(), mCurrentFragmentPosition);
        for(Integer i : neighbors) {
            // getFragment can return null for a page that has no fragment, and that page is
            // skipped.
            TmCarouselViewFragment neighbor = mPagerAdapter.getFragment(i);
            if (neighbor != null) {
                neighbor.setTicketEx(mTickets.get(i), mTickets, true);
            }
        }
    }

    // Returns the inclusive range center-3 to center+3, clamped to 0 to total-1. For total 10 and
    // center 1 this gives 0 to 4; for total 5 and center 4 it gives 1 to 4; for total 0 the upper
    // bound becomes -1 and the list is empty.
    private List<Integer> getNeighboringFragmentIndexes(int total, int center) {
        final int NEIGHBOR_RANGE = 3;
        List<Integer> neighbors = new ArrayList<>();
        int from = center - NEIGHBOR_RANGE;
        int to = center + NEIGHBOR_RANGE;
        if (from < 0) from = 0;
        if (to > (total - 1)) to = total - 1;
        for (int i=from; i<=to; i++) {
            neighbors.add(i);
        }
        return neighbors;
    }

    private void centerCarouselOnAppropriateTicket() {
        // An anchor from the arguments wins over a position restored from saved state.
        if (hasAnchorTicket()) {
            centerOnAnchorTicket();
        } else {
            centerOnFirstTicket();
        }
    }

    private boolean hasAnchorTicket() {
        return (!TextUtils.isEmpty(mAnchorTicketId));
    }

    private void centerOnAnchorTicket() {
        // Stays 0 when no ticket ID matches, so an unknown anchor opens on the first page.
        int anchorTicketIndex = 0;
        for (int i = 0; i < mTickets.size(); i++) {
            TmTicketData td = mTickets.get(i);
            if (td.ticket.ticket_id.compareToIgnoreCase(mAnchorTicketId) == 0) {
                anchorTicketIndex = i;
                break;
            }
        }
        mCurrentFragmentPosition = anchorTicketIndex;
        mPager.setCurrentItem(anchorTicketIndex);
    }

    private void centerOnFirstTicket() {
        // Only a restored position above 0 needs a jump, since 0 is the pager's default page; the
        // post defers setCurrentItem to a later pass of the main thread's message queue.
        if (mCurrentFragmentPosition > 0) {
            Handler handler = getActivity().getWindow().getDecorView().getHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPager.setCurrentItem(mCurrentFragmentPosition);
                }
            });
        }
    }

    private void setPageChangeListener() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the saved and neighbour-refresh position in step with swipes, and lets the
                // adapter update experience options for the new page.
                mCurrentFragmentPosition = position;
                mPagerAdapter.refreshExperienceOptions(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Handed to each new adapter; any action on any ticket triggers a full refresh through
    // handleAction, whatever the API call was.
    TmTicketActionListener mTicketActionListener = new TmTicketActionListener() {

        @Override
        public void onAction(TmTicketData ticketData, TmApiCall apiCall) {
            handleAction();
        }
    };

    private void handleAction() {
        // The flag must be set before fetchData so the cache is skipped, and the render cache is
        // cleared so pages draw from the new data.
        mDataRefreshRequestedByAction = true;
        TmEventManagerEx.clearTicketRenderDataCache();
        showPleaseWait("Refreshing Tickets");
        fetchData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the render cache held by TmEventManagerEx and releases the adapter.
        TmEventManagerEx.clearTicketRenderDataCache();
        if (mPagerAdapter != null) mPagerAdapter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so a later showActionModeToolbar builds a new toolbar for the new view.
        if (transferToolbar != null){
            transferToolbar.destroy();
            transferToolbar = null;
        }
    }

    // Event bus subscribers
    @Subscribe
    public void onViewUpgradesEvent(ViewUpgradesEvent event) {
        // Each launch subscriber below maps one bus event to one experience door; this one opens
        // Door.FAN_HQ.
        launchExperienceActivity(Door.FAN_HQ);
    }

    @Subscribe
    public void onInfoClicked(TmCarouselViewFragment.InfoClickedEvent event) {
        // Clicks without a line item are ignored.
        if (event.getLineItem() != null) {
            TicketInfoFragment fragment = TicketInfoFragment.newInstance();
            fragment.setTicketData(event.getTicketData(), event.getLineItem());
            launchFragmentEx(fragment, null);

        }
    }

    @Subscribe
    public void onTicketClicked(TmCarouselViewFragment.TicketClickEvent event) {
        // Taps change selection only in action mode and only for tickets that allow bulk transfer
        // or resale; the toolbar is refreshed either way and nothing happens if it was never
        // created.
        if (actionMode && event.getTicketData().ticket.canDoBulkTransferOrResell()) {
            setTicketSelected(event.getTicketData());
        }
        refreshActionModeToolbar();
    }

    @Subscribe
    public void onTicketLongPressed(TmCarouselViewFragment.TicketLongPressEvent event) {
        // A long press both enters action mode and toggles the pressed ticket, which makes it the
        // way into multi-select.
        startActionMode();
        if (event.getTicketData().ticket.canDoBulkTransferOrResell()) {
            setTicketSelected(event.getTicketData());
        }
        refreshActionModeToolbar();
    }

    @Subscribe
    public void onBuyUpgradesClicked(BuyUpgradesEvent event) {
        launchExperienceActivity(Door.UPGRADES);
    }

    @Subscribe
    public void onAddTicketsClicked(AddTicketsEvent event) {
        launchExperienceActivity(Door.SIT_WITH_FRIENDS);
    }

    @Subscribe
    public void onRefreshExperienceEvent(RefreshExperienceEvent event) {
        if (experienceLayout != null ){
            // The event's isEnabled value is passed straight to refreshButtons.
            experienceLayout.refreshButtons(event.isEnabled);
        }
    }

    @Subscribe
    public void onLaunchCreditExperience(LaunchCreditExperience event){
        launchExperienceActivity(Door.NOT_GOING);
    }


    private void launchExperienceActivity(Door door) {
        // Relies on experienceService from fetchData and on experienceGameId from the latest event
        // info result.
        experienceService.launchExperienceActivity(getActivity(),
                AmgrGlobal.getInstance().getConfig().getExperienceConfig(),
                door,experienceGameId);
    }

    private void setTicketSelected(final TmTicketData ticketData) {
        // Matches on the exact, case-sensitive ticket ID, then flips the flag, so selecting the
        // same ticket twice deselects it.
        TmTicketData selectedTicket = Predicates.find(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return (tmTicketData.ticket.ticket_id.contentEquals(ticketData.ticket.ticket_id));
            }
        });
        selectedTicket.isSelected = !selectedTicket.isSelected;
        // The page is the matched ticket's index; ticketData may be a copy that is not in mTickets.
        mPagerAdapter.refreshSelection(mTickets.indexOf(selectedTicket));
    }

    private void startActionMode() {
        // The flag gates selection in onTicketClicked; the adapter is switched into action mode
        // after the toolbar is shown.
        actionMode = true;
        showActionModeToolbar();
        mPagerAdapter.setActionMode(true);
    }

    private void endActionMode() {
        // Selection flags are cleared and each page refreshed before the adapter leaves action
        // mode.
        actionMode = false;
        hideActionModeToolbar();
        clearTicketSelection();
        mPagerAdapter.setActionMode(false);
    }

    private void showActionModeToolbar() {
        // Created lazily once per view and reused; onDestroyView destroys it.
        if (transferToolbar == null) {
            transferToolbar = new TransferToolbar(getTmContext());
            addTransferToolbarClickListener();
        }
        transferToolbar.show();
    }

    private void refreshActionModeToolbar() {
        if (transferToolbar != null) {
            // Transfer and resale are enabled separately, each only when every selected ticket
            // allows that action.
            if (selectedTicketsAreTransferable()) {
                transferToolbar.enableTransfer();
            } else {
                transferToolbar.disableTransfer();
            }
            if (selectedTicketsAreResellable()) {
                transferToolbar.enableResale();
            } else {
                transferToolbar.disableResale();
            }
        }
    }

    private void addTransferToolbarClickListener() {
        // Cancel leaves action mode and clears the selection; transfer and resell first check that
        // something is selected.
        transferToolbar.setTransferToolbarClickListener(new TransferToolbar.TransferToolbarClickListener() {
            @Override
            public void onTransferClick() {
                handleMultiTicketTransferClick();
            }

            @Override
            public void onResellClick() {
                handleMultiTicketResellClick();
            }

            @Override
            public void onCancelClick() {
                endActionMode();
            }
        });
    }

    private void handleMultiTicketResellClick() {
        // With nothing selected, only a snackbar appears and action mode stays on.
        if (hasSelectedTickets()) {
            launchResellTickets();
        } else {
            showNoTicketsSelectedMessage();
        }
    }

    private void handleMultiTicketTransferClick () {
        if (hasSelectedTickets()) {
            launchTransferTickets();
        } else {
            showNoTicketsSelectedMessage();
        }
    }

    private boolean hasSelectedTickets() {
        return Predicates.any(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return tmTicketData.isSelected;
            }
        });
    }

    private boolean selectedTicketsAreTransferable() {
        // Unselected tickets always pass, so the result is true when every selected ticket can
        // transfer. An empty list gives false, while a non-empty list with nothing selected gives
        // true; three tickets with one selected whose can_transfer is false give false.
        return (ListUtils.isEmpty(mTickets)) ? false : Predicates.all(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return (tmTicketData.isSelected) ? tmTicketData.ticket.can_transfer : true;
            }
        });
    }

    private boolean selectedTicketsAreResellable() {
        // Same rule as for transfer, using can_resale.
        return (ListUtils.isEmpty(mTickets)) ? false : Predicates.all(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return (tmTicketData.isSelected) ? tmTicketData.ticket.can_resale : true;
            }
        });
    }

    private void showNoTicketsSelectedMessage() {
        // getView is null once the view is gone, and then no message is shown.
        if (getView() != null) {
            Snackbar.make(getView(), R.string.transfer_no_selected_tickets_snackbar, Snackbar.LENGTH_SHORT).show();
        }
    }
    private void launchTransferTickets() {
        // The selection is copied out before endActionMode clears every isSelected flag; swapping
        // these steps would hand an empty list to the transfer flow.
        Collection<TmTicketData> selectedTickets = Predicates.filter(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return tmTicketData.isSelected;
            }
        });
        endActionMode();
        mCommonFragment.beginTransferFlowEx(new ArrayList<>(selectedTickets));

    }

    private void launchResellTickets() {
        Collection<TmTicketData> selectedTickets = Predicates.filter(mTickets, new Predicates.IPredicate<TmTicketData>() {
            @Override
            public boolean apply(TmTicketData tmTicketData) {
                return tmTicketData.isSelected;
            }
        });
        endActionMode();
        TmCallerContext callerContext = new TmCallerContext();
        // The selected tickets reach the sell handler in the caller context's data1 slot.
        callerContext.data1 = new ArrayList<>(selectedTickets);
        mCommonFragment.handleSellRequest(callerContext);
    }

    private void hideActionModeToolbar() {
        actionMode = false;
        transferToolbar.hide();
    }

    private void clearTicketSelection() {
        // Clears every ticket, not only the selected ones, and refreshes each page by index.
        for (int i = 0; i < mTickets.size(); i++) {
            mTickets.get(i).isSelected = false;
            mPagerAdapter.refreshSelection(i);
        }
    }


    private void increaseScreenBrightness() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        // Stores the current window brightness, then forces full brightness (1f);
        // restoreScreenBrightness writes the stored value back.
        previousScreenBrightness = layout.screenBrightness;
        layout.screenBrightness = 1f;
        window.setAttributes(layout);
    }

    private void restoreScreenBrightness() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = previousScreenBrightness;
        window.setAttributes(layout);
    }

    @Override
    public void onEventInfosResult(List<EventInfoResponse> infoList) {
        // A null or empty list leaves the experience state untouched; only the first entry is
        // read.
        if (infoList != null && !infoList.isEmpty()) {
            experienceGameId = infoList.get(0).getGameId();
            userInfoResponse = infoList.get(0).getUserInfoResponse();
            productInfosResponse = infoList.get(0).getProductInfosResponse();
            // The fields are stored even when no activity is attached; the UI update runs on the
            // main thread because showExperienceOptions changes views, and it is skipped without
            // an activity.
            Activity activity = getActivity();
            if (activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showExperienceOptions();
                    }
                });
            }
        }
    }

    @Override
    public void onExperienceError(String exceptionMessage) {
        // Experience errors are only logged; the experience bar keeps its current state.
        Log.d(TAG, "onExperienceError " + exceptionMessage);
    }

    // Posted on the bus to enable or disable the experience buttons through
    // onRefreshExperienceEvent.
    public static class RefreshExperienceEvent {
        private boolean    isEnabled;

        public RefreshExperienceEvent(boolean isEnabled){
            this.isEnabled = isEnabled;
        }
    }

    public static class LaunchCreditExperience{}

    public static class ViewUpgradesEvent {}

    public static class AddTicketsEvent {}

    public static class BuyUpgradesEvent {}

    // Posted by this fragment itself when the ticket screen resumes and pauses.
    public static class EventDetailStartEvent {}

    public static class EventDetailEndEvent {}
}
