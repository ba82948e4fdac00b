/*
 * Shows the detail screen for one game: a header scoreboard, a compact scoreboard, a box score,
 * and a strip of tabs that switch between sections of a single merged list. Rendering runs through
 * update(), which is called with an event wrapper built from the activity's featured event in
 * onResume or from an EventUpdateEvent posted on the Otto bus; it refreshes the scoreboards, picks
 * the visible tabs and refills every section. The fields mWrapper (current game), mStatMapItems
 * (the stat descriptor map every stat section needs) and mTabToContentMap (tab to content) are
 * shared by all update paths. Order matters: onCreateView must inflate the tab strip and box score
 * container before onActivityCreated builds the merge adapter and the tab map, and bus events
 * arrive only between onResume and onPause.
 */
package com.elvaria.android.gameday.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.adapter.PregameAdapter;
import com.elvaria.android.event.view.BoxScoreView;
import com.elvaria.android.event.view.state.IconType;
import com.elvaria.android.event.wrapper.BasketballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.adapter.GamedayLiveNoEventAdapter;
import com.elvaria.android.gameday.adapter.PlayerStatsAdapter;
import com.elvaria.android.gameday.adapter.PlaysAdapter;
import com.elvaria.android.gameday.adapter.TeamStatsAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.events.StatDescriptorsLoadedEvent;
import com.elvaria.android.gameday.model.SchoolColors;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.view.ArticleDetailView;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.DetailsView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.gameday.view.InProgressLinearLayout;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.news.ArticleType;
import com.elvaria.android.model.schedule.EventDetail;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.Network;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.model.schedule.Schedule;
import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.android.model.stats.StatGrouping;
import com.elvaria.android.model.stats.TeamStat;
import com.elvaria.android.model.utils.StatisticsFactory;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.android.utils.ImageUtil;
import com.elvaria.android.utils.view.TabTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleDetailFragment extends QuickReturnListFragment
        implements SLFeedLoaderHandler<Schedule> {

    /**
     * Bundle keys. The saved tab index is a position in the iteration order of mTabToContentMap,
     * not a view id, so changing the order in which tabs are put into that map changes what a
     * restored index selects.
     */
    private static final String EXTRA_ACTIVATED_TAB_INDEX = "extra_activated_tab";
    private static final String EXTRA_SECTION = "extra_section";
    /**
     * Feed key passed to ImageUtil.loadFeedImage to fill the error image of the no-tabs view in
     * onCreateView.
     */
    public static final String DATA_ERROR_IMAGE_FEED = "schoolLogoLight";

    /**
     * Position of the active tab in mTabToContentMap's insertion order. For example, 0 is the
     * recap tab and 2 is the team stats tab. activateTab writes it, onSaveInstanceState persists
     * it, and showTabsForEvent uses it to pick the primary tab.
     */
    private int mActivatedTabIndex = 0;

    /**
     * Game currently shown. update() replaces it only with a non-null wrapper, so a null update
     * keeps the previous game. onSportSelectedEvent sets it back to null.
     */
    private EventWrapper mWrapper;

    /**
     * One adapter that joins the box score, error view, tab strip and every tab's content into one
     * list. activateTabContent switches single sections on and off with setActive.
     */
    private MergeAdapter mMergeAdapter;
    private PlaysAdapter mPlayAdapter;
    private PlayerStatsAdapter mPlayerStatsAdapter;

    //region scoreboards
    private BugScoreboardView mBugScoreboardView;
    /**
     * Created in onActivityCreated and installed as the quick-return header. update() fills it and
     * its ad.
     */
    private HeaderEventScoreboardView mScoreboardView;
    /**
     * Inflated with no parent so the merge adapter can add it as a list row. It holds
     * mBoxScoreView and mOnBaseView, which initMergeAdapter looks up inside it.
     */
    private ViewGroup mBoxScoreVenueContainer;
    //endregion

    //region TeamStats
    private BoxScoreView mBoxScoreView;
    /**
     * Refreshed from mWrapper at the end of each non-null update().
     */
    private InProgressLinearLayout mOnBaseView;

    private ArticleDetailView mPreviewArticleView;
    /**
     * Error row shown in place of all tab content when the game has nothing for any tab.
     */
    private ViewGroup mNoTabsViewGroup;
    private TeamStatsAdapter mTeamStatsAdapter;
    /**
     * Separate TeamStatsAdapter for the previous meeting between the two schools. It is filled by
     * updateMatchupStats, and updateTeamStats also sets its school codes.
     */
    private TeamStatsAdapter mMatchupStatsAdapter;
    private PregameAdapter mPregameAdapter;

    private DetailsView mDetailsView;
    //endregion

    private SchoolColors mSchoolColors;

    private ArticleDetailView mRecapArticleView;

    private Section mSection;
    private boolean isFeaturedEvent;

    //region tab vars
    private ViewGroup mTabs;
    private TabTextView mDetailsTab;
    private TabTextView mMatchupStatsTab;
    private TabTextView mPlaysTab;
    private TabTextView mTeamStatsTab;
    private TabTextView mPlayerStatsTab;
    private TabTextView mPreviewArticleTab;
    private TabTextView mRecapArticleTab;
    private HorizontalScrollView mTabScrollView;
    /**
     * LinkedHashMap, so iteration follows the order of the puts in initTabToContentMap. That order
     * defines tab indices and the "first tab" that onSportSelectedEvent clicks. Values are either
     * a View or a ListAdapter, and activateTabContent handles both.
     */
    private Map<TabTextView, Object> mTabToContentMap;
    /**
     * Status seen on the previous showDefaultTabsForEvent call. It starts null, so the first event
     * with a non-null status counts as a change and re-activates the primary tab.
     */
    private EventStatus mPreviousEventStatus;
    //endregion

    private Map<String, StatDescriptor> mStatMapItems;

    //region static methods/overrides
    public static ScheduleDetailFragment newInstance(Section section) {
        // Only the section travels in the arguments. onActivityCreated reads it back when saved
        // state does not supply one.
        ScheduleDetailFragment frag = new ScheduleDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, which is why onResume
        // loads school colors only when they are still null.
        setRetainInstance(true);
        setAnimateScoreboard(true);
        setScoreboardDownOffset(0.75f);
        setScoreboardUpOffset(1.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent so the view can be handed to MergeAdapter.addView as a row, not
        // attached to a container.
        mBoxScoreVenueContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_box_score_venue,
                null,
                false);

        // Every tab view is looked up here. hideAllTabs dereferences all seven without null
        // checks, so this must run before initTabs in onActivityCreated.
        mTabs = (ViewGroup) inflater.inflate(R.layout.view_gameday_live_tabs, null, false);
        mPreviewArticleTab = (TabTextView) mTabs.findViewById(R.id.tab_preview_article);
        mDetailsTab = (TabTextView) mTabs.findViewById(R.id.tab_matchup_details);
        mMatchupStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_matchup_stats);
        mPlaysTab = (TabTextView) mTabs.findViewById(R.id.tab_plays);
        mTeamStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_team_stats);
        mPlayerStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_player_stats);
        mRecapArticleTab = (TabTextView) mTabs.findViewById(R.id.tab_recap_article);
        mTabScrollView = (HorizontalScrollView) mTabs.findViewById(R.id.tab_scroll_view);

        mNoTabsViewGroup = (ViewGroup) inflater.inflate(R.layout.view_list_item_error, null, false);
        // The error row reuses a shared layout, so its banner ad is hidden and its image is loaded
        // from the DATA_ERROR_IMAGE_FEED feed.
        if (mNoTabsViewGroup != null) {
            mNoTabsViewGroup.findViewById(R.id.inc_admob_banner).setVisibility(View.GONE); // hide ad
            ImageUtil.loadFeedImage((GamedayApplication) getContext().getApplicationContext(),
                    getContext(),
                    getResources(),
                    (ImageView) mNoTabsViewGroup.findViewById(R.id.error_image),
                    DATA_ERROR_IMAGE_FEED);
        }

        // The compact scoreboard comes from the base class and starts visible. update() and
        // onSportSelectedEvent hide it when the current sport hides the scoreboard.
        mBugScoreboardView = getBugScoreboardView();
        mBugScoreboardView.setVisibility(View.VISIBLE);

        return layout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden until update() or onEventUpdated calls setListShown(true).
        setListShown(false);
        getListView().setDrawSelectorOnTop(true);
        // A section restored from saved state wins. The arguments are read only when no section
        // was restored.
        if (savedInstanceState != null) {
            mActivatedTabIndex = savedInstanceState.getInt(EXTRA_ACTIVATED_TAB_INDEX, 0);
            if (savedInstanceState.containsKey(EXTRA_SECTION)) {
                mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
            }
        }

        if (mSection == null) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(EXTRA_SECTION)) {
                mSection = args.getParcelable(EXTRA_SECTION);
            }
        }

        initActionBarTitle();

        // The merge adapter must exist before initTabs: initTabToContentMap adds a tab only if its
        // content object is non-null. If the fragment were not added, the map would stay empty and
        // no tab would get a click listener.
        initMergeAdapter();
        initTabs();
        // Created after the list is set up. The overridden setQuickReturnView below also applies
        // the bottom margin.
        mScoreboardView = new HeaderEventScoreboardView(getActivity());
        setQuickReturnView(mScoreboardView);
        setListShownNoAnimation(false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means the @Subscribe methods below run
        // only while the fragment is resumed.
        BusProvider.getInstance()
                .register(this);
        NavigationBus.getInstance()
                .register(this);
        resetList();
        MainActivity mainActivity = (MainActivity) getActivity();
        GamedayApplication application = (GamedayApplication) mainActivity.getApplication();
        // load the school colors only once per fragment instance
        if (mSchoolColors == null) {
            mSchoolColors = application.getSchoolColorsList();
        }

        mainActivity.getSupportActionBar()
                .setHomeAsUpIndicator(null);

        // Featured-event shortcut. When the app's selected event id matches the activity's
        // featured event, ignoring case ("AB12" matches "ab12"), the game is rendered at once
        // instead of waiting for an EventUpdateEvent.
        String selectedScheduleEventId = application.getSelectedScheduleEventId();
        if (selectedScheduleEventId != null &&
            mainActivity.mFeaturedEvent != null &&
            selectedScheduleEventId.equalsIgnoreCase(mainActivity.mFeaturedEvent.getId())) {
            isFeaturedEvent = true;
            update(EventWrapperFactory.getEventWrapper(mainActivity.mFeaturedEvent));
        }

    }

    @Override
    public void onPause() {
        BusProvider.getInstance()
                .unregister(this);
        NavigationBus.getInstance()
                .unregister(this);

        // Article views may carry an ad view, which is paused together with the fragment.
        if (mPreviewArticleView != null && mPreviewArticleView.mArticleAdView != null) {
            mPreviewArticleView.mArticleAdView.pause();
        }
        if (mRecapArticleView != null && mRecapArticleView.mArticleAdView != null) {
            mRecapArticleView.mArticleAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated. The section is written even if it is null.
        outState.putInt(EXTRA_ACTIVATED_TAB_INDEX, mActivatedTabIndex);
        outState.putParcelable(EXTRA_SECTION, mSection);
    }

    @Override
    protected boolean showFooter() {
        return true;
    }
    //endregion

    //region view initialization
    private void initMergeAdapter() {

        // Adapters and views need the activity as context. If the fragment is not added,
        // mMergeAdapter stays null, and initTabs, activateTab and activateTabContent check for
        // that.
        if (!isAdded()) {
            return;
        }

        mMergeAdapter = new MergeAdapter();
        mBoxScoreView = (BoxScoreView) mBoxScoreVenueContainer.findViewById(R.id.box_score_view);
        mOnBaseView = (InProgressLinearLayout) mBoxScoreVenueContainer.findViewById(R.id.on_base_linear_layout);

        mPlayAdapter = new PlaysAdapter(getActivity());
        // Plays, player stats and team stats start in a loading state, which the update methods
        // clear with setIsLoading(false).
        mPlayAdapter.setIsLoading(true);

        mPreviewArticleView = new ArticleDetailView(getActivity());

        mMatchupStatsAdapter = new TeamStatsAdapter(getActivity(), true);

        mPlayerStatsAdapter = new PlayerStatsAdapter(getActivity());
        mPlayerStatsAdapter.setIsLoading(true);

        mTeamStatsAdapter = new TeamStatsAdapter(getActivity(), true);
        mTeamStatsAdapter.setIsLoading(true);

        mRecapArticleView = new ArticleDetailView(getActivity());

        mPregameAdapter = new PregameAdapter(getActivity());

        mDetailsView = new DetailsView(getActivity());

        // Row order: box score container, error row, tab strip, then each tab's content. Placing
        // the tab strip before the content sections keeps the sections below the tabs.
        mMergeAdapter.addView(mBoxScoreVenueContainer);
        mMergeAdapter.addView(mNoTabsViewGroup, false);
        mMergeAdapter.addView(mTabs);
        mMergeAdapter.addAdapter(mPlayAdapter);
        mMergeAdapter.addView(mPreviewArticleView, false);
        mMergeAdapter.addAdapter(mMatchupStatsAdapter);
        mMergeAdapter.addAdapter(mTeamStatsAdapter);
        mMergeAdapter.addAdapter(mPlayerStatsAdapter);
        mMergeAdapter.addView(mRecapArticleView, false);
        mMergeAdapter.addAdapter(mPregameAdapter);
        mMergeAdapter.addView(mDetailsView, false);
        setListAdapter(mMergeAdapter);
    }

    /**
     * Rebuilds the tab map and gives each mapped tab a click listener. Tabs stay hidden here, and
     * showDefaultTabsForEvent makes them visible later.
     */
    private void initTabs() {
        hideAllTabs();
        initTabToContentMap();
        // An empty map happens when initMergeAdapter returned early because the fragment was not
        // added.
        if (mTabToContentMap == null || mTabToContentMap.size() == 0) {
            return;
        }

        Set<TabTextView> allValidTabs = mTabToContentMap.keySet();
        for (TabTextView tab : allValidTabs) {
            initTab(tab);
        }

        if (mMergeAdapter != null) {
            mMergeAdapter.notifyDataSetChanged();
        }
    }

    private void hideAllTabs() {
        mPreviewArticleTab.setVisibility(View.GONE);
        mDetailsTab.setVisibility(View.GONE);
        mMatchupStatsTab.setVisibility(View.GONE);
        mPlaysTab.setVisibility(View.GONE);
        mTeamStatsTab.setVisibility(View.GONE);
        mPlayerStatsTab.setVisibility(View.GONE);
        mRecapArticleTab.setVisibility(View.GONE);
    }

    private void initTab(final TabTextView tab) {

        if (tab != null) {

            // A click may send an analytics event, and it activates the tab either way. The
            // analytics step runs only when the send_analytics flag is on and the current sport's
            // name is known. Its label carries the event id when one exists, or an empty string
            // otherwise.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getResources().getBoolean(R.bool.send_analytics) &&
                        getAppState() != null && getAppState().getCurrentSport() != null &&
                        getAppState().getCurrentSport().getSportName() != null) {
                        String label;

                        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
                        .getId() != null) {
                            label = AnalyticsUtil.buildLabel(getAppState()
                            .getCurrentSport()
                            .getSportName(), getTabName(tab), mWrapper.getEvent()
                            .getId());
                        }
                        else {
                            label = AnalyticsUtil.buildLabel(getAppState()
                            .getCurrentSport()
                            .getSportName(), getTabName(tab), "");
                        }

                        AnalyticsUtil.sendAnalyticsEvent("Game Center",
                                "Selected Tab",
                                label);
                    }
                    activateTab(tab);
                }
            });
        }
    }

    private String getTabName(TabTextView tab) {
        // Label for analytics, chosen by comparing the tab with each field in turn. An unknown tab
        // yields an empty string.
        return tab.equals(mPreviewArticleTab) ? "Preview" : tab.equals(mMatchupStatsTab) ? "Last Game" : tab.equals(mPlaysTab) ? "Play By Play" : tab
        .equals(mTeamStatsTab) ? "Team Stats" : tab.equals(mPlayerStatsTab) ? "Player States" : tab.equals(mRecapArticleTab) ? "Recap" : tab.equals(
        mDetailsTab) ? "Details" : "";
    }

    /**
     * Clears and refills the map so repeated calls do not keep stale entries. Puts run in the
     * order recap, plays, team stats, player stats, preview, matchup stats, details, and that
     * order (not the tab strip layout) defines each tab's index.
     */
    private void initTabToContentMap() {
        if (mTabToContentMap == null) {
            mTabToContentMap = new LinkedHashMap<>();
        }
        else {
            mTabToContentMap.clear();
        }
        //place all tabs in the order of occurrence
        if (mRecapArticleTab != null && mRecapArticleView != null) {
            mTabToContentMap.put(mRecapArticleTab, mRecapArticleView);
        }
        if (mPlaysTab != null && mPlayAdapter != null) {
            mTabToContentMap.put(mPlaysTab, mPlayAdapter);
        }

        if (mTeamStatsTab != null && mTeamStatsAdapter != null) {
            mTabToContentMap.put(mTeamStatsTab, mTeamStatsAdapter);
        }
        if (mPlayerStatsTab != null && mPlayerStatsAdapter != null) {
            mTabToContentMap.put(mPlayerStatsTab, mPlayerStatsAdapter);
        }
        if (mPreviewArticleTab != null && mPreviewArticleView != null) {
            mTabToContentMap.put(mPreviewArticleTab, mPreviewArticleView);
        }
        if (mMatchupStatsTab != null && mMatchupStatsAdapter != null) {

            mTabToContentMap.put(mMatchupStatsTab, mMatchupStatsAdapter);
        }
        if (mDetailsTab != null && mDetailsView != null) {
            mTabToContentMap.put(mDetailsTab, mDetailsView);
        }
    }

    private void activateTab(TabTextView tabToActivate) {

        // No-op until the merge adapter and the tab map exist, for example on a click before
        // initMergeAdapter has run.
        if (tabToActivate == null || mMergeAdapter == null || mTabToContentMap == null || mTabToContentMap.isEmpty()) {
            return;
        }

        Set<TabTextView> allValidTabs = mTabToContentMap.keySet();

        // Every mapped tab is walked, hidden ones included, so the index recorded here counts
        // positions the same way showTabsForEvent does. Each tab's content is switched on only
        // when it is the target, so at most one section is active.
        int index = 0;
        for (TabTextView tab : allValidTabs) {
            boolean isTabToActivate = tabToActivate.equals(tab);
            tab.setActive(isTabToActivate);
            Object content = mTabToContentMap.get(tab);
            activateTabContent(content, isTabToActivate);
            if (isTabToActivate) {
                mActivatedTabIndex = index;
            }
            index++;
        }

        // A screen view is reported by view id, only when the tab has mapped content.
        Object content = mTabToContentMap.get(tabToActivate);
        if (content != null) {
            switch (tabToActivate.getId()) {
                case R.id.tab_recap_article:
                    AnalyticsUtil.sendAnalyticsScreenView("Recap Article", null);
                    break;
                case R.id.tab_plays:
                    AnalyticsUtil.sendAnalyticsScreenView("Play by Play", null);
                    break;
                case R.id.tab_team_stats:
                    AnalyticsUtil.sendAnalyticsScreenView("Team Stats", null);
                    break;
                case R.id.tab_player_stats:
                    AnalyticsUtil.sendAnalyticsScreenView("Player Stats", null);
                    break;
                case R.id.tab_matchup_details:
                    AnalyticsUtil.sendAnalyticsScreenView("Match Up Details", null);
                    break;
                case R.id.tab_preview_article:
                    AnalyticsUtil.sendAnalyticsScreenView("Preview Article", null);
                    break;
                case R.id.tab_matchup_stats:
                    AnalyticsUtil.sendAnalyticsScreenView("Match Up Stats", null);
                    break;
            }

        }

        // Posting with a 100 ms delay lets layout settle before scrolling the strip to the tab's
        // x/y position inside its parent.
        tabToActivate.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTabScrollView != null) {
                    mTabScrollView.smoothScrollTo((int) tabToActivate.getX(), (int) tabToActivate.getY());
                }

            }
        }, 100);

        // Makes the merge adapter rebuild its rows after the setActive changes.
        mMergeAdapter.notifyDataSetChanged();

    }

    /**
     * Content that is neither a View nor a ListAdapter is ignored.
     */
    private void activateTabContent(Object content, boolean isActive) {
        if (mMergeAdapter != null) {
            if (content instanceof View) {
                mMergeAdapter.setActive((View) content, isActive);
            }
            else if (content instanceof ListAdapter) {
                mMergeAdapter.setActive((ListAdapter) content, isActive);
            }
        }
    }
