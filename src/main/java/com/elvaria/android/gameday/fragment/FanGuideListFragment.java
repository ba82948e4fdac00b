/*
 * Shows a list of fan guide articles with a scoreboard header and a small bug scoreboard above it.
 * On resume the fragment registers on two event buses and, if the adapter is empty, requests the
 * guide feed through SLFeedLoader, which calls back into onFeedResponse or onFeedError. Bus events
 * for event updates, sport changes and refresh requests update the scoreboards or reload the feed.
 * The URL returned by the loader is kept as the handle for cancelling the request on pause and for
 * evicting its cached response on refresh. Tapping a row opens the article detail screen by its
 * uid.
 */
package com.elvaria.android.gameday.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.GameDayGuideDetailActivity;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.adapter.NewsListAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.news.NewsList;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.squareup.otto.Subscribe;

import java.util.Map;

public class FanGuideListFragment extends QuickReturnListFragment implements
        SLFeedLoaderHandler<NewsList> {
    /**
     * Key used both in the creation arguments and in the saved state bundle, so a restored section
     * and the original argument are read the same way.
     */
    private static final String EXTRA_SECTION = "extra_section";

    private Section mSection;
    private NewsListAdapter mAdapter;
    private HeaderEventScoreboardView mScoreboardView;
    private FrameLayout mQuickReturnViewContainer;
    private BugScoreboardView mBugScoreboardView;
    /**
     * Value returned by the feed loader for the last request; it serves as the request queue tag
     * for cancelAll and as the cache key for remove, and stays null until a feed has been
     * requested.
     */
    private String mUrlBeingRequested;

    public static FanGuideListFragment newInstance(Section section) {
        FanGuideListFragment infoListFragment = new FanGuideListFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        infoListFragment.setArguments(args);
        return infoListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, but onActivityCreated still
        // runs again and builds a fresh adapter.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A section restored from saved state wins; the creation argument is only a fallback when
        // nothing was restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SECTION)) {
            mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
        }

        Bundle args = getArguments();

        if (mSection == null && args != null && args.containsKey(EXTRA_SECTION)) {
            mSection = args.getParcelable(EXTRA_SECTION);
        }

        initActionBarTitle();

        mAdapter = new NewsListAdapter(getActivity());

        setListAdapter(mAdapter);

        mBugScoreboardView = getBugScoreboardView();
        mBugScoreboardView.setVisibility(View.VISIBLE);

        mScoreboardView = new HeaderEventScoreboardView(getActivity());

        setQuickReturnView(mScoreboardView);

        mQuickReturnViewContainer = getQuickReturnViewContainer();

        // Hide the quick return view container
        mQuickReturnViewContainer.setVisibility(View.GONE);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_SECTION, mSection);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with unregistration in onPause, so bus events reach this
        // fragment only while it is resumed.
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);

        // The feed is requested only when the list has no rows, so returning to a filled list does
        // not refetch; the empty text shows if the load yields nothing.
        if (mAdapter.getCount() == 0) {
            setListShown(false);
            setEmptyText(getString(R.string.text_no_guide_items));

            loadFeed();
        }

        if (mScoreboardView != null) {
            mScoreboardView
                    .updateAd((GamedayApplication) getActivity().getApplication());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // In-flight feed requests are dropped so no response arrives while the fragment is paused.
        cancelRequests();

        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
    }

    private void cancelRequests() {
        if (mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().cancelAll(mUrlBeingRequested);
        }
    }

    protected void clearCache() {
        if (mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().getCache().remove(mUrlBeingRequested);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is reported only when the send_analytics resource flag is true.
        if (getResources().getBoolean(R.bool.send_analytics)) {
            AnalyticsUtil.sendAnalyticsScreenView(
                    "Fan Guide", null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        try {
            Intent intent = new Intent(getActivity(),
                    GameDayGuideDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The adapter index is one less than the list position, so the row at position 0 maps
            // to index -1; any out-of-range lookup is caught below and the tap is ignored.
            intent.putExtra("extra_article_uid",
                    mAdapter.getItem(position - 1).getUid());
            startActivity(intent);
        } catch (ArrayIndexOutOfBoundsException e) {

        } catch (IndexOutOfBoundsException e) {

        }
    }

    private void loadFeed() {
        if (mSection != null) {
            // A non-empty selected event id picks the event-specific guide section; otherwise the
            // general guide section is loaded. With no section, nothing is requested and the list
            // stays in its loading state.
            if (!TextUtils
                    .isEmpty(((GamedayApplication) getActivity().getApplication())
                            .getSelectedEventId())) {
                mUrlBeingRequested = SLFeedLoader.getInstance().loadFeedBySection(getAppState(),
                        getString(R.string.section_id_gameday_guide_event_specific), this);
            } else {
                mUrlBeingRequested = SLFeedLoader.getInstance().loadFeedBySection(getAppState(),
                        getString(R.string.section_id_gameday_guide), this);
            }
        }
    }

    private void updateEvent(EventWrapper eventWrapper) {
        if (mScoreboardView != null) {
            mScoreboardView.update(eventWrapper);
            mScoreboardView
                    .updateAd((GamedayApplication) getActivity().getApplication());
        }

        if (mBugScoreboardView != null) {
            // With no current sport, or one that hides the scoreboard, the bug is hidden; this
            // method never makes it visible again, which is left to onSportSelectedEvent.
            if (getAppState().getCurrentSport() == null || getAppState().getCurrentSport()
                    .hidesScoreBoard()) {
                mBugScoreboardView.setVisibility(View.GONE);
            } else {
                mBugScoreboardView.update(eventWrapper);
            }
        }
    }

    @Subscribe
    public void onEventUpdated(final EventUpdateEvent eventUpdatedEvent) {
        if (isAdded() && eventUpdatedEvent != null) {
            // An update without an event still reaches updateEvent, passing null to the
            // scoreboards.
            if (eventUpdatedEvent.getEvent() != null) {
                EventWrapper eventWrapper = EventWrapperFactory
                        .getEventWrapper(eventUpdatedEvent.getEvent());
                updateEvent(eventWrapper);
            } else {
                updateEvent(null);
            }
        }
    }

    @Override
    protected int getListViewLayout() {
        return R.layout.view_quick_return_list_gameday_guide;
    }

    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent sportSelectedEvent) {
        if (isAdded() && sportSelectedEvent != null) {
            // The list is reset before the new sport is stored, then both scoreboards show a
            // loading state and the guide is fetched again for the new selection.
            resetList();
            getAppState().setCurrentSport(sportSelectedEvent.sport);

            if (mSection != null) {
                setListShownNoAnimation(false);
                if (mScoreboardView != null) {
                    mScoreboardView.setLoading();
                }
                mScoreboardView.update(null);

                if (mBugScoreboardView != null) {
                    mBugScoreboardView.setLoading();
                }
                mBugScoreboardView.update(null);

                loadFeed();
            }

            // Hide the bug scoreboard when there is no sport or the sport hides it
            mBugScoreboardView.setVisibility(getAppState().getCurrentSport() == null
                    || getAppState().getCurrentSport().hidesScoreBoard() ? View.GONE : View.VISIBLE);
        }
    }

    private void initActionBarTitle() {
        MainActivity activity = (MainActivity) getActivity();
        if (isAdded() && activity != null) {
            // Default title, replaced only when the app config's section dependencies hold a
            // "guide" entry with a non-null title.
            String actionBarTitle = "Fan Guide";
            Map<String, Section> dependencies = null;

            if (getAppState() != null && getAppState().getAppConfig() != null
                    && getAppState().getAppConfig().getSectionDependencies() != null) {
                dependencies = getAppState().getAppConfig().getSectionDependencies();
            }
            if (dependencies != null && dependencies.containsKey("guide")) {
                Section guideConfig = dependencies.get("guide");
                if (guideConfig.getTitle() != null) {
                    actionBarTitle = guideConfig.getTitle();
                }
            }

            activity.setActionBarTitle(actionBarTitle);
        }
    }

    private SLAppState getAppState() {
        GamedayApplication application =
                ((GamedayApplication) getActivity().getApplication());
        return application.getAppState();
    }

    @Override
    public void onFeedError(SLFeedLoaderError loaderError) {
        if (isAdded()) {
            // On a failed load the list is emptied and shown, so the empty text appears instead of
            // a spinner.
            if (mAdapter != null) {
                mAdapter.clear();
            }
            setListShown(true);
        }
    }

    @Override
    public void onFeedResponse(NewsList response) {
        if (isAdded()) {
            // Change notifications are paused while rows are added one by one, then a single
            // notifyDataSetChanged redraws the list once. Null articles are skipped.
            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
            if (response != null && response.getArticles() != null) {
                for (Article article : response.getArticles()) {
                    if (article != null) {
                        mAdapter.add(article);
                    }
                }
            }
            mAdapter.setNotifyOnChange(true);
            mAdapter.notifyDataSetChanged();
            setListShown(true);
        }
    }

    @Override
    public Class<NewsList> getResponseType() {
        return NewsList.class;
    }

    @Override
    public String[] getAdditionalTemplateKeyValues() {
        // Returns key-value pairs for the feed URL template: with a selected event id the array is
        // {"eventUid", id}, otherwise it is empty.
        String selectedEvenId = ((GamedayApplication) getActivity().getApplication())
                .getSelectedEventId();
        if (!TextUtils.isEmpty(selectedEvenId)) {
            return new String[]{"eventUid", selectedEvenId};
        } else {
            return new String[]{};
        }
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    @Subscribe
    public void onRefreshRequest(final RefreshRequestEvent refreshRequestEvent) {
        if (isAdded()) {
            setListShownNoAnimation(false);
            resetList();
            // Order matters: the old request is cancelled and its cached response is evicted under
            // the previous URL before loadFeed overwrites mUrlBeingRequested, so the reload is not
            // served from cache.
            cancelRequests();
            clearCache();
            loadFeed();
            // The pull-to-refresh indicator is cleared at once; the list's own loading state
            // covers the wait for the new feed.
            setRefreshing(false);
        }
    }

    @Override
    protected boolean showFooter() {
        return true;
    }
}
