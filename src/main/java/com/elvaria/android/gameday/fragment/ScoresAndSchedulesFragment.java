/*
 * Shows a sport's scores and schedules as a list with up to four tabs (top 25, school, conference,
 * playoff), or as a single schedule image when the sport supplies an image schedule URL. In
 * onActivityCreated the feeds are read from the arguments or saved state, a tab bar is added into
 * the activity's content container, one list adapter per enabled tab is merged into a
 * MergeAdapter, and the starting tab is chosen. loadEvents asks SLFeedLoader for the selected
 * tab's feed, and the loader answers through onFeedResponse or onFeedError. On the school tab a
 * second load of the media feed follows, and its live or upcoming events are merged into the
 * school events. Each answer schedules another load after a delay, and bus events trigger
 * refreshes, sport changes and scoreboard updates while the fragment is resumed.
 */
package com.elvaria.android.gameday.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.FrameLayout;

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
import com.elvaria.android.gameday.adapter.GamedayEventListAdapter;
import com.elvaria.android.gameday.adapter.GamedayPlayoffAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.gameday.view.ScheduleImageView;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.MediaFilter;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.schedule.EmptyEvent;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Schedule;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.android.utils.view.TabTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScoresAndSchedulesFragment
        extends QuickReturnListFragment
        implements SLFeedLoaderHandler<Schedule> {
    private static final String TAG = ScoresAndSchedulesFragment.class.getSimpleName();

    /**
     * Tab ids are stored in mSelectedTab and handed to MainActivity across fragment instances,
     * where -1 means no tab was stored.
     */
    private static final int TAB_SCHOOL = 1;
    private static final int TAB_TOP_25 = 0;
    private static final int TAB_CONFERENCE = 2;
    private static final int TAB_PLAYOFF = 3;

    private boolean mFromAudio;
    private HeaderEventScoreboardView mScoreboardView;
    private BugScoreboardView mBugScoreboardView;
    private FrameLayout mQuickReturnViewContainer;
    private MergeAdapter mMergeAdapter;
    private ViewGroup mTabs;
    private TabTextView mSchoolTab;
    private TabTextView mTopTwentyFiveTab;
    private TabTextView mConferenceTab;
    private TabTextView mPlayoffTab;
    private GamedayEventListAdapter mSchoolAdapter;
    private GamedayEventListAdapter mTopTwentyFiveAdapter;
    private GamedayEventListAdapter mConferenceAdapter;
    private GamedayPlayoffAdapter mPlayoffAdapter;

    /**
     * Starts at the school tab, but initTabs overwrites it from the sport's tab settings and from
     * MainActivity's stored tab.
     */
    private int mSelectedTab = TAB_SCHOOL;  // default school tab

    /**
     * Handle of the delayed reload set up by scheduleRefresh, so that it can be cancelled on
     * pause, destroy, refresh or sport change.
     */
    private ScheduledFuture<?> pendingReload;
    /**
     * -1 means no age is known, and scheduleRefresh then waits 30 seconds.
     */
    private long mFeedMaxAge = -1;
    /**
     * Set after the first answer or error, so that onResume starts a load only while nothing has
     * arrived yet.
     */
    private boolean mFeedLoadedOnce = false;
    /**
     * True once the media half of a school-tab load has been merged, or at once on other tabs; it
     * decides when mScrollToNow may be cleared.
     */
    private boolean mMediaFeedLoaded = false;
    /**
     * When true, the next feed answer scrolls the list to the adapter's chosen position.
     */
    private boolean mScrollToNow = false;

    private Section mSection;
    private Feed mSchoolFeed;
    private Feed mTop25Feed;
    private Feed mConferenceFeed;
    private Feed mMediaFeed;
    private String mImageScheduleUrl;
    /**
     * The feed passed to the last load, which addMediaEvents compares with mMediaFeed to tell a
     * school answer from a media answer.
     */
    private Feed mFeedLastLoaded;
    private Event mEvent;
    private EventWrapper mWrapper;
    private List<Event> mEvents;
    /**
     * URL returned by the last loadFeed call, kept so that cancelAllRequests can cancel it and
     * saved across state loss.
     */
    private String mUrlBeingLoaded;

    /**
     * Holds the school-feed events between the school answer and the media answer, and is emptied
     * again after the merge.
     */
    List<Event> mHeadToHeadEvents;
    private static final String EXTRA_SECTION = "extra_section";
    private static final String EXTRA_SCHOOL_FEED = "extra_school_feed";
    private static final String EXTRA_TOP_25_FEED = "extra_top_25_feed";
    private static final String EXTRA_CONFERENCE_FEED = "extra_conference_feed";
    private static final String EXTRA_MEDIA_FEED = "extra_media_feed";
    private static final String EXTRA_IMAGE_SCHEDULE_URL = "extra_image_schedule_url";
    private static final String EXTRA_SELECTED_TAB = "extra_selected_tab";
    private static final String EXTRA_FROM_AUDIO = "extra_from_audio";
    private static final String EXTRA_URL_BEING_LOADED = "extra_url_being_loaded";

    /**
     * Packs every input into the argument Bundle, because onActivityCreated reads them back from
     * there; Section and Feed go in as Parcelables.
     */
    public static ScoresAndSchedulesFragment newInstance(Section section, Feed top25Feed,
                                                         Feed schoolFeed, Feed conferenceFeed,
                                                         Feed mediaFeed, String imageScheduleUrl,
                                                         boolean fromAudio) {
        ScoresAndSchedulesFragment frag = new ScoresAndSchedulesFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        args.putParcelable(EXTRA_TOP_25_FEED, top25Feed);
        args.putParcelable(EXTRA_SCHOOL_FEED, schoolFeed);
        args.putParcelable(EXTRA_CONFERENCE_FEED, conferenceFeed);
        args.putParcelable(EXTRA_MEDIA_FEED, mediaFeed);
        args.putString(EXTRA_IMAGE_SCHEDULE_URL, imageScheduleUrl);
        args.putBoolean(EXTRA_FROM_AUDIO, fromAudio);
        frag.setArguments(args);

        return frag;
    }

    public ScoresAndSchedulesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the parent's list layout and only paints its background grey.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background_grey,
                null));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs before onActivityCreated copies the feeds from the arguments, so it uses
        // whatever feed fields the fragment holds at this point.
        loadEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tab bar lives in the activity's container, outside this fragment's view, so a bar
        // that is already attached and shown is not added a second time.
        if (mTabs == null || !mTabs.isShown()) {
            addSubNavigationView();
        }

        // load from the arguments first, then let the saved state override them
        if (getArguments() != null) {
            mSection = getArguments().getParcelable(EXTRA_SECTION);
            mTop25Feed = getArguments().getParcelable(EXTRA_TOP_25_FEED);
            mSchoolFeed = getArguments().getParcelable(EXTRA_SCHOOL_FEED);
            mConferenceFeed = getArguments().getParcelable(EXTRA_CONFERENCE_FEED);
            mMediaFeed = getArguments().getParcelable(EXTRA_MEDIA_FEED);
            mImageScheduleUrl = getArguments().getString(EXTRA_IMAGE_SCHEDULE_URL);
            mFromAudio = getArguments().getBoolean(EXTRA_FROM_AUDIO);
        }

        if (savedInstanceState != null) {
            mSelectedTab = savedInstanceState.getInt(EXTRA_SELECTED_TAB);
            mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
            mTop25Feed = savedInstanceState.getParcelable(EXTRA_TOP_25_FEED);
            mSchoolFeed = savedInstanceState.getParcelable(EXTRA_SCHOOL_FEED);
            mConferenceFeed = savedInstanceState.getParcelable(EXTRA_CONFERENCE_FEED);
            mMediaFeed = savedInstanceState.getParcelable(EXTRA_MEDIA_FEED);
            mImageScheduleUrl = savedInstanceState.getString(EXTRA_IMAGE_SCHEDULE_URL);
            mFromAudio = savedInstanceState.getBoolean(EXTRA_FROM_AUDIO);
            mUrlBeingLoaded = savedInstanceState.getString(EXTRA_URL_BEING_LOADED);
        }

        // The title and the adapters depend on mSection and mImageScheduleUrl, so these calls must
        // follow the reads above.
        initActionBarTitle();

        // initAdapter must run before initTabs, because the tab click handlers and updateTabs use
        // the adapters it creates.
        initAdapter();
        initTabs();

        getListView().setDrawSelectorOnTop(true);

        mBugScoreboardView = getBugScoreboardView();
        mBugScoreboardView.setVisibility(View.VISIBLE);

        mScoreboardView = new HeaderEventScoreboardView(getActivity());
        // The header scoreboard becomes the quick-return view, but its container is hidden just
        // below.
        setQuickReturnView(mScoreboardView);

        mQuickReturnViewContainer = getQuickReturnViewContainer();
        mQuickReturnViewContainer.setVisibility(View.GONE);
    }

    /**
     * Inflates the tab bar into the activity's content container without attaching it at inflate
     * time, then adds it; onDestroyView removes it again.
     */
    private void addSubNavigationView() {
        FrameLayout contentContainer = (FrameLayout) getActivity().findViewById(R.id
                .activity_main_content_container);
        mTabs = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout
                .view_gameday_scores_tabs, contentContainer, false);
        contentContainer.addView(mTabs);

        // wait for view to complete layout
        ViewTreeObserver viewTreeObserver = mTabs.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the fragment is not visible, the listener stays registered and tries again
                // on the next layout pass.
                if (ScoresAndSchedulesFragment.this.isVisible()) {
                    mTabs.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initTabSpacing();
                }
            }
        });
    }

    /**
     * Pushes the list down by the tab bar's measured height when tabs are in use; in image mode
     * the tab bar is hidden, so the margin is 0.
     */
    private void initTabSpacing() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        p.topMargin = TextUtils.isEmpty(mImageScheduleUrl) ? mTabs.getMeasuredHeight() -10 : 0;
        getListView().setLayoutParams(p);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where the load from onViewCreated never answered, for example because
        // onPause cancelled it.
        if (!mFeedLoadedOnce) {
            loadEvents();
        }

        // Registering on both buses here and unregistering in onPause means refresh, sport and
        // scoreboard events only reach a resumed fragment.
        scheduleRefresh();
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);

        if (mScoreboardView != null) {
            mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timed reload and any feed request in flight, so that no answer arrives while
        // paused; onResume schedules a new reload.
        cancelPendingLoads();
        cancelAllRequests();

        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // remove these since we added this
        FrameLayout contentContainer = (FrameLayout)getActivity().findViewById(R.id.activity_main_content_container);
        contentContainer.removeView(mTabs);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelPendingLoads();
        cancelAllRequests();
        ((MainActivity)getActivity()).setSelectedScheduleListTab(mSelectedTab);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The same keys as the arguments are used, so that onActivityCreated can read either
        // Bundle the same way.
        outState.putInt(EXTRA_SELECTED_TAB, mSelectedTab);
        outState.putParcelable(EXTRA_SECTION, mSection);
        outState.putParcelable(EXTRA_CONFERENCE_FEED, mConferenceFeed);
        outState.putParcelable(EXTRA_SCHOOL_FEED, mSchoolFeed);
        outState.putParcelable(EXTRA_TOP_25_FEED, mTop25Feed);
        outState.putParcelable(EXTRA_MEDIA_FEED, mMediaFeed);
        outState.putString(EXTRA_IMAGE_SCHEDULE_URL, mImageScheduleUrl);
        outState.putBoolean(EXTRA_FROM_AUDIO, mFromAudio);
        outState.putString(EXTRA_URL_BEING_LOADED, mUrlBeingLoaded);
    }

    /**
     * Rebuilds the adapters from scratch and clears the old references, so that adapters from a
     * previous sport are never reused.
     */
    private void initAdapter() {
        mMergeAdapter = new MergeAdapter();
        mSchoolAdapter = null;
        mTopTwentyFiveAdapter = null;
        mConferenceAdapter = null;
        mPlayoffAdapter = null;

        if (!TextUtils.isEmpty(mImageScheduleUrl)) {
            // In image mode the list can only be used in landscape, and its whole content is one
            // ScheduleImageView.
            getListView().setEnabled(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            ScheduleImageView scheduleImageView = new ScheduleImageView(getActivity());
            mMergeAdapter.addView(scheduleImageView);
            scheduleImageView.loadScheduleImage(mImageScheduleUrl);
            if (mTabs != null) {
                mTabs.setVisibility(View.GONE);
            }
        } else {
            getListView().setEnabled(true);
            if (mTabs != null) {
                mTabs.setVisibility(View.VISIBLE);
            }

            // Without a current sport this returns before setListAdapter, so the list keeps
            // whatever adapter it had.
            if (getAppState() == null || getAppState().getCurrentSport() == null) {
                final String errorMessage = "returned null in method initAdapter()";
                if (getAppState() == null) {
                    Log.d(this.getClass().getSimpleName(), "getAppState() " + errorMessage);
                } else {
                    Log.d(this.getClass().getSimpleName(),
                            "getAppState().getCurrentSport() " + errorMessage);
                }
                return;
            }


            // Adapters are created only for tabs that the sport uses; the top 25 adapter is always
            // created, and the playoff adapter only in championship builds.
            if (getAppState().getCurrentSport().usesSchoolScoresTab()) {
                mSchoolAdapter = new GamedayEventListAdapter(getActivity(), true);
                mSchoolAdapter.setIsLoading(true);
            }
            mTopTwentyFiveAdapter = new GamedayEventListAdapter(getActivity(), false);
            mTopTwentyFiveAdapter.setIsLoading(true);

            if (getAppState().getCurrentSport().usesConferenceScoresTab()) {
                mConferenceAdapter = new GamedayEventListAdapter(getActivity(), false);
                mConferenceAdapter.setIsLoading(true);
            }

            if (getResources().getBoolean(R.bool.is_championship)) {
                mPlayoffAdapter = new GamedayPlayoffAdapter(getActivity(), 0);
            }

            // Sections are added in the order school, top 25, conference, playoff, matching which
            // adapters were created above.
            if (getAppState().getCurrentSport().usesSchoolScoresTab()) {
                mMergeAdapter.addAdapter(mSchoolAdapter);
            }
            mMergeAdapter.addAdapter(mTopTwentyFiveAdapter);

            if (getAppState().getCurrentSport().usesConferenceScoresTab()) {
                mMergeAdapter.addAdapter(mConferenceAdapter);
            }

            if (getResources().getBoolean(R.bool.is_championship)) {
                mMergeAdapter.addAdapter(mPlayoffAdapter);
            }
        }
        setListAdapter(mMergeAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only image mode needs this: the list is enabled only in landscape and goes back to its
        // first row on each change.
        if (!TextUtils.isEmpty(mImageScheduleUrl)) {
            getListView().setEnabled(
                    newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            getListView().setSelection(0);
        }
    }

    /**
     * Wires the tab bar only when it exists and the schedule is not an image.
     */
    private void initTabs() {
        if (mTabs != null && TextUtils.isEmpty(mImageScheduleUrl)) {
            mSchoolTab = (TabTextView) mTabs.findViewById(R.id.tab_school);
            mTopTwentyFiveTab = (TabTextView) mTabs.findViewById(R.id.tab_top_twenty_five);
            mConferenceTab = (TabTextView) mTabs.findViewById(R.id.tab_conference);
            mPlayoffTab = (TabTextView) mTabs.findViewById(R.id.tab_playoff);

            if (getAppState() == null || getAppState().getCurrentSport() == null) {
                final String errorMessage = "returned null in method initTabs()";
                if (getAppState() == null) {
                    Log.d(this.getClass().getSimpleName(), "getAppState() " + errorMessage);
                } else {
                    Log.d(this.getClass().getSimpleName(),
                            "getAppState().getCurrentSport() " + errorMessage);
                }
                return;
            }

            // Later checks overwrite earlier ones, so the default tab goes by priority: playoff,
            // then school, then top 25, then conference. For example, a non-championship sport
            // with top 25 and school tabs starts on TAB_SCHOOL.
            if (getAppState().getCurrentSport().usesConferenceScoresTab()) {
                mSelectedTab = TAB_CONFERENCE;
                mConferenceTab.setVisibility(View.VISIBLE);
            } else {
                mConferenceTab.setVisibility(View.GONE);
            }

            if (getAppState().getCurrentSport().usesTop25ScoresTab()) {
                mSelectedTab = TAB_TOP_25;
                mTopTwentyFiveTab.setVisibility(View.VISIBLE);
            } else {
                mTopTwentyFiveTab.setVisibility(View.GONE);
            }

            if (getAppState().getCurrentSport().usesSchoolScoresTab()) {
                mSelectedTab = TAB_SCHOOL;
                mSchoolTab.setVisibility(View.VISIBLE);
            } else {
                mSchoolTab.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.is_championship)) {
                mSelectedTab = TAB_PLAYOFF;
                mPlayoffTab.setVisibility(View.VISIBLE);
            } else {
                mPlayoffTab.setVisibility(View.GONE);
            }

            // A tab stored by an earlier instance in onDestroy wins over the default chosen above.
            if (((MainActivity) getActivity()).getSelectedScheduleListTab() != -1) {
                mSelectedTab = ((MainActivity) getActivity()).getSelectedScheduleListTab();
            }

            // Each tab click does nothing when its tab is already selected; otherwise it marks
            // that adapter loading, switches the active tab and loads that tab's feed.
            mSchoolTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalytics("School");
                    if (mSelectedTab != TAB_SCHOOL) {
                        mSelectedTab = TAB_SCHOOL;
                        mSchoolAdapter.setIsLoading(true);
                        updateTabs();
                        loadEvents();
                    }
                }
            });

            mTopTwentyFiveTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalytics("Top25");
                    if (mSelectedTab != TAB_TOP_25) {
                        mSelectedTab = TAB_TOP_25;
                        mTopTwentyFiveAdapter.setIsLoading(true);
                        updateTabs();
                        loadEvents();
                    }
                }
            });

            mConferenceTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalytics("Conference");
                    if (mSelectedTab != TAB_CONFERENCE) {
                        mSelectedTab = TAB_CONFERENCE;
                        mConferenceAdapter.setIsLoading(true);
                        updateTabs();
                        loadEvents();
                    }
                }
            });

            mPlayoffTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalytics("Playoff");
                    if (mSelectedTab != TAB_PLAYOFF) {
                        mSelectedTab = TAB_PLAYOFF;
                        updateTabs();
                        loadEvents();
                    }
                }
            });

            updateTabs();
        }
    }

    /**
     * Sends a "Schedules"/"Selected Tab" event labelled with the sport name and tab name, but only
     * when the send_analytics resource flag is on.
     */
    private void sendAnalytics(String tabName) {
        if (getResources().getBoolean(R.bool.send_analytics)) {
            String eventLabel = AnalyticsUtil.buildLabel(getAppState().getCurrentSport().getSportName(), tabName, null);
            AnalyticsUtil.sendAnalyticsEvent("Schedules", "Selected Tab", eventLabel);
        }
    }

    /**
     * Deactivates every tab and adapter, then activates only the pair that matches mSelectedTab,
     * so exactly one list section is marked active at a time.
     */
    private void updateTabs() {
        mSchoolTab.setActive(false);
        mConferenceTab.setActive(false);
        mTopTwentyFiveTab.setActive(false);
        mPlayoffTab.setActive(false);

        if (mSchoolAdapter != null) {
            mSchoolAdapter.setIsActive(false);
        }
        if (mTopTwentyFiveAdapter != null) {
            mTopTwentyFiveAdapter.setIsActive(false);
        }
        if (mConferenceAdapter != null) {
            mConferenceAdapter.setIsActive(false);
        }
        if (mPlayoffAdapter != null) {
            mPlayoffAdapter.setIsActive(false);
        }

        if (mSelectedTab == TAB_TOP_25 && mTopTwentyFiveAdapter != null && mTopTwentyFiveTab != null) {
            mTopTwentyFiveTab.setActive(true);
            mTopTwentyFiveAdapter.setIsActive(true);
        } else if (mSelectedTab == TAB_SCHOOL && mSchoolAdapter != null && mSchoolTab != null) {
            mSchoolTab.setActive(true);
            mSchoolAdapter.setIsActive(true);
        } else if (mSelectedTab == TAB_CONFERENCE && mConferenceAdapter != null && mConferenceTab != null) {
            mConferenceTab.setActive(true);
            mConferenceAdapter.setIsActive(true);
        } else if (mSelectedTab == TAB_PLAYOFF) {
            mPlayoffTab.setActive(true);
            mPlayoffAdapter.setIsActive(true);
        }

        // After a tab change the next answer should scroll to now, and a school load must go
        // through its media merge again.
        mScrollToNow = true;
        mMediaFeedLoaded = false;
    }

    /**
     * Any earlier request is cancelled first, so that an answer for a previous tab cannot land in
     * the newly selected adapter.
     */
    public void loadEvents() {
        Feed selectedFeed = getFeedForSubSection();
        setFeedLastLoaded(selectedFeed);

        cancelAllRequests();
        // keep track of the current loaded request- so when we display them we know what to show
        mUrlBeingLoaded = SLFeedLoader.getInstance().loadFeed(getAppState(), selectedFeed, this);
    }

    /**
     * Second step of a school-tab load: fetches the media feed and records it as last loaded, so
     * that its answer takes the merge branch in addMediaEvents.
     */
    private void loadMediaEvents() {
        setFeedLastLoaded(mMediaFeed);

        cancelAllRequests();
        // keep track of the current loaded request- so when we display them we know what to show
        mUrlBeingLoaded = SLFeedLoader.getInstance().loadFeed(getAppState(), mMediaFeed, this);
    }

    /**
     * Cancels by tag the tracked request and the raw URL of each of the four feeds, which covers
     * loads started for any tab.
     */
    private void cancelAllRequests() {
        if (mUrlBeingLoaded != null) {
            SLVolley.getRequestQueue().cancelAll(mUrlBeingLoaded);
        }
        if (mTop25Feed != null && !TextUtils.isEmpty(mTop25Feed.getUrl())) {
            SLVolley.getRequestQueue().cancelAll(mTop25Feed.getUrl());
        }
        if (mConferenceFeed != null && !TextUtils.isEmpty(mConferenceFeed.getUrl())) {
            SLVolley.getRequestQueue().cancelAll(mConferenceFeed.getUrl());
        }
        if (mSchoolFeed != null && !TextUtils.isEmpty(mSchoolFeed.getUrl())) {
            SLVolley.getRequestQueue().cancelAll(mSchoolFeed.getUrl());
        }
        if (mMediaFeed != null && !TextUtils.isEmpty(mMediaFeed.getUrl())) {
            SLVolley.getRequestQueue().cancelAll(mMediaFeed.getUrl());
        }
    }

    @Override
    protected int getListViewLayout() {
        return R.layout.view_quick_return_list_gameday_live;
    }

    /**
     * Passes true so that a reload already running may be interrupted, then drops the handle.
     */
    private void cancelPendingLoads() {
        if (pendingReload != null) {
            pendingReload.cancel(true);
            pendingReload = null;
        }
    }

    /**
     * Keeps the wrapper and pushes it to the header scoreboard and its ad; the bug scoreboard is
     * hidden when there is no sport or the sport hides the scoreboard.
     */
    private void update(EventWrapper wrapper) {
        mWrapper = wrapper;
        mScoreboardView.update(wrapper);
        mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());

        if (mBugScoreboardView != null) {
            if (getAppState().getCurrentSport() == null
                    || getAppState().getCurrentSport().hidesScoreBoard()) {
                mBugScoreboardView.setVisibility(View.GONE);
            } else {
                mBugScoreboardView.update(wrapper);
            }
        }
    }

    @Subscribe
    public void onEventUpdated(EventUpdateEvent event) {
        // Bus events can arrive after the fragment is detached, when getActivity and the views are
        // no longer usable.
        if (!isAdded()) {
            return;
        }

        if (event != null) {
            if (event.getEvent() != null) {

                // A null event is ignored, while an event with no game inside clears both
                // scoreboards by passing null.
                update(EventWrapperFactory.getEventWrapper(event.getEvent()));
            } else {
                update(null);
            }

        }
    }

    @Subscribe
    public void onSportSelected(SportSelectedEvent event) {
        // A missing sport clears the image URL, which switches the fragment back to tab mode.
        mImageScheduleUrl = event != null && event.sport != null ?
                event.sport.getImageSchedule() : null;
        if (event != null && getAppState() != null) {
            getAppState().setCurrentSport(event.sport);
        }
        initAdapter();
        initTabs();
        initTabSpacing();

    }

    /**
     * Playoff data is not reloaded from a feed here, so its adapter is only notified, while event
     * list adapters show their loading state.
     */
    private void setActiveTabLoading() {
        Adapter adapter = getSelectedAdapter();

        if (adapter != null && adapter instanceof GamedayEventListAdapter) {
            ((GamedayEventListAdapter) adapter).setIsLoading(true);
        } else if (adapter != null && adapter instanceof GamedayPlayoffAdapter) {
            ((GamedayPlayoffAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Set the title to the section header or default to the
     * app name.
     */
    private void initActionBarTitle() {
        // Needs an attached activity both for getString and for the MainActivity cast.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        String title = null;
        if (mSection != null) {
            title = mSection.getTitle();
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        ((MainActivity) getActivity()).setActionBarTitle(title);
    }


    private Feed getFeedLastLoaded() {
        return mFeedLastLoaded;
    }

    private void setFeedLastLoaded(Feed feed) {
        mFeedLastLoaded = feed;
    }

    /**
     * Only the top 25, conference and school tabs map to a feed here; for any other value of
     * mSelectedTab this returns null.
     */
    private Feed getFeedForSubSection() {
        Feed selectedSubSectionFeed = null;
        if (mSelectedTab == TAB_TOP_25) {
            selectedSubSectionFeed = mTop25Feed;
        } else if (mSelectedTab == TAB_CONFERENCE) {
            selectedSubSectionFeed = mConferenceFeed;
        } if (mSelectedTab == TAB_SCHOOL) {
            selectedSubSectionFeed = mSchoolFeed;
        }

        return selectedSubSectionFeed;
    }

    private Adapter getSelectedAdapter() {
        Adapter adapter = null;
        if (mSelectedTab == TAB_SCHOOL) {
            adapter = mSchoolAdapter;
        } else if (mSelectedTab == TAB_TOP_25) {
            adapter = mTopTwentyFiveAdapter;
        } else if (mSelectedTab == TAB_CONFERENCE) {
            adapter = mConferenceAdapter;
        } else if (mSelectedTab == TAB_PLAYOFF) {
            adapter = mPlayoffAdapter;
        }
        return adapter;
    }

    @Subscribe
    public void onRefreshRequest(RefreshRequestEvent event) {
        if (!isAdded()) {
            return;
        }
        cancelPendingLoads();

        // drop the cached responses of the feeds the reload asks for
        clearCache(getFeedForSubSection());
        // The school tab's content also comes from the media feed, so its cached answer is dropped
        // too.
        if (mSelectedTab == TAB_SCHOOL) {
            clearCache(mMediaFeed);
        }

        // set tab to loading
        setActiveTabLoading();
        // load events
        loadEvents();
        // Resetting these flags makes the coming answers scroll to now and makes a school load run
        // its media merge again.
        mScrollToNow = true;
        mMediaFeedLoaded = false;
        resetList();

        // dismiss the pull to refresh indicator
        setRefreshing(false);
    }

    /**
     * The cache key is the URL with the season template value filled in, so
     * getAdditionalTemplateKeyValues is used to build the same key.
     */
    private void clearCache(Feed feed) {
        // Removes the cached response stored under the feed's request URL so the following load
        // does not reuse it.
        String url = getAppState().getAppConfigManager().getPopulatedFeedUrl(feed, getAdditionalTemplateKeyValues());
        if (!TextUtils.isEmpty(url)) {
            SLVolley.getRequestQueue().getCache().remove(url);
        }
    }

    /**
     * Create a schedules feed reloader.
     */
    private void scheduleRefresh() {
        // Cancelling first keeps at most one reload pending. Each feed answer or error calls this,
        // so the list refreshes every 30 seconds while the fragment is resumed.
        cancelPendingLoads();
        if (!isAdded()) {
            return;
        }
        GamedayApplication app = (GamedayApplication) getActivity().getApplication();

        long maxAge = mFeedMaxAge;
        if (maxAge == -1) {
            maxAge = 30;
        }
        pendingReload =
                app.scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // The task runs on the app scheduler after the delay, when the fragment
                        // may have been detached.
                        if (ScoresAndSchedulesFragment.this.isAdded()) {
                            loadEvents();
                        }
                    }

                    @Override
                    public String toString() {
                        // Gives the task a readable name wherever the scheduled task is printed.
                        return "ScoresAndSchedulesLoader";
                    }
                }, maxAge, TimeUnit.SECONDS);
    }

    /**
     * Returns null when the fragment is detached, so callers that dereference the result are
     * expected to check isAdded first.
     */
    private SLAppState getAppState() {
        return isAdded() ? ((GamedayApplication) getActivity().getApplication()).getAppState() :
                null;
    }

    @Override
    protected boolean showFooter() {
        return true;
    }

    @Override
    public void onFeedError(SLFeedLoaderError error) {
        if (!isAdded()) {
            return;
        }

        Adapter adapter = getSelectedAdapter();
        if (adapter != null && adapter instanceof GamedayEventListAdapter)  {
            ((GamedayEventListAdapter) adapter).setIsError(true);
            ((GamedayEventListAdapter) adapter).setIsLoading(false);
        }
        scheduleRefresh();

        setListShown(true);
        mFeedLoadedOnce = true;
    }

    @Override
    public synchronized void onFeedResponse(com.elvaria.android.model.schedule.Schedule schedule) {
        if (!isAdded()) {
            return;
        }


        // A missing schedule or event list becomes null, and addMediaEvents and the empty check
        // below both handle null.
        List<Event> eventsTmp = (schedule == null || schedule.getEvents() == null) ? null :
                schedule.getEvents();

        // May start the media load and return the school events unchanged, or return the merged
        // list when this answer is the media feed's.
        eventsTmp = addMediaEvents(eventsTmp, getFeedLastLoaded());

        GamedayEventListAdapter adapter = (GamedayEventListAdapter) getSelectedAdapter();
        if (adapter != null) {
            // Notifications stay off during clear and the adds, so the list is redrawn once by
            // notifyDataSetChanged at the end.
            adapter.setNotifyOnChange(false);
            adapter.clear();

            if (eventsTmp != null && eventsTmp.size() > 0) {
                for (Event event : eventsTmp) {
                    adapter.add(event);
                }
                // A non-empty list always gets an EmptyEvent as its last row; an empty or null
                // list gets no rows and is then marked as an error.
                adapter.add(new EmptyEvent());
            }
            adapter.setIsLoading(false);
            if (adapter.getCount() <= 0) {
                adapter.setIsError(true);
            }

            // On the school tab the list scrolls after both the school answer and the media
            // answer, and only the merged answer clears the flag. The animation is skipped on the
            // first scroll after opening from audio.
            if (mScrollToNow) {
                setListSelection(adapter.getScrollToSelection(), !mFromAudio);
                if (mMediaFeedLoaded) {
                    mScrollToNow = false;
                }
                mFromAudio = false;
            }
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }

        scheduleRefresh();
        setListShown(true);
        mFeedLoadedOnce = true;
    }

    /**
     * The school tab needs two answers. First, when the last feed was not the media feed, the
     * school events are kept and the media feed is requested, and the school events are still
     * returned for display. Then, on the media answer, each event whose primary media is present
     * and not FINISHED is appended to the kept list. For example, 10 school events plus 3 media
     * events, 2 of them not finished, give 12 events sorted by date.
     */
    private List<Event> addMediaEvents(List<Event> events, Feed lastFeedLoaded) {
        if (mSelectedTab != TAB_SCHOOL) {
            mHeadToHeadEvents = null;
            mMediaFeedLoaded = true;
        } else if (lastFeedLoaded != mMediaFeed) {
            mHeadToHeadEvents = events;
            loadMediaEvents();
        } else {
            // merge arrays
            int itemsAdded = 0;
            // Accepts every media item, so the choice of primary asset only depends on AssetUtils
            // and the FINISHED check below.
            MediaFilter mediaFilter = new MediaFilter() {
                @Override
                public boolean accept(Media m) {
                    return true;
                }

                @Override
                public boolean isPlayable(Media m) {
                    return true;
                }

                @Override
                public boolean isCompatibleWithDevice(Media m) {
                    return true;
                }
            };

            if (events != null) {
                // If the school answer had no events, the merge starts from an empty list.
                if (mHeadToHeadEvents == null) {
                    mHeadToHeadEvents = new ArrayList<Event>();
                }
                for (Event e : events) {
                    Media media = AssetUtils.getPrimaryMediaAssetByFilter(e.getAssets(), mediaFilter);
                    if (media != null && !media.getMediaState().equals(MediaState.FINISHED)) {
                        mHeadToHeadEvents.add(e);
                        itemsAdded++;
                    }
                }
            }

            // only re-sort if we have to
            if (itemsAdded > 0) {
                Collections.sort(mHeadToHeadEvents, new Comparator<Event>() {
                    @Override
                    public int compare(Event lhs, Event rhs) {
                        return lhs.getEventDate().compareTo(rhs.getEventDate());
                    }
                });
            }

            // The kept list is handed over and cleared, so the next school load starts fresh.
            events = mHeadToHeadEvents;
            mHeadToHeadEvents = null;
            mMediaFeedLoaded = true;
        }

        return events;
    }


    /**
     * Get the response type that this class will load.
     */
    @Override
    public Class<Schedule> getResponseType() {
        return Schedule.class;
    }

    /**
     * Get the additional key/value pairs to be applied to the feed request
     * url.
     */
    @Override
    public String[] getAdditionalTemplateKeyValues() {
        // The feed URL's season template key gets the sport's season, or "CURRENT" when the sport,
        // its season or the value is missing or empty.
        String season = "";
        if (getAppState() != null && getAppState().getCurrentSport() != null && getAppState().getCurrentSport().getSeason() != null) {
            season = getAppState().getCurrentSport().getSeason();
        }
        return !TextUtils.isEmpty(season) ? new String[]{"season", season} : new String[]{"season", "CURRENT"};
    }

    /**
     * Alter the schedule json deserialization Gson.
     */
    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent event) {
        // Cancelled before the early return, so no timed reload for the old sport fires, even when
        // nothing else happens.
        cancelPendingLoads();

        if (!isAdded() || event == null) {
            return;
        }

        getAppState().setCurrentSport(event.sport);

        if (mSection != null) {
            setListShownNoAnimation(false);
            if (mSchoolAdapter != null) {
                mSchoolAdapter.setIsError(false);
            } if (mTopTwentyFiveAdapter != null) {
                mTopTwentyFiveAdapter.setIsError(false);
            } if (mConferenceAdapter != null) {
                mConferenceAdapter.setIsError(false);
            }
            resetList();
            setListAdapter(mMergeAdapter);

            if (mScoreboardView != null) {
                mScoreboardView.setLoading();
            }

            if (mBugScoreboardView != null) {
                mBugScoreboardView.setLoading();
            }

            initTabs();

            // This fragment is registered on BusProvider, so it receives this event itself, and
            // onRefreshRequest then clears the cache and loads the selected tab's feed.
            BusProvider.getInstance().post(new RefreshRequestEvent());
        }

        // Runs even without a section, so the bug scoreboard's visibility always follows the newly
        // selected sport.
        mBugScoreboardView
                .setVisibility(getAppState().getCurrentSport() == null || getAppState()
                        .getCurrentSport().hidesScoreBoard()
                        ? View.GONE : View.VISIBLE);
    }


}