//endregion

    //region update event detail methods
    private void updatePlayerStats() {

        if (!isAdded() || mPlayerStatsAdapter == null) {
            return;
        }

        // With no game or no descriptor map the section shows an error and stops loading.
        if (mWrapper == null || mWrapper.getEvent() == null || mStatMapItems == null) {
            mPlayerStatsAdapter.setIsError(true);
            mPlayerStatsAdapter.setIsLoading(false);
            return;
        }

        boolean isPregame = false;
        if (mWrapper != null && mWrapper.getEvent() != null) {
            isPregame = EventStatus.PRE_GAME.equals(mWrapper.getEvent()
                    .getEventStatus());
        }

        // Stats are keyed by school code. Each value is a map whose "player" entry holds lists of
        // per-player stat maps, for example stats["abc"]["player"].
        Map<String, Object> stats = mWrapper.getEvent()
                .getStats();

        if (stats == null) {
            return;
        }

        Map<String, List<Map<String, Object>>> awayPlayerStats = null;
        Map<String, List<Map<String, Object>>> homePlayerStats = null;

        Participant awaySchool = mWrapper.getAwayTeamParticipant();
        String awaySchoolCode = null;
        if (awaySchool != null) {
            awaySchoolCode = awaySchool.getSchoolCode();
        }

        Participant homeSchool = mWrapper.getHomeTeamParticipant();
        String homeSchoolCode = null;
        if (homeSchool != null) {
            homeSchoolCode = homeSchool.getSchoolCode();
        }


        // The nested values are cast as raw Maps, so a team's player stats are used only when its
        // school code, its entry and its "player" entry are all present.
        if (awaySchoolCode != null &&
            stats.containsKey(awaySchoolCode) &&
            ((Map) stats.get(awaySchoolCode)).get("player") != null) {
            awayPlayerStats = (Map) ((Map) stats.get(awaySchoolCode)).get("player");
        }
        if (homeSchoolCode != null &&
            stats.containsKey(homeSchoolCode) &&
            ((Map) stats.get(homeSchoolCode)).get("player") != null) {
            homePlayerStats = (Map) ((Map) stats.get(homeSchoolCode)).get("player");
        }

        List<StatGrouping> awayPlayerStatsGroupings = null;
        List<StatGrouping> homePlayerStatsGroupings = null;
        if (awayPlayerStats != null) {
            awayPlayerStatsGroupings = StatisticsFactory.createPlayerStatGroupingList(mStatMapItems, awayPlayerStats);
        }
        if (homePlayerStats != null) {
            homePlayerStatsGroupings = StatisticsFactory.createPlayerStatGroupingList(mStatMapItems, homePlayerStats);
        }

        String awayTeamLogo = mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK);
        String homeTeamLogo = mWrapper.getHomeTeamLogoUrl(getActivity(), IconType.DARK);
        // An empty or null logo URL becomes "", so addGrouping always receives a non-null string.
        if (TextUtils.isEmpty(awayTeamLogo)) {
            awayTeamLogo = "";
        }

        if (TextUtils.isEmpty(homeTeamLogo)) {
            homeTeamLogo = "";
        }

        // Change notification is turned off while the adapter is cleared and refilled with
        // groupings.
        mPlayerStatsAdapter.setNotifyOnChange(false);
        mPlayerStatsAdapter.clear();

        // A team without player stats contributes no groupings, and the other team's are still added.
        if (homePlayerStatsGroupings == null) {
            homePlayerStatsGroupings = new ArrayList<>();
        }
        if (awayPlayerStatsGroupings == null) {
            awayPlayerStatsGroupings = new ArrayList<>();
        }
        // The loop runs to the longer list and interleaves the two teams. For example, with home 3
        // and away 2 groupings, the app's school at home gives H0, A0, H1, A1, H2.
        int largestListSize;
        if (homePlayerStatsGroupings.size() > awayPlayerStatsGroupings.size()) {
            largestListSize = homePlayerStatsGroupings.size();
        }
        else {
            largestListSize = awayPlayerStatsGroupings.size();
        }

        // The school_code string resource identifies the app's own school. Only when it equals the
        // home code is home listed first.
        if (getString(R.string.school_code).equals(homeSchoolCode)) {
            for (int i = 0; i < largestListSize; i++) {
                // home team is this app's school, add it first
                if (i < homePlayerStatsGroupings.size()) {
                    // Prepend the team name before each stat header
                    homePlayerStatsGroupings.get(i).title = homeSchool.getSchoolAlias() + " " + homePlayerStatsGroupings.get(i).title;

                    mPlayerStatsAdapter.addGrouping(homePlayerStatsGroupings.get(i), homeTeamLogo);
                }
                // then away team
                if (i < awayPlayerStatsGroupings.size()) {
                    // Prepend the team name before each stat header
                    awayPlayerStatsGroupings.get(i).title = awaySchool.getSchoolAlias() + " " + awayPlayerStatsGroupings.get(i).title;

                    mPlayerStatsAdapter.addGrouping(awayPlayerStatsGroupings.get(i), awayTeamLogo);
                }
            }
        }
        else {
            // otherwise the away team is added first
            for (int i = 0; i < largestListSize; i++) {
                if (i < awayPlayerStatsGroupings.size()) {
                    // Prepend the team name before each stat header
                    awayPlayerStatsGroupings.get(i).title = awaySchool.getSchoolAlias() + " " + awayPlayerStatsGroupings.get(i).title;

                    mPlayerStatsAdapter.addGrouping(awayPlayerStatsGroupings.get(i), awayTeamLogo);
                }
                if (i < homePlayerStatsGroupings.size()) {
                    // Prepend the team name before each stat header
                    homePlayerStatsGroupings.get(i).title = homeSchool.getSchoolAlias() + " " + homePlayerStatsGroupings.get(i).title;

                    mPlayerStatsAdapter.addGrouping(homePlayerStatsGroupings.get(i), homeTeamLogo);
                }
            }
        }

        // The error flag depends on the total across both teams. For example, 0 away plus 4 home
        // is not an error.
        int awayPlayerStatsCount = awayPlayerStatsGroupings.size();
        int homePlayerStatsCount = homePlayerStatsGroupings.size();

        int totalStats = awayPlayerStatsCount + homePlayerStatsCount;

        mPlayerStatsAdapter.setIsPregame(isPregame);
        if (totalStats <= 0) {
            mPlayerStatsAdapter.setIsError(true);
        }
        else {
            mPlayerStatsAdapter.setIsError(false);
        }
        mPlayerStatsAdapter.setIsLoading(false);
    }

    private void reversePlays() {
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getPlays() != null && mWrapper.getEvent()
        .getPlays()
        .size() > 0) {
        }
    }

    private void updatePlays() {

        // The same emptiness test as hasPlays.
        boolean hasPlays = false;

        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getPlays() != null && mWrapper.getEvent()
        .getPlays()
        .size() > 0) {
            hasPlays = true;
        }

        if (hasPlays) {
            reversePlays();

            // The adapter gets logos, the home school code, both abbreviations and the plays.
            // Basketball wrappers always show the play time.
            mPlayAdapter.setIsPregame(false);
            mPlayAdapter.setHomeTeamImageUrl(mWrapper.getHomeTeamLogoUrl(getContext(), IconType.DARK));
            mPlayAdapter.setAwayTeamImageUrl(mWrapper.getAwayTeamLogoUrl(getContext(), IconType.DARK));
            mPlayAdapter.setHomeTeam(mWrapper.getHomeTeamParticipant()
                    .getSchoolCode());
            mPlayAdapter.setTeamNameAbreviations(mWrapper.getHomeTeamAbbreviation(getContext()), mWrapper
            .getAwayTeamAbbreviation(getContext()));
            mPlayAdapter.clear();
            mPlayAdapter.setAlwaysShowTime(mWrapper instanceof BasketballEventWrapper);
            mPlayAdapter.setPlays(mWrapper != null && mWrapper.getEvent() != null ?
            mWrapper.getEvent()
                    .getPlays() : null);
            mPlayAdapter.setIsError(false);
        }
        else {
            // With no plays, the adapter is emptied, marked as an error and the plays tab is
            // hidden.
            mPlayAdapter.setIsPregame(false);
            mPlayAdapter.clear();
            mPlayAdapter.setIsError(true);
            mPlaysTab.setVisibility(View.GONE);
        }

        mPlayAdapter.setIsLoading(false);

    }

    private void updateRecapArticle() {
        com.elvaria.android.model.news.Article recapArticle = mWrapper.getArticleByType(ArticleType.RECAP);
        // Only the &lt; and &gt; entities are decoded before the text reaches the view. The view
        // is updated even when no recap exists.
        if (recapArticle != null && recapArticle.getFullText() != null && !recapArticle.getFullText()
        .isEmpty()) {
            recapArticle.setFullText(recapArticle.getFullText()
                    .replace("&lt;", "<")
                    .replace("&gt;", ">"));
        }
        // The view is updated with the recap ad unit id, even when no recap article exists.
        mRecapArticleView.update(recapArticle, AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_recap));
    }
    //endregion

    private void updatePreviewArticle() {
        // Same decoding as updateRecapArticle, with the preview ad unit id. The view is updated
        // even when no preview exists.
        com.elvaria.android.model.news.Article previewArticle = mWrapper.getArticleByType(ArticleType.PREVIEW);
        if (previewArticle != null && previewArticle.getFullText() != null && !previewArticle.getFullText()
        .isEmpty()) {
            previewArticle.setFullText(previewArticle.getFullText()
                    .replace("&lt;", "<")
                    .replace("&gt;", ">"));
        }
        mPreviewArticleView.update(previewArticle,
                AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_preview));
    }

    private void updateMatchupStats() {
        // Stats come from the last meeting, while participants come from the current game, so
        // columns line up with this game's away and home sides.
        Map<String, Object> stats = null;
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getLastMatchup() != null) {
            stats = mWrapper.getEvent()
                    .getLastMatchup()
                    .getStats();
        }

        Participant awayParticipant = null;
        Participant homeParticipant = null;

        String matchupDateAndVenue = null;


        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getLastMatchup() != null) {

            EventWrapper lastMatchupWrapper = EventWrapperFactory.getEventWrapper(mWrapper.getEvent()
                    .getLastMatchup());
            EventWrapper currentMatchupWrapper = EventWrapperFactory.getEventWrapper(mWrapper.getEvent());
            String dateTime;
            // Builds "date city, state". For example, with city "Ames", state "IA" and formatted
            // date D, the text is "D Ames, IA". If only the state is known, the text is "D IA".
            StringBuilder builder = new StringBuilder();
            try {
                dateTime = SLUIDateUtil.formatDateTimeToLocal(lastMatchupWrapper.getEvent()
                        .getEventDate(), "EEE, MMM d, yyyy");
                if (!TextUtils.isEmpty(dateTime)) {
                    builder.append(dateTime);
                }
            }
            catch (Throwable ex) {
                //no date.
            }

            String city = null;
            String state = null;

            if (lastMatchupWrapper.getEvent()
            .getVenue() != null) {
                city = lastMatchupWrapper.getEvent()
                        .getVenue()
                        .getCity();
                state = lastMatchupWrapper.getEvent()
                        .getVenue()
                        .getState();
            }

            if (!TextUtils.isEmpty(city)) {
                builder.append(" ");
                builder.append(city);
            }

            if (!TextUtils.isEmpty(state)) {
                if (!TextUtils.isEmpty(city)) {
                    builder.append(",");
                }
                builder.append(" ");
                builder.append(state);
            }

            // trim drops the leading space that appears when no date was appended, so " Ames, IA"
            // becomes "Ames, IA".
            matchupDateAndVenue = builder.toString()
                    .trim();
            awayParticipant = currentMatchupWrapper.getAwayTeamParticipant();
            homeParticipant = currentMatchupWrapper.getHomeTeamParticipant();
        }

        // Matchup stats are never shown in pregame mode.
        updateStatistics(stats, awayParticipant, homeParticipant, "team", mMatchupStatsAdapter, false);

        // For the m-footbl sport code, a "Final Score" row from the last meeting is added at the
        // top of the matchup stats.
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getLastMatchup() != null && mWrapper.getEvent()
        .getSportCode() != null &&
            mWrapper.getEvent()
                    .getSportCode()
                    .equalsIgnoreCase("m-footbl")) {
            TeamStat teamScores = new TeamStat();
            teamScores.title = "Final Score";
            List<Participant> currentEventParticipants = mWrapper.getEvent()
                    .getParticipants();
            List<Participant> lastEventParticipants = mWrapper.getEvent()
                    .getLastMatchup()
                    .getParticipants();

            // the first participant found in both events decides the score orientation
            outer:
            for (Participant currentParticipant : currentEventParticipants) {
                for (Participant lastParticipant : lastEventParticipants) {
                    if (currentParticipant.getSchoolCode()
                    .equalsIgnoreCase(lastParticipant.getSchoolCode())) {
                        if (currentParticipant.getHomeOrAway()
                        .equalsIgnoreCase(lastParticipant.getHomeOrAway())) {
                            teamScores.awayTeamStat = mWrapper.getEvent()
                                    .getLastMatchup()
                                    .getDetails()
                                    .getScoreAway();
                            teamScores.homeTeamStat = mWrapper.getEvent()
                                    .getLastMatchup()
                                    .getDetails()
                                    .getScoreHome();
                        }
                        else {
                            teamScores.awayTeamStat = mWrapper.getEvent()
                                    .getLastMatchup()
                                    .getDetails()
                                    .getScoreHome();
                            teamScores.homeTeamStat = mWrapper.getEvent()
                                    .getLastMatchup()
                                    .getDetails()
                                    .getScoreAway();
                        }
                        break outer;
                    }
                }
            }

            // These fields place the row in the "Overall" group with priority "0" when groupStats
            // runs.
            teamScores.category = "none";
            teamScores.priority = "0";
            teamScores.parentPriority = "0";
            teamScores.parentLabel = "Overall";

            // The row is inserted before groupStats below, so it is grouped with the other rows.
            mMatchupStatsAdapter.insert(teamScores, 0);
        }

        // The date and venue are set only when the text is non-empty.
        if (!TextUtils.isEmpty(matchupDateAndVenue)) {
            mMatchupStatsAdapter.setDateAndVenue(matchupDateAndVenue);
        }

        if (mWrapper.getEvent() != null && mWrapper.getEvent()
        .getSportCode() != null && !mWrapper.getEvent()
        .getSportCode()
        .isEmpty()) {
            mMatchupStatsAdapter.setSportCode(mWrapper.getEvent()
                    .getSportCode());
        }

        // Grouping runs after the sport code is set.
        mMatchupStatsAdapter.groupStats();

        mMatchupStatsAdapter.setTeamIcons(mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK), mWrapper
        .getHomeTeamLogoUrl(getActivity(), IconType.DARK));
        mMatchupStatsAdapter.setSchoolColors(mSchoolColors);
        mMatchupStatsAdapter.notifyDataSetChanged();
    }

    private void updateTeamStats() {
        Map<String, Object> stats = null;
        if (mWrapper != null && mWrapper.getEvent() != null) {
            stats = mWrapper.getEvent()
                    .getStats();
        }

        Participant awayParticipant = null;
        Participant homeParticipant = null;
        boolean isPregame = false;
        if (mWrapper != null) {
            awayParticipant = mWrapper.getAwayTeamParticipant();
            homeParticipant = mWrapper.getHomeTeamParticipant();
            isPregame = mWrapper.getIsPregameState();
        }
        // School codes go to both stat adapters, and only when both participants exist with
        // non-empty aliases.
        if (awayParticipant != null && homeParticipant != null && !TextUtils.isEmpty(awayParticipant.getSchoolAlias()) &&
            !TextUtils.isEmpty(homeParticipant.getSchoolAlias())) {
            mTeamStatsAdapter.setSchoolCodes(awayParticipant.getSchoolCode(), homeParticipant.getSchoolCode());
            mMatchupStatsAdapter.setSchoolCodes(awayParticipant.getSchoolCode(), homeParticipant.getSchoolCode());
        }
        // Pregame state comes from the wrapper, so the adapter can render pregame mode for the
        // current game.
        updateStatistics(stats, awayParticipant, homeParticipant, "team", mTeamStatsAdapter, isPregame);


        // The sport code is set only when non-empty, then stats are grouped and logos and colors
        // applied.
        if (mWrapper.getEvent() != null && mWrapper.getEvent()
        .getSportCode() != null && !mWrapper.getEvent()
        .getSportCode()
        .isEmpty()) {
            mTeamStatsAdapter.setSportCode(mWrapper.getEvent()
                    .getSportCode());
        }

        mTeamStatsAdapter.groupStats();
        mTeamStatsAdapter.setTeamIcons(mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK), mWrapper
        .getHomeTeamLogoUrl(getActivity(), IconType.DARK));
        mTeamStatsAdapter.setSchoolColors(mSchoolColors);
        mTeamStatsAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the team and matchup sections. It marks an error when the descriptor map or stats
     * are missing, or when the built list is empty, and otherwise installs the rows.
     */
    private void updateStatistics(Map<String, Object> stats, Participant awayParticipant, Participant homeParticipant, String statisticsKeyName,
            TeamStatsAdapter adapter, boolean isPregame) {

        if (!isAdded() || adapter == null) {
            return;
        }

        if (mStatMapItems == null || stats == null) {
            adapter.setIsError(true);
            adapter.setIsLoading(false);
            return;
        }

        // Either side may be null when a participant or its entry is missing. Both go to the
        // factory as they are.
        Map<String, Object> awayTeamStats = getStatsForParticipant(awayParticipant, stats, statisticsKeyName);
        Map<String, Object> homeTeamStats = getStatsForParticipant(homeParticipant, stats, statisticsKeyName);

        List<TeamStat> teamStats = StatisticsFactory.createTeamStatList(mStatMapItems, awayTeamStats, homeTeamStats);

        adapter.setIsPregame(isPregame);
        // The list is set even when it is null or empty, together with the error flag.
        adapter.setIsError(teamStats != null && teamStats.size() > 0 ? false : true);
        adapter.setTeamStats(teamStats);
        adapter.setIsLoading(false);
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns stats[schoolCode][key] as a map, or null when the participant, its school code, the
     * team entry or the key's entry is missing.
     */
    private Map<String, Object> getStatsForParticipant(Participant participant, Map<String, Object> stats, String statisticsKeyName) {
        if (participant == null || TextUtils.isEmpty(participant.getSchoolCode()) || stats == null || stats.get(participant.getSchoolCode()) ==
                                                                                                     null || ((Map) stats.get(participant.getSchoolCode()))
        .get(statisticsKeyName) == null) {
            return null;
        }
        return (Map) ((Map) stats.get(participant.getSchoolCode())).get(statisticsKeyName);
    }


    /**
     * Central render step. A null argument keeps the previous wrapper, so the no-event adapter
     * appears only when no game was ever set or a sport change cleared it.
     */
    private void update(EventWrapper wrapper) {

        if (wrapper != null) {
            mWrapper = wrapper;
        }

        if (isAdded()) {
            if (mScoreboardView != null) {
                mScoreboardView.update(mWrapper);
                mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
            }

            if (mBugScoreboardView != null) {
                // The compact scoreboard is filled only when the current sport is known and does
                // not hide scoreboards. Otherwise it is hidden.
                if (getAppState().getCurrentSport() != null && !getAppState().getCurrentSport()
                .hidesScoreBoard()) {
                    mBugScoreboardView.update(mWrapper);
                }
                else {
                    mBugScoreboardView.setVisibility(View.GONE);
                }
            }

            if (mWrapper == null) {
                // With no game, the merged list is replaced. The next non-null update puts
                // mMergeAdapter back.
                setListAdapter(new GamedayLiveNoEventAdapter());
            }
            else {
                // Tabs are hidden first, and showTabsForEvent then shows only those with content.
                hideAllTabs();
                // When no tab has content, the error row is the only active section.
                if (!hasAtleastOneTabActive()) {
                    mMergeAdapter.setActive(mNoTabsViewGroup, true);
                    mMergeAdapter.setActive(mRecapArticleView, false);
                    mMergeAdapter.setActive(mPlayAdapter, false);
                    mMergeAdapter.setActive(mTeamStatsAdapter, false);
                    mMergeAdapter.setActive(mPlayerStatsAdapter, false);
                    mMergeAdapter.setActive(mPreviewArticleView, false);
                    mMergeAdapter.setActive(mMatchupStatsAdapter, false);
                    mMergeAdapter.setActive(mDetailsView, false);
                }
                else {
                    mMergeAdapter.setActive(mNoTabsViewGroup, false);
                    // Tab choice relies on the has* checks of the wrapper, so it can run before
                    // the section updates that follow.
                    showTabsForEvent();
                    updateRecapArticle();
                    updatePlays();
                    updateTeamStats();
                    updatePlayerStats();
                    updateMatchupStats();
                    updatePreviewArticle();
                    updateDetails();
                }

                if (getListAdapter() != mMergeAdapter) {
                    setListAdapter(mMergeAdapter);
                }
                // The box score and on-base views refresh on every non-null update, whether or not
                // tabs are shown.
                updateBoxScore();

                mOnBaseView.update(mWrapper);

            }


            // The list is shown after every attached update, including the no-event case.
            setListShown(true);

            setActionBarTitle();
        }
    }

    private void setActionBarTitle() {
        // The schedules section title is set only once the game has participants.
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getParticipants() != null) {
            String sectionTitle = getActivity().getResources()
                    .getString(R.string.section_title_schedules);
            ((MainActivity) getActivity()).setSectionTitle(sectionTitle);
        }
    }

    /**
     * Chooses the primary tab and the list of tabs with content, then hands both to
     * showDefaultTabsForEvent.
     */
    private void showTabsForEvent() {
        // show only the tabs that have content
        if (mWrapper == null) {
            return;
        }

        List<TabTextView> activeTabs = new ArrayList<>();
        TabTextView primaryTab = null;
        Set<TabTextView> tabs = mTabToContentMap.keySet();
        int index = 0;
        // The primary tab is the entry at the saved index in map order. An index past the end
        // leaves it null.
        for (TabTextView tab : tabs) {
            if (index == mActivatedTabIndex) {
                primaryTab = tab;
                break;
            }
            index++;
        }

        // Scheduled, pre-game and cancelled games count as pregame, which hides both stats tabs
        // even when stats exist.
        boolean isPregame = false;
        if (EventStatus.PRE_GAME.equals(mWrapper.getEvent()
        .getEventStatus()) || EventStatus.SCHEDULED.equals(mWrapper.getEvent()
        .getEventStatus()) || EventStatus.CANCELLED.equals(mWrapper.getEvent()
        .getEventStatus())) {
            isPregame = true;
        }

        if (hasDetails()) {
            activeTabs.add(mDetailsTab);
        }

        if (hasRecapArticle()) {
            activeTabs.add(mRecapArticleTab);
        }

        if (hasPlays()) {
            activeTabs.add(mPlaysTab);
        }

        if (hasTeamStats() && !isPregame) {
            activeTabs.add(mTeamStatsTab);
        }

        if (hasPlayerStats() && !isPregame) {
            activeTabs.add(mPlayerStatsTab);
        }

        if (hasPreviewArticle()) {
            activeTabs.add(mPreviewArticleTab);
        }

        if (hasMatchup()) {
            activeTabs.add(mMatchupStatsTab);
        }

        // Fallback when the saved tab has no content. For example, saved index 2 (team stats) on a
        // scheduled game makes the first active tab primary, in the order details, recap, plays,
        // team, player, preview, matchup.
        if (activeTabs.size() > 0 && !activeTabs.contains(primaryTab)) {
            primaryTab = activeTabs.get(0);
        }

        showDefaultTabsForEvent(activeTabs, primaryTab);

    }

    /**
     * Decides in update() between the error row and the tabs.
     */
    private boolean hasAtleastOneTabActive() {
        return hasRecapArticle() || hasPlays() || hasTeamStats() || hasPlayerStats() || hasPreviewArticle() || hasMatchup() || hasDetails();
    }

    private boolean hasPreviewArticle() {
        return hasArticleType(ArticleType.PREVIEW);
    }

    private boolean hasRecapArticle() {
        return hasArticleType(ArticleType.RECAP);
    }

    /**
     * True on the first article of the requested type. False when the wrapper, event, article list
     * or type is null.
     */
    private boolean hasArticleType(ArticleType articleType) {
        boolean hasArticles = mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getArticles() != null;
        if (!hasArticles || articleType == null) {
            return false;
        }

        for (Article article : mWrapper.getEvent()
        .getArticles()) {
            if (articleType.equals(article.getArticleType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A matchup counts only when the last meeting has stats, the current participants have
     * distinct school codes, and at least one participant has a non-empty "team" entry.
     */
    private boolean hasMatchup() {
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getLastMatchup() != null && mWrapper.getEvent()
        .getLastMatchup()
        .getStats() != null) {
            Map<String, Object> stats = mWrapper.getEvent()
                    .getLastMatchup()
                    .getStats();
            List<Participant> participants = mWrapper.getEvent()
                    .getParticipants();
            if (hasUniqueParticipants(participants)) {
                for (Participant participant : participants) {
                    Map<String, Object> teamStats = getStatsForParticipant(participant, stats, "team");
                    if (teamStats != null && teamStats.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares the number of lower-cased school codes with the list size. For example, "ABC" and
     * "abc" collapse to one code, so the result is false.
     */
    private boolean hasUniqueParticipants(List<Participant> participants) {
        Set<String> participantCodes = new HashSet<String>();
        for (Participant participant : participants) {
            participantCodes.add(participant.getSchoolCode()
                    .toLowerCase());
        }
        return participantCodes.size() == participants.size();
    }

    private boolean hasPlays() {
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getPlays() != null && mWrapper.getEvent()
        .getPlays()
        .size() > 0) {
            return true;
        }
        return false;
    }

    private boolean hasTeamStats() {
        return hasStats("team");
    }

    private boolean hasPlayerStats() {
        return hasStats("player");
    }

    /**
     * True when any participant's entry under the given key ("team" or "player") is a non-empty
     * map.
     */
    private boolean hasStats(String statKeyName) {
        boolean found = false;
        if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent()
        .getStats() != null && mWrapper.getEvent()
        .getParticipants() != null) {
            Map<String, Object> stats = mWrapper.getEvent()
                    .getStats();
            List<Participant> participants = mWrapper.getEvent()
                    .getParticipants();
            for (Participant participant : participants) {
                Map<String, Object> teamStats = getStatsForParticipant(participant, stats, statKeyName);
                if (teamStats != null && teamStats.size() > 0) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Shows the tabs in activeTabs and decides which one is active. A status change re-activates
     * the primary tab. Otherwise the active tab is kept if it is still shown, and the primary tab
     * is activated if none is.
     */
    private void showDefaultTabsForEvent(List<TabTextView> activeTabs, TabTextView primaryTab) {

        if (mWrapper.getEvent() == null || activeTabs == null || activeTabs.size() == 0) {
            return;
        }
        // Compared by reference with the status stored on the previous call.
        boolean hasEventStatusChanged = mWrapper.getEvent()
        .getEventStatus() != mPreviousEventStatus;
        boolean hasVisibleActiveTab = false;

        Set<TabTextView> allValidTabs = mTabToContentMap.keySet();
        for (TabTextView tab : allValidTabs) {
            // Other tabs stay hidden from the hideAllTabs call in update().
            if (activeTabs != null && activeTabs.contains(tab)) {
                tab.setVisibility(View.VISIBLE);
                if (tab.isActive()) {
                    hasVisibleActiveTab = true;
                }
            }

            if (hasEventStatusChanged && tab.equals(primaryTab)) {
                activateTab(tab);
                hasVisibleActiveTab = true;
            }
        }

        // if we don't have any selected tabs, auto-activate the primary tab
        if (!hasVisibleActiveTab) {
            // When primaryTab is null, activateTab returns without changing anything.
            activateTab(primaryTab);
        }

        // Stored after activation so the next update compares against this status.
        mPreviousEventStatus = mWrapper.getEvent()
                .getEventStatus();

    }

    private boolean hasDetails() {
        return false;
    }

    private void updateBoxScore() {
        // The app state is null when the fragment is detached, and then the box score is not
        // refreshed.
        if (getAppState() != null) {
            this.mBoxScoreView.update(mWrapper, getAppState());
        }
    }

//endregion

    //region Update/parse model objects
    private void updateStatViews() {
        this.updatePlayerStats();
        this.updateTeamStats();
        this.updateMatchupStats();
    }

    private void updateStatDescriptors() {
        if (getAppState() != null && getAppState().getStatDescriptorList() != null && !getAppState()
        .getStatDescriptorList()
        .isEmpty() && (mStatMapItems == null || !mStatMapItems.isEmpty())) {
            // Converts the app state's descriptor list into the lookup map used by
            // StatisticsFactory.
            int listSize = getAppState().getStatDescriptorList()
            .size();
            mStatMapItems = StatisticsFactory.createDescriptorMap(getAppState().getStatDescriptorList()
            .toArray(new StatDescriptor[listSize]));
            return;
        }
    }
    //endregion

    private void updateDetails() {
        // Networks, participants and details of the game are passed on with the preview ad unit
        // id.
        List<Network> networks = mWrapper.getEvent()
                .getNetworks();
        List<Participant> participants = mWrapper.getEvent()
                .getParticipants();
        EventDetail details = mWrapper.getEvent()
                .getDetails();
        SLApplication app = (SLApplication) getActivity().getApplication();
        mDetailsView.update(app,
                networks,
                participants,
                details,
                AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_preview));
    }

    //region otto event subscribers
    @Subscribe
    public void onStatDescriptorsLoaded(StatDescriptorsLoadedEvent event) {
        // Descriptors that arrive after the game are applied by re-rendering, so stat sections
        // shown as errors can fill in.
        this.updateStatDescriptors();
        if (mWrapper != null) {
            this.update(mWrapper);
        }
    }

    @Subscribe
    public void onEventUpdated(EventUpdateEvent event) {

        if (isAdded()) {

            if (event != null) {
                // The descriptor map is built lazily on the first update if it is still missing.
                if (mStatMapItems == null) {
                    this.updateStatDescriptors();
                }

                // A failed update or one with no event calls update(null), which keeps any game
                // already shown.
                if (event.getEventUpdateFailed() || event.getEvent() == null) {
                    this.update(null);
                }
                else {
                    this.update(EventWrapperFactory.getEventWrapper(event.getEvent()));
                }

            }
            else {
                this.update(null);
            }

            setListShown(true);
        }
    }

    @Override
    protected int getListViewLayout() {
        return R.layout.view_quick_return_list_gameday_gamecenter;
    }

    @Subscribe
    public void onRefreshRequested(RefreshRequestEvent event) {
        if (isAdded()) {
            setListShownNoAnimation(false);
            resetList();
            setListAdapter(mMergeAdapter);
        }
    }

    @Subscribe
    public void onRefreshRequest(RefreshRequestEvent event) {
        if (isAdded()) {
            setRefreshing(false);
        }
    }

    /**
     * Uses the section title, or the app name when the section or its title is missing.
     */
    private void initActionBarTitle() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (isAdded() && mainActivity != null) {
            String title = null;
            if (mSection != null) {
                title = mSection.getTitle();
            }

            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            mainActivity.setActionBarTitle(title);
        }
    }

    private void clearCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            SLVolley.getRequestQueue()
                    .getCache()
                    .remove(url);
        }
    }
    //endregion

    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    @Override
    public void onFeedError(SLFeedLoaderError slFeedLoaderError) {

    }

    @Override
    public void onFeedResponse(Schedule schedule) {

    }

    @Override
    public Class<Schedule> getResponseType() {
        return null;
    }

    @Override
    public String[] getAdditionalTemplateKeyValues() {
        return new String[0];
    }

    @Override
    public void setQuickReturnView(View v) {
        // Adds a bottom margin from dimens. The view's layout params must be MarginLayoutParams
        // for the cast to succeed.
        super.setQuickReturnView(v);
        float marginBottom = getResources().getDimension(R.dimen.quick_return_margin_bottom);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, 0, (int) marginBottom);
        v.setLayoutParams(params);
    }

    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent event) {
        // reset wrapper so a previously shown event is not reused
        mWrapper = null;

        if (isAdded() && event != null) {
            if (mScoreboardView != null) {
                mScoreboardView.setLoading();
            }

            resetList();

            // The selected sport is stored in the app state before the scoreboard visibility check
            // reads it back.
            if (getAppState() != null) {
                getAppState().setCurrentSport(event.sport);
            }

            if (mSection != null) {
                setListShownNoAnimation(false);

                resetList();
                setListAdapter(mMergeAdapter);
                if (mScoreboardView != null) {
                    mScoreboardView.setLoading();
                }

            }

            if (mMergeAdapter != null) {
                mMergeAdapter.notifyDataSetChanged();
            }

            if (mBugScoreboardView != null) {
                mBugScoreboardView.setLoading();
            }

            if (mBugScoreboardView != null && getAppState() != null && getAppState().getCurrentSport() != null && !getAppState()
            .getCurrentSport()
            .hidesScoreBoard()) {
                mBugScoreboardView.setVisibility(View.VISIBLE);
            }
            else if (mBugScoreboardView != null) {
                mBugScoreboardView.setVisibility(View.GONE);
            }

            if (mTabToContentMap == null || mTabToContentMap.size() == 0) {
                return;
            }

            // Clicks the first tab in map order (the recap tab), which runs its listener:
            // analytics when enabled, then activateTab.
            Set<TabTextView> allValidTabs = mTabToContentMap.keySet();
            Iterator<TabTextView> iterator = allValidTabs.iterator();
            if (iterator.hasNext()) {
                // select first tab position
                TabTextView tab = iterator.next();
                tab.performClick();
            }
        }
    }

    /**
     * Null while detached. Callers check for that before using the state.
     */
    private SLAppState getAppState() {
        return isAdded() ? ((GamedayApplication) getActivity().getApplication()).getAppState() : null;
    }

    /**
     * Set true in onResume when the featured game is shown. Nothing in this class sets it back to
     * false.
     */
    public boolean isFeaturedEvent() {
        return isFeaturedEvent;
    }

}
