/*
 * Shows one sporting event's game-center screen: a header and a bug scoreboard, a box score and a
 * strip of tabs above one merged list. Each tab switches one section of that list on or off. Event
 * data arrives as bus events and goes through update(), which refreshes the scoreboards, picks
 * which tabs are visible and which one is active, and refills every section. Stat sections need
 * the descriptor map in mStatMapItems and show an error state while it is null. Preview and recap
 * articles may be replaced later by school-specific ones from a separate HTTP request. The
 * insertion order of mTabToContentMap defines the tab index that is saved across configuration
 * changes.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.news.ArticleType;
import com.elvaria.android.model.schedule.EventDetail;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.Network;
import com.elvaria.android.model.schedule.Participant;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterFragment extends QuickReturnListFragment implements
    SLFeedLoaderHandler<com.elvaria.android.model.news.Article> {

  /**
   * Feed key handed to ImageUtil.loadFeedImage to fill the error image of the view shown when the
   * event has no tab content.
   */
  public static final String DATA_ERROR_IMAGE_FEED = "schoolLogoLight";

  // Bundle args
  private final static String EXTRA_ACTIVATED_TAB_INDEX = "extra_activated_tab";
  /**
   * EXTRA_SECTION is written both into the fragment arguments by newInstance and into the saved
   * state, so either one can supply mSection.
   */
  private final static String EXTRA_SECTION = "extra_section";

  /**
   * Each tab is hidden at first and made visible only when the event has data for it;
   * mTabToContentMap links it to the list section it switches.
   */
  private TabTextView mPreviewArticleTab;
  private TabTextView mDetailsTab;
  private TabTextView mMatchupStatsTab;
  private TabTextView mPlaysTab;
  private TabTextView mTeamStatsTab;
  private TabTextView mPlayerStatsTab;
  private TabTextView mRecapArticleTab;

  private TeamStatsAdapter mTeamStatsAdapter;
  private PlayerStatsAdapter mPlayerStatsAdapter;
  private PlaysAdapter mPlayAdapter;
  /**
   * A second TeamStatsAdapter that holds the last matchup's team stats rather than the current
   * event's.
   */
  private TeamStatsAdapter mMatchupStatsAdapter;

  private ArticleDetailView mPreviewArticleView;
  private ArticleDetailView mRecapArticleView;
  private DetailsView mDetailsView;

  /**
   * Added to the merge adapter but never put in mTabToContentMap, so tab clicks do not switch it
   * on or off.
   */
  private PregameAdapter mPregameAdapter;

  // No Events
  private ViewGroup mNoTabsViewGroup;

  // Tabs (Merge List)
  private ViewGroup mTabs;
  private HorizontalScrollView mTabScrollView;

  /**
   * Both articles start as the ones attached to the event and may be replaced when a
   * school-specific article is fetched.
   */
  private Article mRecapArticle;
  private Article mPreviewArticle;
  private Section mSection;
  private HeaderEventScoreboardView mScoreboardView;
  private BugScoreboardView mBugScoreboardView;

  /**
   * True when the event is pre-game, scheduled or cancelled; it suppresses the team and player
   * stats tabs. A null wrapper passed to update() leaves it at its last value.
   */
  private boolean mShouldHideStats;
  /**
   * Descriptor map built from the app state's stat descriptor list; it stays null until
   * descriptors are loaded, and every stats section reports an error while it is null.
   */
  private Map<String,StatDescriptor> mStatMapItems;

  /**
   * Fetched from the application on the first onResume and then kept.
   */
  private SchoolColors mSchoolColors;

  // Box Score
  private ViewGroup mBoxScoreVenueContainer;
  private BoxScoreView mBoxScoreView;
  private InProgressLinearLayout mOnBaseView;

  // List
  private MergeAdapter mMergeAdapter;

  // Event
  private EventWrapper mWrapper;

  /**
   * Position of the active tab in mTabToContentMap's key order, not in the visual strip. With all
   * content present, Plays is 1 and Preview is 4.
   */
  private int mActivatedTabIndex = 0;
  /**
   * Status seen by the last showDefaultTabsForEvent call; a different status makes that method
   * re-activate the primary tab.
   */
  private EventStatus mPreviousEventStatus;
  /**
   * A LinkedHashMap, so iteration order is insertion order, which activateTab and showTabsForEvent
   * rely on to turn positions into tabs.
   */
  private Map<TabTextView,Object> mTabToContentMap;

  /**
   * The section is only stored in the arguments here; onActivityCreated reads it back when neither
   * retained state nor saved state supplied one.
   */
  public static GameCenterFragment newInstance(Section section) {
    GameCenterFragment frag = new GameCenterFragment();
    Bundle args = new Bundle();
    args.putParcelable(EXTRA_SECTION, section);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With a retained instance the fields survive a configuration change, which is why
    // onActivityCreated only reads the arguments when mSection is still null.
    setRetainInstance(true);
    setAnimateScoreboard(true);
    setScoreboardDownOffset(0.75f); // .75
    setScoreboardUpOffset(1.5f); // 1.5
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View layout = super.onCreateView(inflater, container, savedInstanceState);
    // The box-score container and the tab strip are inflated without a parent because
    // initMergeAdapter adds them as rows of the list; they must exist before onActivityCreated
    // calls it.
    mBoxScoreVenueContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_box_score_venue, null, false);
    mTabs = (ViewGroup) inflater.inflate(R.layout.view_gameday_live_tabs, null, false);

    // hideAllTabs and the tab map dereference these fields without further checks, so the tab
    // layout must contain every id.
    mPreviewArticleTab = (TabTextView) mTabs.findViewById(R.id.tab_preview_article);
    mDetailsTab = (TabTextView) mTabs.findViewById(R.id.tab_matchup_details);
    mMatchupStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_matchup_stats);
    mPlaysTab = (TabTextView) mTabs.findViewById(R.id.tab_plays);
    mTeamStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_team_stats);
    mPlayerStatsTab = (TabTextView) mTabs.findViewById(R.id.tab_player_stats);
    mRecapArticleTab = (TabTextView) mTabs.findViewById(R.id.tab_recap_article);
    mTabScrollView = (HorizontalScrollView) mTabs.findViewById(R.id.tab_scroll_view);

    // Error row shown instead of the tabs when an event has no content for any tab.
    mNoTabsViewGroup = (ViewGroup) inflater.inflate(R.layout.view_list_item_error, null, false);

    if (mNoTabsViewGroup != null) {
      // The banner inside the error layout is hidden; only the error image is loaded into it.
      mNoTabsViewGroup.findViewById(R.id.inc_admob_banner).setVisibility(View.GONE);
      // Load Error Image
      ImageUtil.loadFeedImage(((GamedayApplication) getContext().getApplicationContext()),
          getContext(), getResources(),
          (ImageView) mNoTabsViewGroup.findViewById(R.id.error_image), DATA_ERROR_IMAGE_FEED);
    }

    // The bug scoreboard comes from the base class and starts visible; update() and
    // onSportSelectedEvent hide it for sports that hide the scoreboard.
    mBugScoreboardView = getBugScoreboardView();
    mBugScoreboardView.setVisibility(View.VISIBLE);
    return layout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The list stays hidden until the first update() or onEventUpdated shows it.
    setListShown(false);
    getListView().setDrawSelectorOnTop(true);

    // get arguments from caller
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

    // initMergeAdapter must run before initTabs, because initTabToContentMap only maps tabs whose
    // content object already exists; in the reverse order the map would be empty and no tab would
    // get a click listener.
    initActionBarTitle();
    initMergeAdapter();
    initTabs();

    // Set up scoreboard
    mScoreboardView = new HeaderEventScoreboardView(getActivity());
    setQuickReturnView(mScoreboardView);
    setListShownNoAnimation(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration happens here and is undone in onPause, so bus events are only received while
    // the fragment is resumed.
    BusProvider.getInstance().register(this);
    NavigationBus.getInstance().register(this);
    resetList();

    if (mSchoolColors == null) {
      mSchoolColors = ((GamedayApplication) getActivity().getApplication()).getSchoolColorsList();
    }
  }

  @Override
  public void onPause() {
    BusProvider.getInstance().unregister(this);
    NavigationBus.getInstance().unregister(this);
    // Ads inside both article views are paused before the base class pauses.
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
    // Only the tab index and the section are saved; event data is rebuilt from the next update
    // event.
    outState.putInt(EXTRA_ACTIVATED_TAB_INDEX, mActivatedTabIndex);
    outState.putParcelable(EXTRA_SECTION, mSection);
  }

  @Override
  protected boolean showFooter() {
    return true;
  }

  /**
   * Create the MergeAdapter with all content.
   *
   * NOTE: this method should only be called once to define the content in the list. If the content
   * needs to change, instead set the adapter to active/inactive.
   */
  private void initMergeAdapter() {
    // When the fragment is not added, mMergeAdapter stays null and the later guards on it skip tab
    // activation.
    if (isAdded()) {
      mMergeAdapter = new MergeAdapter();

      // Box Score
      mBoxScoreView = (BoxScoreView) mBoxScoreVenueContainer.findViewById(R.id.box_score_view);
      mOnBaseView = (InProgressLinearLayout) mBoxScoreVenueContainer.findViewById(R.id.on_base_linear_layout);

      // Play-by-Play
      mPlayAdapter = new PlaysAdapter(getActivity());
      // Plays, player stats and team stats start in a loading state until the first update sets it
      // to false.
      mPlayAdapter.setIsLoading(true);

      // Preview Article
      mPreviewArticleView = new ArticleDetailView(getActivity());

      // Matchup Stats
      mMatchupStatsAdapter = new TeamStatsAdapter(getActivity());

      // Player Stats
      mPlayerStatsAdapter = new PlayerStatsAdapter(getActivity());
      mPlayerStatsAdapter.setIsLoading(true);

      // Team Stats
      mTeamStatsAdapter = new TeamStatsAdapter(getActivity());
      mTeamStatsAdapter.setIsLoading(true);

      // Recap Article
      mRecapArticleView = new ArticleDetailView(getActivity());

      // Pregame Details
      mPregameAdapter = new PregameAdapter(getActivity());

      // Details
      mDetailsView = new DetailsView(getActivity());

      // Add to merge adapter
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
      // setListAdapter is only called here once the adapter is complete; later code switches
      // pieces with setActive instead of rebuilding it.
      setListAdapter(mMergeAdapter);
    }
  }

  private void initTabs() {
    // Every tab starts hidden; showDefaultTabsForEvent makes the ones with content visible.
    hideAllTabs();

    // init map
    initTabToContentMap();
    // The map is empty when initMergeAdapter skipped creating content because the fragment was not
    // added.
    if (mTabToContentMap == null || mTabToContentMap.size() == 0) {
      return;
    }

    // Loop through and init tabs
    Set<TabTextView> allValidTabs = mTabToContentMap.keySet();
    // This loop only attaches click listeners; no tab is activated until an event arrives.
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

  /**
   * A click first sends an analytics event, but only when the send_analytics resource is true and
   * the current sport has a name, and then activates the tab. The label uses the event id, or an
   * empty string when no event is loaded yet.
   */
  private void initTab(final TabTextView tab) {
    if (tab != null) {
      tab.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Analytics!
          if (getResources().getBoolean(R.bool.send_analytics) && getAppState() != null
              && getAppState().getCurrentSport() != null
              && getAppState().getCurrentSport().getSportName() != null) {
            String label;
            if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getId() != null) {
              label = AnalyticsUtil.buildLabel(getAppState().getCurrentSport().getSportName(),
                                               getTabName(tab),
                                               mWrapper.getEvent().getId());
            } else {
              label = AnalyticsUtil
                  .buildLabel(getAppState().getCurrentSport().getSportName(), getTabName(tab), "");
            }
            AnalyticsUtil.sendAnalyticsEvent("Game Center", "Selected Tab", label);
          }
          activateTab(tab);
        }
      });
    }
  }

  /**
   * Maps a tab to the name used in analytics labels by comparing it against each tab field; an
   * unknown tab gives an empty string.
   */
  private String getTabName(TabTextView tab) {
    return tab.equals(mPreviewArticleTab) ? "Preview"
        : tab.equals(mMatchupStatsTab) ? "Last Game"
        : tab.equals(mPlaysTab) ? "Play By Play"
        : tab.equals(mTeamStatsTab) ? "Team Stats"
        : tab.equals(mPlayerStatsTab) ? "Player States"
        : tab.equals(mRecapArticleTab) ? "Recap"
        : tab.equals(mDetailsTab) ? "Details" : "";
  }

  /**
   * Initialize the map. This is useful in case the content items need to be updated.
   */
  private void initTabToContentMap() {
    // The map is reused and cleared, so each call rebuilds the mapping from the current fields.
    if (mTabToContentMap == null) {
      mTabToContentMap = new LinkedHashMap<TabTextView,Object>();
    } else {
      mTabToContentMap.clear();
    }

    // Insertion order here sets the tab indices: recap, plays, team stats, player stats, preview,
    // matchup stats, details. A tab whose tab view or content is null is left out and the later
    // tabs move up one position.
    if (mRecapArticleTab != null && mRecapArticleView != null)
      mTabToContentMap.put(mRecapArticleTab, mRecapArticleView);

    if (mPlaysTab != null && mPlayAdapter != null)
      mTabToContentMap.put(mPlaysTab, mPlayAdapter);

    if (mTeamStatsTab != null && mTeamStatsAdapter != null)
      mTabToContentMap.put(mTeamStatsTab, mTeamStatsAdapter);

    if (mPlayerStatsTab != null && mPlayerStatsAdapter != null)
      mTabToContentMap.put(mPlayerStatsTab, mPlayerStatsAdapter);

    if (mPreviewArticleTab != null && mPreviewArticleView != null)
      mTabToContentMap.put(mPreviewArticleTab, mPreviewArticleView);

    if (mMatchupStatsTab != null && mMatchupStatsAdapter != null)
      mTabToContentMap.put(mMatchupStatsTab, mMatchupStatsAdapter);

    if (mDetailsTab != null && mDetailsView != null)
      mTabToContentMap.put(mDetailsTab, mDetailsView);

  }

  /**
   * Activate the content associated w/ the given tab
   *
   * @param tabToActivate
   *     Tab to make active
   */
  private void activateTab(final TabTextView tabToActivate) {
    // Nothing happens without a tab, an adapter or a mapping.
    if (tabToActivate == null || mMergeAdapter == null || mTabToContentMap == null
        || mTabToContentMap.isEmpty()) {
      return;
    }

    // Loop through the tabs
    int index = 0;
    Set<TabTextView> allValidTabs = mTabToContentMap.keySet();

    for (TabTextView tab : allValidTabs) {
      boolean isTabToActivate = tabToActivate.equals(tab);

      // Only the matching tab's content stays active; every other section is deactivated. A tab
      // that is not in the map deactivates all sections and leaves mActivatedTabIndex unchanged.
      tab.setActive(isTabToActivate);

      Object content = mTabToContentMap.get(tab);
      activateTabContent(content, isTabToActivate);

      if (isTabToActivate) {
        mActivatedTabIndex = index;
      }
      index++;
    }

    // Scroll the tab into view
    tabToActivate.postDelayed(new Runnable() {

      @Override
      public void run() {
        if (mTabScrollView != null) {
          mTabScrollView.smoothScrollTo((int) tabToActivate.getX(), (int) tabToActivate.getY());
        }
      }
    }, 100);

    // Changing active pieces changes the row count, so the merge adapter must be notified for the
    // list to redraw.
    mMergeAdapter.notifyDataSetChanged();
  }

  /**
   * Content may be a View or a ListAdapter; anything else is ignored.
   */
  private void activateTabContent(Object content, boolean isActive) {
    if (mMergeAdapter != null) {
      if (content instanceof View) {
        mMergeAdapter.setActive((View) content, isActive);
      } else if (content instanceof ListAdapter) {
        mMergeAdapter.setActive((ListAdapter) content, isActive);
      }
    }
  }

  /**
   * Builds the player stats section from stats[schoolCode]["player"] for both teams and
   * interleaves the two teams' groupings into the adapter.
   */
  private void updatePlayerStats() {
    if (!isAdded() || mPlayerStatsAdapter == null) {
      return;
    }

    // Without an event or stat descriptors the section ends in an error state, not a loading
    // state.
    if (mWrapper == null || mWrapper.getEvent() == null || mStatMapItems == null) {
      mPlayerStatsAdapter.setIsError(true);
      mPlayerStatsAdapter.setIsLoading(false);
      return;
    }

    boolean isPregame = false;
    if(mWrapper != null && mWrapper.getEvent() != null) {
      isPregame = EventStatus.PRE_GAME.equals(mWrapper.getEvent().getEventStatus());
    }

    Map<String,Object> stats = mWrapper.getEvent().getStats();
    if (stats == null) {
      return;
    }

    // The expected shape is stats mapping a school code to a map whose "player" entry maps names
    // to lists of stat rows; these casts assume that shape.
    Map<String,List<Map<String,Object>>> awayPlayerStats = null;
    Map<String,List<Map<String,Object>>> homePlayerStats = null;
    Participant awaySchool = mWrapper.getAwayTeamParticipant();
    String awaySchoolCode =
        awaySchool != null ? awaySchool.getSchoolCode() : null;

    Participant homeSchool = mWrapper.getHomeTeamParticipant();
    String homeSchoolCode =
        homeSchool != null ? homeSchool.getSchoolCode() : null;

    // Away school stats
    if (awaySchoolCode != null && stats.containsKey(awaySchoolCode) && ((Map<String,Object>) stats
        .get(awaySchoolCode)).get("player") != null) {
      awayPlayerStats =
          (Map<String,List<Map<String,Object>>>) ((Map<String,Object>) stats.get(awaySchoolCode))
              .get("player");
    }

    // Home school stats
    if (homeSchoolCode != null && stats.containsKey(homeSchoolCode) && ((Map<String,Object>) stats
        .get(homeSchoolCode)).get("player") != null) {
      homePlayerStats =
          (Map<String,List<Map<String,Object>>>) ((Map<String,Object>) stats.get(homeSchoolCode))
              .get("player");
    }

    // convert stats
    List<StatGrouping> awayPlayerStatsGroupings = null;
    List<StatGrouping> homePlayerStatsGroupings = null;
    if (awayPlayerStats != null) {
      awayPlayerStatsGroupings =
          StatisticsFactory.createPlayerStatGroupingList(mStatMapItems, awayPlayerStats);
    }
    if (homePlayerStats != null) {
      homePlayerStatsGroupings =
          StatisticsFactory.createPlayerStatGroupingList(mStatMapItems, homePlayerStats);
    }

    // An empty logo URL is normalised to "" so addGrouping always receives a non-null string.
    String awayTeamLogo = mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK);
    String homeTeamLogo = mWrapper.getHomeTeamLogoUrl(getActivity(), IconType.DARK);
    if (TextUtils.isEmpty(awayTeamLogo)) {
      awayTeamLogo = "";
    }

    if (TextUtils.isEmpty(homeTeamLogo)) {
      homeTeamLogo = "";
    }

    // set the player stats
    mPlayerStatsAdapter.setNotifyOnChange(false);
    mPlayerStatsAdapter.clear();

    // A team without player stats contributes no groupings, and the other team's are still added.
    if (homePlayerStatsGroupings == null) {
      homePlayerStatsGroupings = new ArrayList<>();
    }
    if (awayPlayerStatsGroupings == null) {
      awayPlayerStatsGroupings = new ArrayList<>();
    }
    // The loop runs as many times as the longer list and takes one grouping from each team per
    // step, skipping a team once its list is exhausted.
    int largestListSize = 0;
    if (homePlayerStatsGroupings.size() > awayPlayerStatsGroupings.size()) {
      largestListSize = homePlayerStatsGroupings.size();
    } else {
      largestListSize = awayPlayerStatsGroupings.size();
    }

    // The app's own school, named by R.string.school_code, is listed first when it is home;
    // otherwise the away team comes first. Example: home has 3 groupings and away 2, home is the
    // app's school, so the order is home0, away0, home1, away1, home2.
    if (getString(R.string.school_code).equals(homeSchoolCode)) {
      for (int i = 0; i < largestListSize; i++) {
        if (i < homePlayerStatsGroupings.size()) {
          // Titles are changed in place by prefixing the school alias, so alias "ABC" and title
          // "Passing" give "ABC Passing". A team's alias is only read when it has groupings, which
          // requires its participant to exist.
          homePlayerStatsGroupings.get(i).title =
              homeSchool.getSchoolAlias() + " " + homePlayerStatsGroupings.get(i).title;
          mPlayerStatsAdapter.addGrouping(homePlayerStatsGroupings.get(i), homeTeamLogo);
        }
        if (i < awayPlayerStatsGroupings.size()) {
          awayPlayerStatsGroupings.get(i).title =
              awaySchool.getSchoolAlias() + " " + awayPlayerStatsGroupings.get(i).title;
          mPlayerStatsAdapter.addGrouping(awayPlayerStatsGroupings.get(i), awayTeamLogo);
        }
      }
    } else {
      for (int i = 0; i < largestListSize; i++) {
        if (i < awayPlayerStatsGroupings.size()) {
          awayPlayerStatsGroupings.get(i).title =
              awaySchool.getSchoolAlias() + " " + awayPlayerStatsGroupings.get(i).title;
          mPlayerStatsAdapter.addGrouping(awayPlayerStatsGroupings.get(i), awayTeamLogo);
        }
        if (i < homePlayerStatsGroupings.size()) {
          homePlayerStatsGroupings.get(i).title =
              homeSchool.getSchoolAlias() + " " + homePlayerStatsGroupings.get(i).title;
          mPlayerStatsAdapter.addGrouping(homePlayerStatsGroupings.get(i), homeTeamLogo);
        }
      }
    }
    int awayPlayerStatsCount = awayPlayerStatsGroupings.size();
    int homePlayerStatsCount = homePlayerStatsGroupings.size();
    int totalStats = awayPlayerStatsCount + homePlayerStatsCount;

    mPlayerStatsAdapter.setIsPregame(isPregame);
    // The error state is shown only when neither team produced a grouping.
    if (totalStats <= 0) {
      mPlayerStatsAdapter.setIsError(true);
    } else {
      mPlayerStatsAdapter.setIsError(false);
    }

    mPlayerStatsAdapter.setIsLoading(false);
  }

  private void reversePlays() {
    if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getPlays() != null
        && mWrapper.getEvent().getPlays().size() > 0) {

    }
  }


  /**
   * Fills the play-by-play section from the event's plays, or shows its error state and hides the
   * Plays tab when there are none.
   */
  private void updatePlays() {
    boolean hasPlays = (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getPlays() != null
                        && mWrapper.getEvent().getPlays().size() > 0);
    if (hasPlays) {
      reversePlays();
      // Show data in adapter
      mPlayAdapter.setIsPregame(false);

      mPlayAdapter.setHomeTeamImageUrl(mWrapper.getHomeTeamLogoUrl(getContext(), IconType.DARK));
      mPlayAdapter.setAwayTeamImageUrl(mWrapper.getAwayTeamLogoUrl(getContext(), IconType.DARK));
      // The home participant is dereferenced directly here, so an event with plays is expected to
      // have a home participant.
      mPlayAdapter.setHomeTeam(mWrapper.getHomeTeamParticipant().getSchoolCode());
      mPlayAdapter.setTeamNameAbreviations(mWrapper.getHomeTeamAbbreviation(getContext()),
          mWrapper.getAwayTeamAbbreviation(getContext()));

      mPlayAdapter.clear();
      // Basketball events always show the time on each play.
      mPlayAdapter.setAlwaysShowTime(mWrapper instanceof BasketballEventWrapper);
      mPlayAdapter.setPlays(
          mWrapper != null && mWrapper.getEvent() != null ? mWrapper.getEvent().getPlays() : null);
      mPlayAdapter.setIsError(false);
    } else {
      // Show error message
      mPlayAdapter.setIsPregame(false);
      mPlayAdapter.clear();
      mPlayAdapter.setIsError(true);
      // The tab is hidden directly here, in addition to showTabsForEvent leaving it out because
      // hasPlays is false.
      mPlaysTab.setVisibility(View.GONE);
    }

    mPlayAdapter.setIsLoading(false);
  }

  /**
   * The event's own recap is stored first, so it is the one displayed if the school-specific
   * lookup fails or finds nothing.
   */
  private void updateRecapArticle() {
    mRecapArticle = mWrapper.getArticleByType(ArticleType.RECAP);
    checkForSchoolSpecificArticle(ArticleType.RECAP);

  }

  private void updatePreviewArticle() {
    mPreviewArticle = mWrapper.getArticleByType(ArticleType.PREVIEW);
    checkForSchoolSpecificArticle(ArticleType.PREVIEW);
  }

  /**
   * Call feed to get text of preview or recap article.
   * If it doesn't exist, use the generic preview/recap we got from the event object
   */
  private void checkForSchoolSpecificArticle(final ArticleType articleType) {
    // The resource holds the app-config section id whose feed lists school-specific articles; if
    // no feed is configured for it, the event's article is displayed right away.
    String sectionId = getString(R.string.section_id_gameday_school_specific_articles);

    if (this.getAppState() != null && this.getAppState().getAppConfigManager() != null
        && this.getAppState().getAppConfigManager().getFeedBySectionId(sectionId) != null) {

      // Get feed and template values
      Feed articlesFeed = getAppState().getAppConfigManager().getFeedBySectionId(sectionId);
      String urlWithoutEventId = ((GamedayApplication) getActivity().getApplication())
          .getPopulatedTempletizedUrl(articlesFeed.getUrl());

      // The feed URL's "eventIds=" is filled with this event's id. Example: "...?eventIds=&x=1"
      // with id 42 becomes "...?eventIds=42&x=1". String.replace changes every occurrence.
      String replaceThis = "eventIds=";
      String withThat = replaceThis + mWrapper.getEvent().getId();
      String populatedUrl = urlWithoutEventId.replace(replaceThis, withThat);

      // The article is only replaced when the response contains a matching one; either way the
      // current article is displayed afterwards.
      Request<String> request = new StringRequest(Request.Method.GET, populatedUrl, new Response.Listener<String>() {

        @Override
        public void onResponse(String json) {
          if (articleType == ArticleType.RECAP) {
            Article article = getSchoolSpecificArticleFromJson(json, ArticleType.RECAP);
            if (article != null) {
              mRecapArticle = article;
            }
            displayRecapArticle();
          } else {
            Article article = getSchoolSpecificArticleFromJson(json, ArticleType.PREVIEW);
            if (article != null) {
              mPreviewArticle = article;
            }
            displayPreviewArticle();
          }
        }

      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
          // In case of failure display article from the event object
          if (articleType == ArticleType.RECAP) {
            displayRecapArticle();
          } else {
            displayPreviewArticle();
          }
        }
      });

      // The request is handed to SLVolley; the article view is only updated when one of the two
      // listeners runs.
      SLVolley.initRequest(request);

    } else {
      // In case of failure display article from the event object
      if (articleType == ArticleType.PREVIEW) {
        displayPreviewArticle();
      } else if (articleType == ArticleType.RECAP) {
        displayRecapArticle();
      }
    }
  }

  private void displayRecapArticle() {
    // A reply that comes after the fragment has left its activity is not shown.
    if (!isAdded()) {
      return;
    }
    // Only &lt; and &gt; are unescaped; other entities are left as they are. For example,
    // "&lt;p&gt;" becomes "<p>". This rewrites the stored text in place.
    if (mRecapArticle != null && mRecapArticle.getFullText() != null && !mRecapArticle.getFullText().isEmpty()) {
      mRecapArticle.setFullText(mRecapArticle.getFullText().replace("&lt;", "<").replace("&gt;", ">"));
    }
    // The ad unit id for the article view comes from the recap section's resource id.
    mRecapArticleView.update(mRecapArticle, AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_recap));
  }

  /**
   * Same guard and unescaping as displayRecapArticle, but with the preview article, view and ad
   * section.
   */
  private void displayPreviewArticle() {
    if (!isAdded()) {
      return;
    }
    if (mPreviewArticle != null && mPreviewArticle.getFullText() != null && !mPreviewArticle.getFullText().isEmpty()) {
      mPreviewArticle.setFullText(mPreviewArticle.getFullText().replace("&lt;", "<").replace("&gt;", ">"));
    }
    mPreviewArticleView.update(mPreviewArticle, AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_preview));
  }

  /**
   * Returns the first entry in "articles" whose tags match the requested type, or null. A missing
   * "articles" key or a non-object entry throws JSONException, which is caught and also gives
   * null.
   */
  private Article getSchoolSpecificArticleFromJson(String jsonString, ArticleType articleType) {
    Article article = null;
    try {
      JSONObject jsonObject = new JSONObject(jsonString);
      JSONArray articlesArray = jsonObject.getJSONArray("articles");
      if (articlesArray != null) {
        for (int i = 0; i < articlesArray.length(); i++) {
          JSONObject jsonArticle = articlesArray.getJSONObject(i);
          if (jsonArticle != null) {
            if (articleIsPreviewOrRecap(jsonArticle, articleType)) {
              return parseJsonSchoolSpecificArticle(jsonArticle);
            }
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return article;
  }

  /**
   * Tags are objects with an "articleType" value; "systag_recap" matches RECAP and
   * "systag_preview" matches PREVIEW. optString yields "" for a missing value, which never
   * matches. A missing "tags" array throws, and the caller's catch then ends the whole search with
   * null even if a later article would match.
   */
  private boolean articleIsPreviewOrRecap(JSONObject jsonObject, ArticleType articleType) throws JSONException {
    boolean found = false;
    JSONArray tagsArray = jsonObject.getJSONArray("tags");
    if (tagsArray != null) {
      for (int i = 0; i < tagsArray.length(); i++) {
        JSONObject thisJson = tagsArray.getJSONObject(i);
        if (thisJson != null) {
          String thisTag = thisJson.optString("articleType");
          if (thisTag.equals("systag_recap") && articleType.equals(ArticleType.RECAP)) {
            return true;
          } else if (thisTag.equals("systag_preview") && articleType.equals(ArticleType.PREVIEW)) {
            return true;
          }
        }
      }
    }

    return found;
  }

  /**
   * "byline" is required; without it getJSONArray throws and the caller returns null. Every other
   * field is read with optString, so a missing field becomes an empty string.
   */
  private Article parseJsonSchoolSpecificArticle(JSONObject jsonObject) throws JSONException {
    Article article = new Article();
    List<String> byline = new ArrayList<>();
    JSONArray byLineArray = jsonObject.getJSONArray("byline");
    if (byLineArray != null) {
      for (int i = 0; i < byLineArray.length(); i++) {
        byline.add(byLineArray.optString(i));
      }
    }

    article.setUid(jsonObject.optString("uid"));
    article.setCreationDate(jsonObject.optString("creationDate"));
    article.setLastEditDate(jsonObject.optString("lastEditDate"));
    article.setFullText(jsonObject.optString("fullText"));
    article.setHeadline(jsonObject.optString("headline"));
    article.setByline(byline);

    return article;
  }

  /**
   * Passes the event's networks, participants and details to the details view, using the preview
   * section's ad unit.
   */
  private void updateDetails() {
    List<Network> networks = mWrapper.getEvent().getNetworks();
    EventDetail details = mWrapper.getEvent().getDetails();
    List<Participant> participants = mWrapper.getEvent().getParticipants();
    SLApplication app = (SLApplication) getActivity().getApplication();

    mDetailsView.update(app,
        networks,
        participants,
        details,
        AdUtil.getAdUnitId(getActivity(), R.string.section_id_gameday_live_preview));
  }

  /**
   * Fills the matchup section from the last matchup's stats and adds a date and venue line. The
   * participants come from the current event, so columns follow today's home and away sides.
   */
  private void updateMatchupStats() {

    // ** Build up data from wrapper  ** //

    Map<String,Object> stats = null;
    if (mWrapper != null && mWrapper.getEvent() != null
        && mWrapper.getEvent().getLastMatchup() != null) {
      stats = mWrapper.getEvent().getLastMatchup().getStats();
    }

    Participant awayParticipant = null;
    Participant homeParticipant = null;

    String matchupDateAndVenue = null;
    if (mWrapper != null && mWrapper.getEvent() != null
        && mWrapper.getEvent().getLastMatchup() != null) {
      EventWrapper lastMatchupWrapper =
          EventWrapperFactory.getEventWrapper(mWrapper.getEvent().getLastMatchup());
      EventWrapper currentMatchupWrapper =
          EventWrapperFactory.getEventWrapper(mWrapper.getEvent());

      // The line is date, then city, then state, joined by spaces with a comma after the city.
      // Example: date D, city C, state S give "D C, S"; without a city "D S"; without a date the
      // leading space is trimmed, giving "C, S".
      StringBuilder builder = new StringBuilder();
      try {
        String dateTime = SLUIDateUtil.formatDateTimeToLocal(
            lastMatchupWrapper.getEvent().getEventDate(), "EEE, MMM d, yyyy");
        if (!TextUtils.isEmpty(dateTime)) {
          builder.append(dateTime);
        }
      } catch (Throwable e) {
      }

      String city = null;
      String state = null;
      if (lastMatchupWrapper.getEvent().getVenue() != null) {
        city = lastMatchupWrapper.getEvent().getVenue().getCity();
        state = lastMatchupWrapper.getEvent().getVenue().getState();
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
      matchupDateAndVenue = builder.toString().trim();
      awayParticipant = currentMatchupWrapper.getAwayTeamParticipant();
      homeParticipant = currentMatchupWrapper.getHomeTeamParticipant();
    }

    // Matchup stats are never treated as pregame.
    updateStatistics(stats, awayParticipant, homeParticipant, "team", mMatchupStatsAdapter,
        false);

    // For football events ("m-footbl", compared ignoring case) a "Final Score" row is added from
    // the last matchup's scores.
    if (mWrapper != null && mWrapper.getEvent() != null &&
        mWrapper.getEvent().getLastMatchup() != null &&
        mWrapper.getEvent().getSportCode() != null &&
        mWrapper.getEvent().getSportCode().equalsIgnoreCase("m-footbl")) {
      TeamStat teamScores = new TeamStat();
      teamScores.title = "Final Score";

      List<Participant> currentEventParticipants = mWrapper.getEvent().getParticipants();
      List<Participant> lastEventParticipants = mWrapper.getEvent().getLastMatchup().getParticipants();
      // The first current participant whose school code also appears in the last matchup decides
      // the mapping. If it was on the same side then, scores go straight across; otherwise they
      // are swapped. Example: school X scored 21 at home last time and is away today, so the away
      // column gets 21. If no school matches, both score fields stay unset.
      for(Participant currentParticipant : currentEventParticipants){
        boolean found = false;
        for(Participant lastParticipant : lastEventParticipants){
          if (currentParticipant.getSchoolCode().equalsIgnoreCase(lastParticipant.getSchoolCode())){
            if(currentParticipant.getHomeOrAway().equalsIgnoreCase(lastParticipant.getHomeOrAway())){
              teamScores.awayTeamStat = mWrapper.getEvent().getLastMatchup().getDetails().getScoreAway();
              teamScores.homeTeamStat = mWrapper.getEvent().getLastMatchup().getDetails().getScoreHome();
            } else {
              teamScores.awayTeamStat = mWrapper.getEvent().getLastMatchup().getDetails().getScoreHome();
              teamScores.homeTeamStat = mWrapper.getEvent().getLastMatchup().getDetails().getScoreAway();
            }
            found = true;
            break;
          }
        }
        if(found){
          break;
        }
      }

      // These fields place the row in the "Overall" group at priority 0.
      teamScores.category = "none";
      teamScores.priority = "0";
      teamScores.parentPriority = "0";
      teamScores.parentLabel = "Overall";

      // Inserted at the top after updateStatistics has set the list and before groupStats runs, so
      // it is grouped with the other rows.
      mMatchupStatsAdapter.insert(teamScores, 0);
    }

    if (!TextUtils.isEmpty(matchupDateAndVenue)) {
      mMatchupStatsAdapter.setDateAndVenue(matchupDateAndVenue);
    }

    if (mWrapper.getEvent() != null && mWrapper.getEvent().getSportCode() != null
        && !mWrapper.getEvent().getSportCode().isEmpty()) {
      mMatchupStatsAdapter.setSportCode(mWrapper.getEvent().getSportCode());
    }

    // Grouping runs after every row, including the inserted score row, is in place.
    mMatchupStatsAdapter.groupStats();
    mMatchupStatsAdapter.setTeamIcons(mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK),
        mWrapper.getHomeTeamLogoUrl(getActivity(), IconType.DARK));
    mMatchupStatsAdapter.setSchoolColors(mSchoolColors);
    mMatchupStatsAdapter.notifyDataSetChanged();
  }

  /**
   * Fills the team stats section from stats[schoolCode]["team"] of the current event, using the
   * wrapper's pregame state.
   */
  private void updateTeamStats() {

    // ** Build up data from wrapper ** //
    Map<String,Object> stats = null;
    if (mWrapper != null && mWrapper.getEvent() != null) {
      stats = mWrapper.getEvent().getStats();
    }

    Participant awayParticipant = null;
    Participant homeParticipant = null;
    boolean isPregame = false;
    if (mWrapper != null) {
      awayParticipant = mWrapper.getAwayTeamParticipant();
      homeParticipant = mWrapper.getHomeTeamParticipant();
      isPregame = mWrapper.getIsPregameState();
    }

    // School codes are set on both team adapters only when both participants exist and have a
    // non-empty alias.
    if (awayParticipant != null && homeParticipant != null
        && !TextUtils.isEmpty(awayParticipant.getSchoolAlias()) && !TextUtils
        .isEmpty(homeParticipant.getSchoolAlias())) {
      mTeamStatsAdapter.setSchoolCodes(awayParticipant.getSchoolCode(),
          homeParticipant.getSchoolCode());
      mMatchupStatsAdapter.setSchoolCodes(awayParticipant.getSchoolCode(),
          homeParticipant.getSchoolCode());
    }

    updateStatistics(stats, awayParticipant, homeParticipant, "team", mTeamStatsAdapter,
        isPregame);

    if (mWrapper.getEvent() != null && mWrapper.getEvent().getSportCode() != null
        && !mWrapper.getEvent().getSportCode().isEmpty()) {
      mTeamStatsAdapter.setSportCode(mWrapper.getEvent().getSportCode());
    }

    mTeamStatsAdapter.groupStats();
    mTeamStatsAdapter.setTeamIcons(mWrapper.getAwayTeamLogoUrl(getActivity(), IconType.DARK),
        mWrapper.getHomeTeamLogoUrl(getActivity(), IconType.DARK));
    mTeamStatsAdapter.setSchoolColors(mSchoolColors);
    mTeamStatsAdapter.notifyDataSetChanged();
  }

  /**
   * Update one of the statistics adapters
   *
   * @param stats
   *     Map containing the raw stats
   * @param awayParticipant
   *     Away participant
   * @param homeParticipant
   *     Home participant
   * @param statisticsKeyName
   *     A "key" related to the type of stats
   * @param adapter
   *     Adapter to update
   * @param isPregame
   *     Whether the event has not started yet
   */
  private void updateStatistics(Map<String,Object> stats, Participant awayParticipant,
      Participant homeParticipant, String statisticsKeyName, TeamStatsAdapter adapter,
      boolean isPregame) {

    if (!isAdded() || adapter == null) {
      return;
    }

    if (mStatMapItems == null || stats == null) {
      adapter.setIsError(true);
      adapter.setIsLoading(false);
      return;
    }

    Map<String,Object> awayTeamStats =
        getStatsForParticipant(awayParticipant, stats, statisticsKeyName);
    Map<String,Object> homeTeamStats =
        getStatsForParticipant(homeParticipant, stats, statisticsKeyName);

    List<TeamStat> teamStats =
        StatisticsFactory.createTeamStatList(mStatMapItems, awayTeamStats, homeTeamStats);

    adapter.setIsPregame(isPregame);
    adapter.setIsError((teamStats == null || teamStats.size() <= 0));
    adapter.setTeamStats(teamStats);
    adapter.setIsLoading(false);
    adapter.notifyDataSetChanged();
  }

  /**
   * Returns stats[schoolCode][statisticsKeyName] as a map, or null when the participant, its code,
   * the stats or either level is missing. Example: code "abc" and key "team" read
   * stats.get("abc").get("team").
   */
  private Map<String,Object> getStatsForParticipant(Participant participant,
      Map<String,Object> stats, String statisticsKeyName) {

    return participant != null && !TextUtils.isEmpty(participant.getSchoolCode()) && stats != null
            && stats.get(participant.getSchoolCode()) != null && ((Map<String,Object>) stats
            .get(participant.getSchoolCode())).get(statisticsKeyName) != null ? (Map<String,Object>) (
            (Map<String,Object>) stats.get(participant.getSchoolCode())).get(statisticsKeyName)
        : null;
  }

  /**
   * Update content with the latest data
   *
   * @param wrapper
   *     Event wrapper (can be null)
   */
  private void update(EventWrapper wrapper) {
    if (wrapper != null) {
      mWrapper = wrapper;
      mShouldHideStats = EventStatus.PRE_GAME.equals(mWrapper.getEvent().getEventStatus())
          || EventStatus.SCHEDULED.equals(mWrapper.getEvent().getEventStatus())
          || EventStatus.CANCELLED.equals(mWrapper.getEvent().getEventStatus());
    }

    if (isAdded()) {
      if (mScoreboardView != null) {
        mScoreboardView.update(mWrapper);
        mScoreboardView.updateAd(((GamedayApplication) getActivity().getApplication()));
      }

      if (mBugScoreboardView != null) {
        // Sports that hide the scoreboard get a hidden bug scoreboard; getAppState is non-null
        // here because the fragment is added.
        if (getAppState().getCurrentSport() != null && !getAppState().getCurrentSport()
            .hidesScoreBoard()) {
          mBugScoreboardView.update(mWrapper);
        } else {
          mBugScoreboardView.setVisibility(View.GONE);
        }
      }

      if (mWrapper == null) {
        // This replaces the list adapter; the check further down puts mMergeAdapter back once an
        // event arrives.
        setListAdapter(new GamedayLiveNoEventAdapter());
      } else {
        hideAllTabs();
        // With no content for any tab, only the error row stays active and every tab stays hidden.
        if (!hasAtleastOneTabActive()) {
          mMergeAdapter.setActive(mNoTabsViewGroup, true);
          mMergeAdapter.setActive(mRecapArticleView, false);
          mMergeAdapter.setActive(mPlayAdapter, false);
          mMergeAdapter.setActive(mTeamStatsAdapter, false);
          mMergeAdapter.setActive(mPlayerStatsAdapter, false);
          mMergeAdapter.setActive(mPreviewArticleView, false);
          mMergeAdapter.setActive(mMatchupStatsAdapter, false);
          mMergeAdapter.setActive(mDetailsView, false);
        } else {
          // Tabs are chosen and activated from the has-checks on mWrapper before the sections are
          // refilled.
          mMergeAdapter.setActive(mNoTabsViewGroup, false);
          showTabsForEvent();
          updateRecapArticle();
          updatePlays();
          updateTeamStats();
          updatePlayerStats();
          updateMatchupStats();
          updatePreviewArticle();
          updateDetails();
        }
        // Restores the merge adapter if the no-event adapter or a refresh replaced it.
        if (getListAdapter() != mMergeAdapter) {
          setListAdapter(mMergeAdapter);
        }
        // The box score and on-base view are updated whether or not any tab has content.
        updateBoxScore();
        mOnBaseView.update(mWrapper);
      }

      setListShown(true);
    }
  }

  /**
   * The primary tab is the mapped tab at mActivatedTabIndex; if it has no content, the first tab
   * with content in the order recap, plays, team stats, player stats, preview, matchup, details is
   * used. Example: saved index 1 (Plays) and only preview and matchup content make Preview
   * primary.
   */
  private void showTabsForEvent() {
    if (mWrapper != null) {
      List<TabTextView> activeTabs = new ArrayList<TabTextView>();

      TabTextView primaryTab = null;

      Set<TabTextView> tabs = mTabToContentMap.keySet();

      int index = 0;
      // An index past the end of the map leaves primaryTab null, and it is then replaced by the
      // first tab with content.
      for (TabTextView tab : tabs) {
        if (index == mActivatedTabIndex) {
          primaryTab = tab;
          break;
        }
        index++;
      }

      if (hasRecapArticle()) {
        activeTabs.add(mRecapArticleTab);
      }

      if (hasPlays()) {
        activeTabs.add(mPlaysTab);
      }

      if (hasTeamStats()) {
        activeTabs.add(mTeamStatsTab);
      }

      if (hasPlayerStats()) {
        activeTabs.add(mPlayerStatsTab);
      }

      if (hasPreviewArticle()) {
        activeTabs.add(mPreviewArticleTab);
      }

      if (hasMatchup()) {
        activeTabs.add(mMatchupStatsTab);
      }

      if (hasDetails()) {
        activeTabs.add(mDetailsTab);
      }

      // When activeTabs is non-empty, this guarantees primaryTab is one of them.
      if (activeTabs.size() > 0 && !activeTabs.contains(primaryTab)) {
        primaryTab = activeTabs.get(0);
      }

      showDefaultTabsForEvent(activeTabs, primaryTab);
    }
  }

  private boolean hasAtleastOneTabActive() {
    return hasRecapArticle() || hasPlays() || hasTeamStats() || hasPlayerStats()
        || hasPreviewArticle() || hasMatchup() || hasDetails();
  }

  private boolean hasPreviewArticle() {
    return hasArticleType(ArticleType.PREVIEW);
  }

  private boolean hasRecapArticle() {
    return hasArticleType(ArticleType.RECAP);
  }

  /**
   * True when any of the event's articles has the given type; a missing wrapper, event or list
   * gives false.
   */
  private boolean hasArticleType(ArticleType articleType) {
    boolean hasArticles = (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getArticles() != null);
    if (hasArticles && articleType != null) {
      for (Article article : mWrapper.getEvent().getArticles()) {
        if (articleType.equals(article.getArticleType())) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * True when the last matchup has stats, today's participants have distinct school codes, and at
   * least one of them has a non-empty team map in those stats.
   */
  private boolean hasMatchup() {
    if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getLastMatchup() != null && mWrapper.getEvent().getLastMatchup()
        .getStats() != null) {
      Map<String,Object> stats = mWrapper.getEvent().getLastMatchup().getStats();
      List<Participant> participants = mWrapper.getEvent().getParticipants();

      if (!hasUniqueParticipants(participants)) {
        return false;
      }

      for (Participant participant : participants) {
        Map<String,Object> teamStats = getStatsForParticipant(participant, stats, "team");
        if (teamStats != null && teamStats.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasDetails() {
    return false;
  }

  /**
   * Codes are compared lowercased, so "ABC" and "abc" count as one school and the method returns
   * false.
   */
  private boolean hasUniqueParticipants(List<Participant> participants) {
    Set<String> participantCodes = new HashSet<String>();
    for (Participant participant : participants) {
      participantCodes.add(participant.getSchoolCode().toLowerCase());
    }

    return participantCodes.size() == participants.size();
  }

  private boolean hasPlays() {
    return mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getPlays() != null
           && mWrapper.getEvent().getPlays().size() > 0;
  }

  /**
   * Stats tabs are suppressed while mShouldHideStats is set, whatever data exists.
   */
  private boolean hasTeamStats() {
    return mShouldHideStats ? false : hasStats("team");
  }

  private boolean hasPlayerStats() {
    return mShouldHideStats ? false : hasStats("player");
  }

  /**
   * True as soon as any participant has a non-empty map under the given key.
   */
  private boolean hasStats(String statKeyName) {
    boolean found = false;
    if (mWrapper != null && mWrapper.getEvent() != null && mWrapper.getEvent().getStats() != null && mWrapper.getEvent().getParticipants() != null) {
      Map<String,Object> stats = mWrapper.getEvent().getStats();
      List<Participant> participants = mWrapper.getEvent().getParticipants();
      for (Participant participant : participants) {
        // get team stats
        Map<String,Object> teamStats = getStatsForParticipant(participant, stats, statKeyName);
        if (teamStats != null && teamStats.size() > 0) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  /**
   * Makes the tabs with content visible, then activates the primary tab if the event status
   * changed since the last call, including the first call when no status is stored. Otherwise a
   * visible tab that is already active is kept; if none is, the primary tab is activated.
   */
  private void showDefaultTabsForEvent(List<TabTextView> activeTabs, TabTextView primaryTab) {
    if (mWrapper.getEvent() == null || activeTabs == null || activeTabs.size() <= 0) {
      return;
    }

    // Statuses are compared by reference.
    boolean hasEventStatusChanged = (mWrapper.getEvent().getEventStatus() != mPreviousEventStatus);

    boolean hasVisibleActiveTab = false;
    Set<TabTextView> allValidTabs = mTabToContentMap.keySet();

    for (TabTextView tab : allValidTabs) {
      if (activeTabs != null && activeTabs.contains(tab)) {
        tab.setVisibility(View.VISIBLE);
        if (tab.isActive()) {
          hasVisibleActiveTab = true;
        }
      }
      if (hasEventStatusChanged) {
        if (tab.equals(primaryTab)) {
          activateTab(tab);
          hasVisibleActiveTab = true;
        }
      }
    }

    if (!hasVisibleActiveTab) {
      activateTab(primaryTab);
    }

    // Storing the status means a later update with the same status keeps the tab the user chose.
    mPreviousEventStatus = mWrapper.getEvent().getEventStatus();
  }

  /**
   * The box score needs the app state, which is null when the fragment is not added.
   */
  private void updateBoxScore() {
    if (getAppState() != null) {
      mBoxScoreView.update(mWrapper, getAppState());
    }
  }

  private void updateStatViews() {
    updatePlayerStats();
    updateTeamStats();
    updateMatchupStats();
  }

  /**
   * Builds mStatMapItems from the app state's descriptor list; nothing changes when the list is
   * missing or empty.
   */
  private void updateStatDescriptors() {
    // Get StatDescriptors from the appState, convert them into a map data structure
    if (getAppState() == null || getAppState().getStatDescriptorList() == null
        || getAppState().getStatDescriptorList().isEmpty()) {
      return;
    }

    if(mStatMapItems != null && mStatMapItems.isEmpty()){
      return;
    }

    int listSize = getAppState().getStatDescriptorList().size();
    mStatMapItems = StatisticsFactory.createDescriptorMap(getAppState().getStatDescriptorList().toArray(new StatDescriptor[listSize]));
  }

  /**
   * After descriptors arrive the current event is rendered again so the stats sections can fill.
   */
  @Subscribe
  public void onStatDescriptorsLoaded(StatDescriptorsLoadedEvent event) {
    updateStatDescriptors();

    if (mWrapper != null) {
      update(mWrapper);
    }
  }

  /**
   * A failed update or a missing event calls update(null), which keeps showing the previous event
   * when there is one.
   */
  @Subscribe
  public void onEventUpdated(EventUpdateEvent event) {
    if (!isAdded()) {
      return;
    }

    if (event != null) {
      // Descriptors are built on demand if they loaded before this fragment subscribed.
      if (mStatMapItems == null) {
        updateStatDescriptors();
      }

      if (!event.getEventUpdateFailed() && event.getEvent() != null) {
        update(EventWrapperFactory.getEventWrapper(event.getEvent()));
      } else {
        update(null);
      }
    } else {
      update(null);
    }

    setListShown(true);
  }

  @Override
  protected int getListViewLayout() {
    return R.layout.view_quick_return_list_gameday_gamecenter;
  }

  /**
   * Hides the list and reattaches the merge adapter; the list is shown again by the next update.
   * Otto delivers a RefreshRequestEvent to both subscriber methods for that type.
   */
  @Subscribe
  public void onRefreshRequested(RefreshRequestEvent event) {
    if (isAdded()) {
      setListShownNoAnimation(false);
      resetList();
      setListAdapter(mMergeAdapter);
    }
  }

  /**
   * Uses the section title, or the app name when it is empty; the activity must be a MainActivity.
   */
  private void initActionBarTitle() {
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

  /**
   * Drops the cached response for the URL from the Volley request queue's cache; an empty URL is
   * ignored.
   */
  private void clearCache(String url) {
    if (!TextUtils.isEmpty(url)) {
      SLVolley.getRequestQueue().getCache().remove(url);
    }
  }

  /***
   * Modify the margin of the quick return view so the tabs align nicely with the header in the
   * scoreboard
   * @param v
   *    Scoreboard View to set
   */
  @Override
  public void setQuickReturnView(View v) {
    // The view's layout params must be MarginLayoutParams after the base class call; only the
    // bottom margin is set, from the quick_return_margin_bottom dimension.
    super.setQuickReturnView(v);

    float marginBottom = getResources().getDimension(R.dimen.quick_return_margin_bottom);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    params.setMargins(0, 0, 0, (int) marginBottom);
    v.setLayoutParams(params);
  }

  @Override
  public void onFeedError(SLFeedLoaderError slFeedLoaderError) {

  }

  @Override
  public void onFeedResponse(Article data) {

  }

  @Override
  public Class<Article> getResponseType() {
    return null;
  }

  /**
   * Returns one key/value pair for URL templates: the current sport's season, or "CURRENT" when
   * there is none, giving {"season", "CURRENT"}.
   */
  @Override
  public String[] getAdditionalTemplateKeyValues() {
    String season = "";
    if (getAppState() != null && getAppState().getCurrentSport() != null && getAppState().getCurrentSport().getSeason() != null) {
      season = getAppState().getCurrentSport().getSeason();
    }
    return !TextUtils.isEmpty(season) ? new String[] { "season", season } : new String[] {
        "season",
        "CURRENT" };
  }

  @Override
  public GsonBuilder getGsonBuilder() {
    return null;
  }

  @Subscribe
  public void onSportSelectedEvent(SportSelectedEvent event) {
    // The event is dropped before anything else, so a later null update shows the no-event adapter
    // until a new event arrives.
    mWrapper = null;
    if (isAdded() && event != null) {

      if (mScoreboardView != null) {
        mScoreboardView.setLoading();
      }

      resetList();
      if (getAppState() != null) {
        getAppState().setCurrentSport(event.sport);
      }
      if(mSection != null) {
        setListShownNoAnimation(false);
        resetList();
        setListAdapter(mMergeAdapter);
        if (mScoreboardView != null) {
          mScoreboardView.setLoading();
        }
      }
      if(mMergeAdapter != null){
        mMergeAdapter.notifyDataSetChanged();
      }
      if (mBugScoreboardView != null) {
        mBugScoreboardView.setLoading();
      }

      // The bug scoreboard is shown only when the new sport does not hide the scoreboard.
      if (mBugScoreboardView != null && getAppState() != null && getAppState().getCurrentSport() != null
          && !getAppState().getCurrentSport().hidesScoreBoard()) {
        mBugScoreboardView.setVisibility(View.VISIBLE);
      } else if (mBugScoreboardView != null) {
        mBugScoreboardView.setVisibility(View.GONE);
      }

      if (mTabToContentMap == null || mTabToContentMap.size() == 0) {
        return;
      }

      // Clicks only the first mapped tab (recap when present), which sends its analytics event
      // with an empty event id and activates its content.
      Set<TabTextView> allValidTabs = mTabToContentMap.keySet();
      for (TabTextView tab : allValidTabs) {
        tab.performClick();
        break;
      }
    }
  }

  /**
   * Null whenever the fragment is not attached; callers check for that.
   */
  private SLAppState getAppState() {
    return isAdded() ? ((GamedayApplication) getActivity().getApplication()).getAppState() : null;
  }

  /**
   * Stops the refresh indicator; onRefreshRequested handles the same event type separately.
   */
  @Subscribe
  public void onRefreshRequest(RefreshRequestEvent event) {
    if (isAdded()) {
      setRefreshing(false);
    }
  }
}
