/*
 * Shows a scrolling list with two sections: events that have live or upcoming media, and pages of
 * on-demand media. It has a scoreboard header, follows audio playback state and can switch a
 * playing video to a picture-in-picture player. onActivityCreated builds a MergeAdapter from two
 * GamedayMediaAdapter sections and a loading row. onResume registers on two event buses and starts
 * the live feed load through MainActivity and the on-demand feed through SLFeedLoader. Live
 * results arrive as LiveMediaUpdatedEvent, and on-demand pages arrive through MediaFeedLoadHandler
 * into onOnDemandFeedResponse, while onScroll asks for further pages near the list end. The paging
 * flags, the page counter and mUrlsBeingRequested are shared by loadMediaFeeds, onScroll, refresh
 * and the response path, and onPause cancels requests and unregisters everything onResume
 * registered.
 */
package com.elvaria.android.gameday.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.adapter.GamedayMediaAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.LiveMediaUpdatedEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.media.service.IAudioService;
import com.elvaria.android.media.service.AudioService;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.media.Media2List;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamedayMediaFragment extends QuickReturnListFragment
        implements AbsListView.OnScrollListener {
    /**
     * Bundle key for the Section, used both in the arguments set by newInstance and in the saved
     * instance state.
     */
    private static final String EXTRA_SECTION = "extra_section";
    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        mStartTime = startTime;
    }

    /**
     * Set by callers when a video starts; onResume subtracts it from the current time only while
     * mVideoPlaying is true, so it must be set before that flag.
     */
    private Calendar mStartTime;
    public boolean isVideoPlaying() {
        return mVideoPlaying;
    }

    public void setVideoPlaying(boolean videoPlaying) {
        mVideoPlaying = videoPlaying;
    }

    public void setVideoUrl(String url) {mVideoUrl = url;}

    /**
     * When true at onResume, a video-duration analytics event is sent and the flag is cleared, so
     * each playback is reported at most once.
     */
    private boolean mVideoPlaying = false;

    /**
     * Sent as the label of the video-duration analytics event.
     */
    private String mVideoUrl = "";
    /**
     * Built in onCreateView to match the audio service's state-change broadcast; registered in
     * onResume and unregistered in onPause.
     */
    private IntentFilter mAudioServiceStateIntentFilter;
    /**
     * Last state read from the audio service by bindAudioService and matched against the
     * AudioService state constants in onAudioStateChange.
     */
    private int mAudioState = 0;

    private BugScoreboardView mBugScoreboardView;
    private HeaderEventScoreboardView mScoreboardView;

    /**
     * First merge-adapter section; its whole content is replaced on each LiveMediaUpdatedEvent.
     */
    private GamedayMediaAdapter mAdapterLiveOrUpcomingMediaEvents;
    /**
     * Second section; on-demand pages are appended here and it is cleared only by refresh.
     */
    private GamedayMediaAdapter mAdapterOnDemandMedia;

    /**
     * Holds only the most recent on-demand page response, not the accumulated list; it is null
     * after a feed error, a refresh or onDestroy.
     */
    private Media2List mOnDemandMedia;

    /**
     * Footer row of the merge adapter; onScroll activates it while a further page loads, and the
     * response path deactivates it.
     */
    private ProgressBar mOnDemandLoadingIndicator;

    private MergeAdapter mMergeAdapter;

    /**
     * Created in onActivityCreated and passed to every on-demand loadFeed call.
     */
    private MediaFeedLoadHandler mOnDemandMediaFeedLoadHandler;

    /**
     * True from issuing an on-demand request until its response or error; while set, onScroll will
     * not issue another request.
     */
    private boolean pendingOnDemandMediaResponse;
    /**
     * Keyed by the on-demand section id, so each new request replaces the previous entry. The
     * stored values are whatever loadFeed returns, used by cancelRequests as cancel tags and by
     * clearCache as cache keys.
     */
    private Map<String, String> mUrlsBeingRequested = new HashMap<String, String>();
    /**
     * Set by refresh; the first scroll that meets the paging test afterwards only clears it and
     * requests nothing.
     */
    private boolean refreshing = false;
    /**
     * Page number of the last requested page. Each load increments it before requesting, so after
     * refresh resets it to 0 the first request asks for page 1.
     */
    private int currentOnDemandMediaPage = 0;
    /**
     * Set when a page arrives with no media; onScroll then stops paging until refresh resets it.
     */
    private boolean endOfOnDemandMediaPages = false;
    /**
     * How many rows from the end of the list the next page is requested.
     */
    private int visibleThreshold = 1;
    private Section mSection;

    /**
     * Feed callback that holds the fragment weakly and forwards results only while it is added, so
     * responses arriving after detach are dropped.
     */
    public class MediaFeedLoadHandler implements SLFeedLoaderHandler<Media2List> {

        WeakReference<GamedayApplication> application;
        WeakReference<GamedayMediaFragment> fragment;

        public MediaFeedLoadHandler(GamedayApplication application, GamedayMediaFragment fragment) {
            this.application = new WeakReference<GamedayApplication>(application);
            this.fragment = new WeakReference<GamedayMediaFragment>(fragment);
        }

        @Override
        public void onFeedError(SLFeedLoaderError error) {
            // Errors are forwarded as null, which onOnDemandFeedResponse uses to roll back the
            // page counter.
            if(fragment != null && fragment.get() != null && fragment.get().isAdded()) {
                fragment.get().onOnDemandFeedResponse(null);
            }
        }

        @Override
        public void onFeedResponse(Media2List response) {
            if(fragment != null && fragment.get() != null && fragment.get().isAdded()) {
                fragment.get().onOnDemandFeedResponse(response);
            }
        }

        @Override
        public Class<Media2List> getResponseType() {
            return Media2List.class;
        }

        @Override
        public String[] getAdditionalTemplateKeyValues() {
            // Reads the fragment's counter when the loader asks. Because loadMediaFeeds increments
            // it first, the value is the page being requested: after a refresh 0 becomes 1 and
            // pageNum is "1".
            return new String[]{"pageNum", Integer.toString(currentOnDemandMediaPage)};
        }

        @Override
        public GsonBuilder getGsonBuilder() {
            return new GsonBuilder();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The filter only matches the audio service's state-change action; the receiver ignores
        // the intent contents and re-reads the state by binding.
        mAudioServiceStateIntentFilter = new IntentFilter();
        mAudioServiceStateIntentFilter.addAction("com.elvaria.android.media.service.AudioService.STATE_CHANGED");

        v.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(),R.color.background_grey,null));

        return v;
    }

    /**
     * The Section goes into the arguments so it is kept across fragment re-creation and read back
     * in onActivityCreated.
     */
    public static GamedayMediaFragment newInstance(Section section) {
        GamedayMediaFragment newFragment = new GamedayMediaFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_SECTION, section);
        newFragment.setArguments(extras);

        return newFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);

        // The arguments are read further down and, whenever they hold a section, take precedence
        // over this saved value.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(EXTRA_SECTION)) {
            mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
        }

        ColorDrawable dividerColor = new ColorDrawable(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));

        getListView().setDivider(dividerColor);
        getListView().setDividerHeight(24);
        getListView().setDrawSelectorOnTop(false);

        pendingOnDemandMediaResponse = false;

        // The two adapters are added before the loading row, so the indicator is always the last
        // row, below the on-demand items; it starts inactive.
        mMergeAdapter = new MergeAdapter();
        mOnDemandLoadingIndicator = (ProgressBar) LayoutInflater.from(getActivity()).inflate(R.layout.view_progress_bar, null);
        initMediaListAdapters();
        mMergeAdapter.addView(mOnDemandLoadingIndicator);
        mMergeAdapter.setActive(mOnDemandLoadingIndicator, false);
        setListAdapter(mMergeAdapter);

        // Both scoreboards stay in the loading state until the first EventUpdateEvent reaches
        // updateEvent.
        mBugScoreboardView = getBugScoreboardView();
        mBugScoreboardView.setVisibility(View.VISIBLE);

        mScoreboardView = new HeaderEventScoreboardView(getActivity());
        setScoreboardViewLoading();
        setQuickReturnView(mScoreboardView);
        if((getArguments() != null) && getArguments().containsKey(EXTRA_SECTION)) {
            mSection = getArguments().getParcelable(EXTRA_SECTION);
        }

        // The list stays hidden until onAnyFeedResponse runs, or until onResume's check below
        // leaves it shown.
        setListShown(false);

        initActionBarTitle();

        getListView().setOnScrollListener(this);

        GamedayApplication application = (GamedayApplication) getActivity().getApplication();
        // The handler must exist before onResume calls loadMediaFeeds, which hands it to the
        // loader.
        mOnDemandMediaFeedLoadHandler = new MediaFeedLoadHandler(application, this);

        getQuickReturnViewContainer().setVisibility(View.GONE);
    }

    @Override
    public void setQuickReturnView(View v) {
        super.setQuickReturnView(v);

        // The view must already carry MarginLayoutParams, or the cast fails. Each call reapplies
        // the bottom margin, which is why updateEvent calls this again after updating the view.
        float margin = this.getResources().getDimension(R.dimen.quick_return_margin_bottom);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.setMargins(0, 0, 0, (int) margin);
        v.setLayoutParams(mlp);
    }

    @Override
    protected boolean showFooter() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens before the loads below, and onPause unregisters, so bus updates
        // reach the fragment only while it is resumed.
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);

        boolean shouldRefreshOnResume = false;

        MainActivity mainActivity = (MainActivity)getContext();

        // The list is hidden for the reload unless the activity's live list is non-null and empty,
        // or the last on-demand page had media. For example, a null live list and no on-demand
        // data hide it until a response arrives.
        if((mainActivity.getLiveMediaEvents() != null) && mainActivity.getLiveMediaEvents().isEmpty()) {
            shouldRefreshOnResume = true;
        }

        if((mOnDemandMedia != null) && (mOnDemandMedia.getMedia() != null) && !mOnDemandMedia.getMedia().isEmpty()) {
            shouldRefreshOnResume = true;
        }

        if(!shouldRefreshOnResume) {
            setListShown(false);
        }

        // The live feed is loaded here unconditionally and again inside loadMediaFeeds when a
        // section and a network are present.
        mainActivity.getLiveMediaFeedLoader().load();
        // The page counter is not reset here, so a resume after pages 1 and 2 were loaded requests
        // page 3.
        loadMediaFeeds();

        if (mScoreboardView != null) {
            mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
        }

        // Broadcasts sent while paused are not received, so bindAudioService reads the current
        // state right away.
        getActivity().registerReceiver(mAudioServiceStateListener, mAudioServiceStateIntentFilter);
        bindAudioService();

        if(mVideoPlaying) {
            Calendar now = Calendar.getInstance();
            // Elapsed milliseconds divided by 1000 gives whole seconds, e.g. 95,400 ms becomes 95.
            Long timeInMillis = now.getTimeInMillis() - mStartTime.getTimeInMillis();
            timeInMillis = timeInMillis / 1000;
            AnalyticsUtil.sendAnalyticsEventWithValue("Media", "VideoDuration", mVideoUrl, timeInMillis);
            mVideoPlaying = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SECTION, mSection);
    }

    @Override
    public void onPause() {
        super.onPause();

        // In-flight responses are cancelled before unregistering; the handler's isAdded check
        // covers any that still arrive.
        cancelRequests();

        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);

        getActivity().unregisterReceiver(mAudioServiceStateListener);

        // Both sections stop their audio animation so none keeps running while the fragment is not
        // visible.
        mAdapterLiveOrUpcomingMediaEvents.stopAudioAnimation();
        mAdapterOnDemandMedia.stopAudioAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelRequests();

        mOnDemandMedia = null;
    }

    /**
     * The title falls back to the app name when there is no section or its title is null or empty.
     */
    private void initActionBarTitle() {
        if(!isAdded()) {
            return;
        }

        if(getActivity() == null) {
            return;
        }

        String sectionTitle = null;

        if(mSection != null) {
            sectionTitle = mSection.getTitle();
        }

        if(TextUtils.isEmpty(sectionTitle)) {
            sectionTitle = getString(R.string.app_name);
        }

        ((MainActivity)getActivity()).setActionBarTitle(sectionTitle);
    }

    private void initMediaListAdapters() {
        mAdapterLiveOrUpcomingMediaEvents = new GamedayMediaAdapter(getActivity(), this);
        mAdapterOnDemandMedia = new GamedayMediaAdapter(getActivity(), this);
        mAdapterOnDemandMedia.setHeaderType(HeaderType.ON_DEMAND);

        mMergeAdapter.addAdapter(mAdapterLiveOrUpcomingMediaEvents);
        mMergeAdapter.addAdapter(mAdapterOnDemandMedia);
    }

    /**
     * Requests the next on-demand page. Without a section it does nothing; without a network it
     * only clears a pending request and hides the indicator. Otherwise it cancels earlier
     * requests, marks the request pending and increments the counter before loading.
     */
    private void loadMediaFeeds() {
        if(mSection == null) {
            return;
        }

        cancelRequests();

        if (!GamedayApplication.isNetworkAvailable(getActivity())) {
            if(pendingOnDemandMediaResponse) {
                pendingOnDemandMediaResponse = false;
                mMergeAdapter.setActive(mOnDemandLoadingIndicator, false);
            }

            return;
        }

        // Marked pending before the request so onScroll cannot start a parallel one.
        pendingOnDemandMediaResponse = true;

        MainActivity liveFeedActivity = (MainActivity) getContext();
        liveFeedActivity.getLiveMediaFeedLoader().load();

        currentOnDemandMediaPage++;

        // The page number reaches the request through the handler's
        // getAdditionalTemplateKeyValues, not by rewriting the URL as onScroll does. When no feed
        // of this type is configured, no request is made and the flag stays set.
        Feed feed = getAppState().getAppConfigManager().getFeedByType(getString(R.string.section_id_gameday_media_on_demand));
        if (feed != null) {
            mUrlsBeingRequested.put(getString(R.string.section_id_gameday_media_on_demand),
                    SLFeedLoader.getInstance().loadFeed(getAppState(), feed, mOnDemandMediaFeedLoadHandler));
        }
    }

    /**
     * The header scoreboard is always updated; the small scoreboard is updated only when a current
     * sport exists that does not hide scoreboards, and is hidden otherwise.
     */
    private void updateEvent(EventWrapper featuredEventWrapper) {
        if (mScoreboardView != null) {
            mScoreboardView.update(featuredEventWrapper);
            mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
            setQuickReturnView(mScoreboardView);
        }

        if (mBugScoreboardView != null) {
            if ((getAppState().getCurrentSport() != null) && !getAppState().getCurrentSport().hidesScoreBoard()) {
                mBugScoreboardView.update(featuredEventWrapper);
            }
            else {
                mBugScoreboardView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onLiveMediaUpdated(LiveMediaUpdatedEvent update) {
        // Each update replaces the live section completely and takes its header type from the
        // update.
        mAdapterLiveOrUpcomingMediaEvents.setHeaderType(update.getHeaderType());
        mAdapterLiveOrUpcomingMediaEvents.clear();

        List<Event> events = new ArrayList<>();

        if(update.getEvents() != null) {
            for (Event event : update.getEvents()) {
                // Only events that pass hasMediaState are shown.
                if (hasMediaState(event)) {
                    events.add(event);
                }
            }
        }

        mAdapterLiveOrUpcomingMediaEvents.stopAudioAnimation();

        // When the update has no events, the section stays cleared.
        if(update.getEvents() != null) {
            mAdapterLiveOrUpcomingMediaEvents.addAll(events);
        }

        onAnyFeedResponse();
    }

    // An event is dropped when any of its live assets has no media state, or a live video asset is "FINISHED"
    private boolean hasMediaState(Event event) {
        // Assets are read as a map from asset type to a list of maps; any other shape makes the
        // unchecked casts below throw ClassCastException.
        Map<String, Object> assets = event.getAssets();
        List<Map<String, Object>> videoAssets = null;
        List<Map<String, Object>> audioAssets = null;
        // Starts true and is only ever set to false, with no early exit, so the result holds only
        // if every asset passes. Two video assets in states "PLAYING" and "FINISHED" give false.
        boolean hasMediaState = true;

        if (assets != null) {
            if(assets.containsKey("LIVE_VIDEO") && (assets.get("LIVE_VIDEO") != null)) {
                videoAssets = (List<Map<String, Object>>)assets.get("LIVE_VIDEO");
            }

            if(assets.containsKey("LIVE_AUDIO") && (assets.get("LIVE_AUDIO") != null)) {
                audioAssets = (List<Map<String, Object>>)assets.get("LIVE_AUDIO");
            }
        }

        if ((videoAssets != null) && (videoAssets.size() > 0)) {
            for (Map<String, Object> asset : videoAssets) {
                Map<String, Object> media = (Map<String, Object>)asset.get("mediaAsset");
                Map<String, Object> sourceMedia = (Map<String, Object>)asset.get("sourceMedia");

                // A missing mediaAsset or sourceMedia map is skipped. States are compared ignoring
                // case, so "finished" also drops the event.
                if((media != null) && (media.get("mediaState") == null)) {
                    hasMediaState = false;
                } else if((media != null) && ((String)media.get("mediaState")).equalsIgnoreCase("FINISHED")) {
                    hasMediaState = false;
                }

                if((sourceMedia != null) && (sourceMedia.get("mediaState") == null)) {
                    hasMediaState = false;
                }
                else if((sourceMedia != null) && ((String)sourceMedia.get("mediaState")).equalsIgnoreCase("FINISHED")) {
                    hasMediaState = false;
                }
            }
        }

        // Audio assets are checked only for a missing state; a finished audio asset does not drop
        // the event.
        if ((audioAssets != null) && (audioAssets.size() > 0)) {
            for (Map<String, Object> asset : audioAssets) {
                Map<String, Object> media = (Map<String, Object>)asset.get("mediaAsset");
                Map<String, Object> sourceMedia = (Map<String, Object>)asset.get("sourceMedia");

                if((media != null) && (media.get("mediaState") == null)) {
                    hasMediaState = false;
                }

                if((sourceMedia != null) && (sourceMedia.get("mediaState") == null)) {
                    hasMediaState = false;
                }
            }
        }

        return hasMediaState;
    }

    @Subscribe
    public void onEventUpdated(EventUpdateEvent update) {
        // The wrapper chosen by the factory is passed on to both scoreboards through updateEvent.
        EventWrapper featuredEventWrapper = EventWrapperFactory.getEventWrapper(update.getEvent());
        updateEvent(featuredEventWrapper);
    }

    @Subscribe
    public void onRefreshRequest(RefreshRequestEvent event) {
        if(!isAdded()) {
            return;
        }

        // Analytics are sent only when the send_analytics resource is true and a sport is
        // selected.
        if(getResources().getBoolean(R.bool.send_analytics) && (getAppState().getCurrentSport() != null)) {
            AnalyticsUtil.sendAnalyticsEvent("Media", "Manual Content Refresh", getAppState().getCurrentSport().getSportName());
        }

        refresh();

        // The refresh indicator is cleared right away, not when the responses arrive.
        setRefreshing(false);
    }

    /**
     * Resets everything for a reload: hides the list, empties both sections, resets paging and
     * marks refreshing. clearCache must run before loadMediaFeeds, because loading replaces the
     * stored URL and the old entry could no longer be evicted.
     */
    private void refresh() {
        setListShown(false);

        resetList();

        mAdapterLiveOrUpcomingMediaEvents.clear();
        mAdapterOnDemandMedia.clear();
        mOnDemandMedia = null;

        currentOnDemandMediaPage = 0;
        endOfOnDemandMediaPages = false;

        refreshing = true;

        clearCache();

        loadMediaFeeds();
    }

    /**
     * Evicts the responses of the stored requests from Volley's cache so the next load fetches
     * fresh data.
     */
    protected void clearCache() {
        if (mUrlsBeingRequested != null) {
            for (String cacheKey : mUrlsBeingRequested.values()) {
                SLVolley.getRequestQueue().getCache().remove(cacheKey);
            }
        }
    }

    private void cancelRequests() {
        if (mUrlsBeingRequested != null) {
            // Requests are tagged with their URL, which are the values stored in the map.
            for (String url : mUrlsBeingRequested.values()) {
                SLVolley.cancelAll(url);
            }
        }
    }

    /**
     * Runs after each live update or on-demand page; the "no media" text is set only when both
     * sections are empty.
     */
    private void onAnyFeedResponse() {
        if (isAdded()) {
            setListShown(true);
        }

        if (mAdapterLiveOrUpcomingMediaEvents.isEmpty() && mAdapterOnDemandMedia.isEmpty()) {
            setEmptyText(getString(R.string.text_no_media_available));
        }
        else {
            setEmptyText(null);
        }
    }

    /**
     * Returns null when the fragment is not added, so callers that dereference it must run only
     * while it is added.
     */
    private SLAppState getAppState() {
        return isAdded() ? ((GamedayApplication)getActivity().getApplication()).getAppState() : null;
    }

    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent event) {
        if (!isAdded() || (event == null)) {
            return;
        }

        mScoreboardView.setLoading();
        mBugScoreboardView.setLoading();

        // The sport is stored before refresh and before the visibility check below reads it.
        getAppState().setCurrentSport(event.sport);

        if (mSection != null) {
            setScoreboardViewLoading();
            refresh();
        }

        mBugScoreboardView.setVisibility((getAppState().getCurrentSport() != null) && !getAppState().getCurrentSport().hidesScoreBoard() ? View.VISIBLE : View.GONE);
    }

    private void setScoreboardViewLoading() {
        mScoreboardView.setLoading();
        mBugScoreboardView.setLoading();
    }

    /**
     * A feed error arrives here as null. Then the pending flag is cleared, the loading row is
     * hidden and the page counter steps back so the same page is requested again.
     */
    public void onOnDemandFeedResponse(Media2List response) {
        mOnDemandMedia = response;

        // A page with no media marks the end of paging, but is still passed to addAll, and the
        // loading row is hidden as for any other page.
        if (mOnDemandMedia != null) {
            if ((mOnDemandMedia == null) || (mOnDemandMedia.getMedia() == null) || mOnDemandMedia.getMedia().isEmpty()) {
                endOfOnDemandMediaPages = true;
            }

            // Pages are appended, so the section grows with each page until refresh clears it.
            mAdapterOnDemandMedia.addAll(mOnDemandMedia.getMedia());
            onAnyFeedResponse();
            pendingOnDemandMediaResponse = false;
            mMergeAdapter.setActive(mOnDemandLoadingIndicator, false);
        } else if (pendingOnDemandMediaResponse) {
            pendingOnDemandMediaResponse = false;
            currentOnDemandMediaPage--;
            mMergeAdapter.setActive(mOnDemandLoadingIndicator, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once a page has come back empty, nothing more is requested. Otherwise the test below
        // fires near the end: with 20 rows, 5 visible and the first visible at 14, 20 - 5 = 15 <=
        // 14 + 1, so the next page is asked for while scrolling down.
        if (endOfOnDemandMediaPages) {
            return;
        }

        // Load the next on-demand page when the end of the list is reached while scrolling
        if (!pendingOnDemandMediaResponse && (totalItemCount != 0)
                && (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold)
                && (mScrollingDirection != DIRECTION_SCROLLING_UP) && (mScrollingDirection != DIRECTION_NO_SCROLL)) {
            // Skips exactly one qualifying scroll after a refresh, leaving the first page to
            // refresh's own request.
            if (refreshing) {
                refreshing = false;
                return;
            }
            // Paging starts only once the on-demand section has items, so an empty section never
            // triggers it.
            if ((mAdapterOnDemandMedia != null) && !mAdapterOnDemandMedia.isEmpty()) {
                if (!GamedayApplication.isNetworkAvailable(getActivity())) {
                    mMergeAdapter.setActive(mOnDemandLoadingIndicator, false);
                    return;
                }
                pendingOnDemandMediaResponse = true;

                // Earlier requests are cancelled before the counter moves, so only the newest page
                // request can complete.
                cancelRequests();

                currentOnDemandMediaPage++;

                Feed feed = getAppState().getAppConfigManager().getFeedByType(getString(R.string.section_id_gameday_media_on_demand));
                // The feed's URL is rewritten with the page number for this request and restored
                // right after loadFeed, so the Feed object keeps its template URL.
                String originalUrl = feed.getUrl();

                feed.setUrl(getAppState().getAppConfigManager().getPopulatedFeedUrl(feed, "pageNum", Integer.toString(currentOnDemandMediaPage)));

                mUrlsBeingRequested.put(getString(R.string.section_id_gameday_media_on_demand),
                        SLFeedLoader.getInstance().loadFeed(getAppState(), feed, mOnDemandMediaFeedLoadHandler));

                feed.setUrl(originalUrl);

                // The loading row is shown only on this path; loadMediaFeeds does not show it.
                mMergeAdapter.setActive(mOnDemandLoadingIndicator, true);
            }
        }

        // Switch to the picture-in-picture player once the playing view scrolls mostly off screen
        MainActivity mainActivity = (MainActivity) getContext();
        if (mainActivity.mPlayingView != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int playingViewHeight = mainActivity.mPlayingView.getHeight();
            int height = displayMetrics.heightPixels;
            int locationOnScreen[] = new int[2];
            mainActivity.mPlayingView.getLocationOnScreen(locationOnScreen);

            // The player switches to picture-in-picture when the view's bottom rises above height
            // / 5.714 or its top falls below height / 1.0415. On a 1920 px screen these are 336
            // and 1843. It also needs the player to be playing and hasShownPip to be false, so the
            // switch happens at most once.
            if (((locationOnScreen[1] + playingViewHeight) < Math.round(height / 5.714) || locationOnScreen[1] > Math.round(height / 1.0415))
                    && !mainActivity.hasShownPip && mainActivity.mPlayer.isPlaying()) {
                mainActivity.showPipPlayer();
                mainActivity.hasShownPip = true;
                mainActivity.mPlayingView.findViewById(R.id.velmenix_player).setVisibility(View.GONE);
            }
        }
    }

    // Binds to the audio service once to read its current state, then unbinds
    protected void bindAudioService() {
        // The activity is captured when binding starts, so the callback unbinds from the same
        // activity even if the fragment has detached by then.
        final Activity activity = getActivity();
        Intent playIntent = new Intent(activity, GameDayAudioService.class);

        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                IAudioService audioService = IAudioService.Stub.asInterface(service);
                try {
                    // On RemoteException the previous state is kept, and onAudioStateChange still
                    // runs with it.
                    mAudioState = audioService.getState();
                } catch (RemoteException e) {

                }

                onAudioStateChange();

                // Unbinding inside the callback makes each bind a single read. An
                // IllegalArgumentException, thrown when the connection is no longer bound, is
                // ignored.
                try {
                    if (activity != null) {
                        activity.unbindService(this);
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running.
        activity.bindService(playIntent, sc, Context.BIND_AUTO_CREATE);
    }

    /**
     * Every matching broadcast triggers a new bind-and-read rather than taking the state from the
     * intent.
     */
    private BroadcastReceiver mAudioServiceStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindAudioService();
        }
    };

    /**
     * Pushes the last read audio state into both sections and sets which audio id they show as
     * playing; nothing happens when the fragment is not added.
     */
    protected void onAudioStateChange() {
        if(isAdded()) {
            String audioId = ((MainActivity)getContext()).getAudioId();

            mAdapterLiveOrUpcomingMediaEvents.setAudioState(mAudioState);
            mAdapterOnDemandMedia.setAudioState(mAudioState);

            // Error and stopped clear the playing id. The active states set it only when the
            // activity reports a non-null id and keep the previous one otherwise; other states
            // change only the stored state.
            switch (mAudioState) {
                case AudioService.STATE_ERROR:
                case AudioService.STATE_STOPPED:
                    mAdapterLiveOrUpcomingMediaEvents.setPlayingAudioId(null);
                    mAdapterOnDemandMedia.setPlayingAudioId(null);
                    break;
                case AudioService.STATE_PREPARING:
                case AudioService.STATE_PLAYING:
                case AudioService.STATE_PAUSED:
                case AudioService.STATE_BUFFERING:
                    if(audioId != null) {
                        mAdapterLiveOrUpcomingMediaEvents.setPlayingAudioId(audioId);
                        mAdapterOnDemandMedia.setPlayingAudioId(audioId);
                    }
                    break;
                default:
                    break;
            }

            // change which item is displayed as if playing or not
            mAdapterLiveOrUpcomingMediaEvents.notifyDataSetChanged();
            mAdapterOnDemandMedia.notifyDataSetChanged();
        }
    }
}
