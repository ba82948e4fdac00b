/*
 * Shows a game-day social stream that mixes Twitter, Instagram and Facebook posts in one list,
 * with a scoreboard header, network filter toggles and a compose button. A feed page arrives in
 * onFeedResponse as a Stream. loadSocial then splits its posts by network: tweets are fetched
 * through the Twitter kit, Facebook posts through a Graph API batch, and Instagram posts are used
 * as delivered. Each result is cached per network and added to the adapter when that network's
 * filter is on. Scrolling near the end requests an older page bounded by an endDate taken from the
 * oldest post. Meanwhile a separate handler polls for newer posts, using the static newestDate as
 * startDate, and raises a new-posts icon on MainActivity; refresh and sport-change events clear
 * the caches, rebuild the adapters and reload from the first page.
 */
package com.elvaria.android.gameday.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.adapter.GamedaySocialAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.events.TwitterAuthenticatedEvent;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.HeaderEventScoreboardView;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.model.social.BaseSocialPost;
import com.elvaria.android.model.social.Facebook;
import com.elvaria.android.model.social.FacebookSocialPost;
import com.elvaria.android.model.social.InstagramSocialPost;
import com.elvaria.android.model.social.Stream;
import com.elvaria.android.model.social.TwitterSocialPost;
import com.elvaria.android.model.utils.SocialPostDeserializer;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

/**
 * The fragment is its own feed handler for both the first page and older pages, so what each
 * request asks for depends on mStream through getAdditionalTemplateKeyValues; it is also the
 * list's scroll listener.
 */
public class GameDaySocialFragment extends QuickReturnListFragment implements SLFeedLoaderHandler<Stream>, AbsListView.OnScrollListener {
    /**
     * These keys are used in the saved instance state; EXTRA_SECTION is also the key for the
     * creation arguments.
     */
    private static final String EXTRA_SECTION = "extra_section";
    private static final String EXTRA_SHOULD_SHOW_INSTAGRAM = "extra_should_show_instagram";
    private static final String EXTRA_SHOULD_SHOW_TWEETS = "extra_should_show_tweets";
    private static final String EXTRA_SHOULD_SHOW_FACEBOOK = "extra_should_show_facebook";
    /**
     * Endless-scroll state. visibleThreshold is how many rows from the end the list may get before
     * an older page is requested. previousTotal is the post count seen when the last page
     * finished, or when the older page was asked for.
     */
    private int visibleThreshold = 1;
    private int previousTotal = 0;
    /**
     * Starts true so nothing pages until the first growth in post count clears it in onScroll.
     * onFeedError also uses it, with mStream, to tell a failed older-page load from a failed first load.
     */
    private boolean isLoading = true;
    /**
     * Set by onRefreshRequest so that the first time onScroll reaches the end threshold
     * afterwards, it only clears this flag instead of asking for an older page.
     */
    private boolean refreshing = false;
    /**
     * True while a TweetUtils lookup is in flight; during that time handleEmptySocialText will not
     * show the no-data-for-selected-networks message.
     */
    private boolean isLoadingTweets = false;
    /**
     * Read from the app config metadata in onActivityCreated before initAdapter runs, so the
     * utility bar and compose button see it; when true, loadSocial ignores Facebook posts.
     */
    private boolean disableFacebook = false;
    /**
     * Backs the list. initAdapter replaces both this and mAdapter on every call, and the rows
     * appear in the order they are added there.
     */
    private MergeAdapter mMergeAdapter;
    private GamedaySocialAdapter mAdapter;
    /**
     * Futures returned by reloadFeedBySection. cancelPendingLoads cancels and nulls both, and
     * onResume only starts a newer-posts poll when pendingNewerPosts is null.
     */
    private ScheduledFuture<?> pendingReload;
    private ScheduledFuture<?> pendingNewerPosts;
    private Section mSection;
    private NewerSocialPostsFeedLoadHandler mNewerSocialPostsFeedLoadHandler;
    private BugScoreboardView mBugScoreboardView;
    private HeaderEventScoreboardView mScoreboardView;
    /**
     * The most recent page received from this fragment's own requests, replaced on every response
     * rather than merged; null means the next request is for the first page.
     */
    private Stream mStream;
    /**
     * Per-network caches of everything fetched since the last reset. They are kept while a filter
     * is off, so turning the filter back on can re-add posts without a network call.
     */
    private List<Tweet> mTweets;
    private List<InstagramSocialPost> mInstagramPosts;
    private List<Facebook> mFacebookPosts;
    private ViewGroup mSocialUtilityBar;
    private TextView mEmptyTextView;
    private LinearLayout mEmptySocialStreamBannerView;
    private ProgressBar mLoadingProgressBar;

    private FrameLayout mQuickReturnViewContainer;
    protected String mNoResultsText;

    private ImageView mTwitterFilterButton;
    private ImageView mInstagramFilterButton;
    private ImageView mFacebookFilterButton;
    /**
     * URL returned by the last loadFeedBySection call, used as the Volley cancel tag in
     * cancelRequests and onDestroy.
     */
    private String mUrlBeingRequested;
    private String mHashTag;
    private Event mEvent;
    /**
     * The endDate last computed in getAdditionalTemplateKeyValues; onScroll compares it with the
     * current stream's oldest date so the same older page is not requested twice.
     */
    private String curEndTime = "";
    private boolean shouldShowTweets = true;
    private boolean shouldShowInstagram = true;
    private boolean shouldShowFacebook = true;
    /**
     * Set when a response is empty or ends with a null post; onScroll then stops paging until a
     * refresh or sport change clears it.
     */
    private boolean endOfPosts = false;
    private boolean sendAnalytics;


    protected boolean mShowScoreboardView = true;

    /**
     * The section travels in the arguments, and onActivityCreated reads the arguments after any
     * saved copy, so the arguments take precedence.
     */
    public static GameDaySocialFragment newInstance(Section section) {
        GameDaySocialFragment f = new GameDaySocialFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);

        f.setArguments(args);

        return f;
    }

    public GameDaySocialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendAnalytics = getResources().getBoolean(R.bool.send_analytics);
        // Kept in a field because initAdapter, run later in onActivityCreated, sets the empty-text
        // row from it.
        mNoResultsText = getString(R.string.view_social_empty_text_no_content_to_display);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background_grey, null));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter flags must be restored before initAdapter so the toggle buttons are drawn
        // dimmed for networks that were turned off.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(EXTRA_SECTION)) {
                mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
            }

            if (savedInstanceState.containsKey(EXTRA_SHOULD_SHOW_INSTAGRAM)) {
                shouldShowInstagram = savedInstanceState.getBoolean(EXTRA_SHOULD_SHOW_INSTAGRAM);
            }

            if (savedInstanceState.containsKey(EXTRA_SHOULD_SHOW_TWEETS)) {
                shouldShowTweets = savedInstanceState.getBoolean(EXTRA_SHOULD_SHOW_TWEETS);
            }

            if (savedInstanceState.containsKey(EXTRA_SHOULD_SHOW_FACEBOOK)) {
                shouldShowFacebook = savedInstanceState.getBoolean(EXTRA_SHOULD_SHOW_FACEBOOK);
            }
        }

        setEmptyText(getString(R.string.text_no_stream_available));
        
        if (getAppState() != null) {
            if (
                    getAppState().getAppConfig() != null
                            && getAppState().getAppConfig().getMetadata() != null
                            && getAppState().getAppConfig().getMetadata().containsKey("disableFacebook")
                    ) {

                // The cast assumes the metadata value is a Boolean; any other type throws
                // ClassCastException.
                disableFacebook = (boolean) getAppState().getAppConfig().getMetadata().get("disableFacebook");
            }
        }

        getListView().setDrawSelectorOnTop(false);
        getListView().setDividerHeight(24);

        // Order matters here: the hashtag and disableFacebook must be known before initAdapter
        // builds the utility bar that shows them.
        initHashTag();
        initAdapter();

        // Both scoreboards show a loading state until the first EventUpdateEvent reaches
        // onEventUpdated.
        if (mShowScoreboardView) {
            mBugScoreboardView = getBugScoreboardView();
            mBugScoreboardView.setVisibility(View.VISIBLE);
            mScoreboardView = new HeaderEventScoreboardView(getActivity());
            setScoreboardViewLoading();

            setQuickReturnView(mScoreboardView);
        }

        // Read after the saved state, so a section in the arguments overrides the restored one;
        // loadFeed in onResume does nothing until mSection is set.
        if(getArguments() != null) {
            if(getArguments().containsKey(EXTRA_SECTION)) {
                mSection = getArguments().getParcelable(EXTRA_SECTION);
            }
        }

        setListShown(false);
        // Must follow the section lookup, since the title comes from mSection.
        initActionBarTitle();

        getListView().setOnScrollListener(this);

        // Created here so that onResume, which runs after this, can start the newer-posts poll
        // with it.
        mNewerSocialPostsFeedLoadHandler = new NewerSocialPostsFeedLoadHandler((GamedayApplication) getActivity().getApplication(), this);

        mQuickReturnViewContainer = getQuickReturnViewContainer();
        mQuickReturnViewContainer.setVisibility(View.GONE);
    }

    /**
     * Has an effect only while mHashTag is still null. For an event whose tag has display tag ABC,
     * the key ABCtwitterHashTag is tried first and the plain twitterHashTag key second; mHashTag
     * stays null if neither key exists.
     */
    private void initHashTag() {
        if (mHashTag == null) {
            // see if event has tag with metadata first
            Tag tag = ((GamedayApplication) getActivity().getApplication()).getSelectedEventTag();
            if (tag != null && ! TextUtils.isEmpty(tag.getDisplayTag())
                    && getAppState() != null && getAppState().getAppConfig() != null
                    && getAppState().getAppConfig().getMetadata() != null
                    && getAppState().getAppConfig().getMetadata().containsKey(tag.getDisplayTag() + "twitterHashTag")) {
                mHashTag = getAppState().getAppConfig().getMetadata().get(tag.getDisplayTag() + "twitterHashTag").toString();
            } else if (getAppState() != null && getAppState().getAppConfig() != null
                    && getAppState().getAppConfig().getMetadata() != null
                    && getAppState().getAppConfig().getMetadata().containsKey("twitterHashTag")) {
                mHashTag = getAppState().getAppConfig().getMetadata().get("twitterHashTag").toString();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);

        // Loads only when nothing is listed yet, so returning to the fragment keeps the current
        // list instead of reloading it.
        if(mStream == null || mStream.getContent() == null || mStream.getContent().isEmpty()) {
            setListShown(false);
            loadFeed();
        }

        // onPause cancels and nulls pendingNewerPosts, so every resume restarts the poll.
        if (pendingNewerPosts == null) {
            scheduleNewerSocialPostPoll();
        }

        if (mScoreboardView != null) {
            mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the in-flight feed request and both scheduled loads while the fragment is paused;
        // the bus registrations are dropped, so events are not delivered again until onResume.
        cancelRequests();

        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Clears the new-posts flag and rebuilds the menu, so the icon raised by
        // onNewSocialPostsResponse does not outlive this fragment; the cast assumes the host is
        // MainActivity.
        if(isAdded()) {
            ((MainActivity)getActivity()).showNewPostsIcon = false;
            getActivity().invalidateOptionsMenu();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any feed request still in flight, then drops the page, so a late response finds
        // no stream to build on.
        if (mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().cancelAll(mUrlBeingRequested);
        }

        mStream = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_SECTION, mSection);

        outState.putBoolean(EXTRA_SHOULD_SHOW_INSTAGRAM, shouldShowInstagram);
        outState.putBoolean(EXTRA_SHOULD_SHOW_TWEETS, shouldShowTweets);
        outState.putBoolean(EXTRA_SHOULD_SHOW_FACEBOOK, shouldShowFacebook);
    }

    /**
     * Each call creates a new GamedaySocialAdapter and MergeAdapter and inflates a new utility
     * bar, so the filter buttons reflect the current flags. The banner row starts active, and the
     * empty-text and progress rows start hidden.
     */
    private void initAdapter() {
        mAdapter = new GamedaySocialAdapter(getActivity());
        mMergeAdapter = new MergeAdapter();

        // Runs before addAdapter, so the utility bar it adds to mMergeAdapter becomes the first
        // row, above the posts.
        initSocialUtilityBar();

        mMergeAdapter.addAdapter(mAdapter);

        mEmptySocialStreamBannerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_admob_banner, null);
        mMergeAdapter.addView(mEmptySocialStreamBannerView);
        mMergeAdapter.setActive(mEmptySocialStreamBannerView, true);

        mEmptyTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_social_empty_text, null);
        mEmptyTextView.setText(mNoResultsText);
        mMergeAdapter.addView(mEmptyTextView);
        mMergeAdapter.setActive(mEmptyTextView, false);

        mLoadingProgressBar = (ProgressBar) LayoutInflater.from(getActivity()).inflate(R.layout.view_progress_bar, null);
        mMergeAdapter.addView(mLoadingProgressBar);
        mMergeAdapter.setActive(mLoadingProgressBar, false);

        setListAdapter(mMergeAdapter);
    }

    private void initSocialUtilityBar() {

        if (mHashTag == null) {
            initHashTag();
        }

        mSocialUtilityBar = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_social_utility_bar, getListView(), false);

        ImageView composeButton = (ImageView) mSocialUtilityBar.findViewById(R.id.compose_button);

        // determine if facebook is installed
        boolean hasFacebookInstalled = false;
        try {
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
            hasFacebookInstalled = true;
        } catch( PackageManager.NameNotFoundException e ){
            //do nothing
        }
        final boolean finalHasFacebookInstalled = hasFacebookInstalled;

        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser list varies with whether the Facebook app is present, but the
                // handler below goes only by position: 0 composes a tweet, 1 shares to Facebook
                // only when the app is installed, and any other choice just closes the dialog.
                String[] items;
                if (finalHasFacebookInstalled) {
                    items = getResources().getStringArray(R.array.social_compose_chooser_list);
                } else {
                    items = getResources().getStringArray(R.array.social_compose_chooser_no_fb_list);
                }
                // With Facebook disabled by config, the chooser is skipped and the tweet composer
                // opens directly.
                if (disableFacebook) {
                    composeTwitter();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.social_compose_chooser_title)
                            .setCancelable(false)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    if (item == 0) {
                                        //Twitter
                                        if (sendAnalytics) {
                                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Selected Post", "Twitter");
                                        }
                                        composeTwitter();
                                    } else if (item == 1 && finalHasFacebookInstalled) {
                                        //Facebook
                                        if (sendAnalytics) {
                                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Selected Post", "Facebook");
                                        }

                                        // The share dialog is prefilled with mHashTag as its
                                        // hashtag.
                                        ShareHashtag.Builder hashBuilder = new ShareHashtag.Builder();
                                        hashBuilder.setHashtag(mHashTag);
                                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                                        builder.setShareHashtag(hashBuilder.build());
                                        ShareDialog.show(GameDaySocialFragment.this, builder.build());
                                    }
                                    dialog.cancel();
                                }
                            })
                            .create().show();
                }
            }
        });

        TextView hashtag = (TextView) mSocialUtilityBar.findViewById(R.id.hashtag);
        // Tapping the hashtag opens the stream dialog; showHashTagDialog does nothing when the
        // hashtag is empty.
        hashtag.setText(mHashTag);
        hashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHashTagDialog();
            }
        });


        // Turning the Instagram filter off removes its items from the adapter but keeps
        // mInstagramPosts. Turning it on re-adds the cache only if the adapter holds no Instagram
        // item, which avoids duplicates. The flag flips after the branch, and then the empty-text
        // state is recomputed.
        mInstagramFilterButton = (ImageView) mSocialUtilityBar.findViewById(R.id.instagram_toggle);
        if (!shouldShowInstagram) {
            mInstagramFilterButton.setAlpha(0.3f);
        }
        mInstagramFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    if (shouldShowInstagram) {
                        // remove previous
                        if (getResources().getBoolean(R.bool.send_analytics)) {
                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter OFF", "Instagram");
                        }

                        mAdapter.removeInstagramItems();

                        mInstagramFilterButton.setAlpha(0.3f);
                    } else {
                        if (getResources().getBoolean(R.bool.send_analytics)) {
                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter ON", "Instagram");
                        }
                        // load cached, if available
                        if (mInstagramPosts != null && !mInstagramPosts.isEmpty() && !mAdapter.hasInstagram()) {
                            populateSocial(mInstagramPosts);
                        }

                        mInstagramFilterButton.setAlpha(1.0f);
                    }

                    shouldShowInstagram = !shouldShowInstagram;
                    handleEmptySocialText();
                }
            }
        });

        // Follows the same pattern as the Instagram toggle, using mTweets and the adapter's
        // Twitter items.
        mTwitterFilterButton = (ImageView) mSocialUtilityBar.findViewById(R.id.twitter_toggle);
        if (!shouldShowTweets) {
            mTwitterFilterButton.setAlpha(0.3f);
        }
        mTwitterFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    if (shouldShowTweets) {
                        // remove previous
                        if (getResources().getBoolean(R.bool.send_analytics)) {
                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter OFF", "Twitter");
                        }
                        mAdapter.removeTwitterItems();

                        mTwitterFilterButton.setAlpha(0.3f);}
                    else {
                        if (getResources().getBoolean(R.bool.send_analytics)) {
                            AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter ON", "Twitter");
                        }
                        // load cached, if available
                        if (mTweets != null && !mTweets.isEmpty() && !mAdapter.hasTweets()) {
                            populateSocial(mTweets);
                        }

                        mTwitterFilterButton.setAlpha(1.0f);
                    }

                    shouldShowTweets = !shouldShowTweets;
                    handleEmptySocialText();
                }
            }
        });

        // When disableFacebook is set, the button is hidden and gets no listener, so the Facebook
        // flag cannot be changed from the bar.
        mFacebookFilterButton = (ImageView) mSocialUtilityBar.findViewById(R.id.facebook_toggle);
        if (disableFacebook) {
            mFacebookFilterButton.setVisibility(View.GONE);
        } else {
            mFacebookFilterButton.setVisibility(View.VISIBLE);
            if (!shouldShowFacebook) {
                mFacebookFilterButton.setAlpha(0.3f);
            }
            mFacebookFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter != null) {
                        if (shouldShowFacebook) {
                            // remove previous
                            if (getResources().getBoolean(R.bool.send_analytics)) {
                                AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter OFF", "Facebook");
                            }
                            mAdapter.removeFacebookItems();

                            mFacebookFilterButton.setAlpha(0.3f);
                            shouldShowFacebook = false;
                        } else {
                            if (getResources().getBoolean(R.bool.send_analytics)) {
                                AnalyticsUtil.sendAnalyticsEvent("Stream", "Toggle Filter ON", "Facebook");
                            }
                            // load cached, if available
                            if (mFacebookPosts != null && !mFacebookPosts.isEmpty() && !mAdapter.hasFacebook()) {
                                populateSocial(mFacebookPosts);
                            }

                            mFacebookFilterButton.setAlpha(1.0f);
                            shouldShowFacebook = true;
                        }
                        handleEmptySocialText();
                    }
                }
            });
        }

        // The bar is a fixed row of mMergeAdapter and is rebuilt whenever initAdapter runs.
        mMergeAdapter.addView(mSocialUtilityBar);
    }

    /**
     * Prefills the tweet with the hashtag and a trailing space; with no hashtag the composer opens
     * empty.
     */
    private void composeTwitter() {

        final TweetComposer.Builder builder =
                new TweetComposer.Builder(getActivity());
        if (! TextUtils.isEmpty(mHashTag)) {
            builder.text(mHashTag + " ");
        }
        builder.show();
    }

    /**
     * Picks one of three messages. With every filter on and every cache empty, it shows the
     * no-content text. If that does not apply, and no tweet lookup is pending, the list is empty,
     * some cache is empty and some filter is on, it says the selected networks have no data. With
     * the list empty and every filter off, it says the filters are off; any other state hides the
     * text.
     */
    private void handleEmptySocialText() {
        if (mAdapter.isEmpty() && (mTweets == null || mTweets.isEmpty()) && (mInstagramPosts == null || mInstagramPosts.isEmpty()) && (mFacebookPosts == null || mFacebookPosts.isEmpty()) && shouldShowTweets && shouldShowInstagram && shouldShowFacebook) {
            mEmptyTextView.setText(getString(R.string.view_social_empty_text_no_content_to_display));
            mMergeAdapter.setActive(mEmptyTextView, true);
        } else if (! isLoadingTweets && mAdapter.isEmpty() && (mTweets == null || mTweets.isEmpty() || mInstagramPosts == null || mInstagramPosts.isEmpty() || mFacebookPosts == null || mFacebookPosts.isEmpty()) && (shouldShowTweets || shouldShowInstagram || shouldShowFacebook)){
            mEmptyTextView.setText(getString(R.string.social_no_data_for_selected_networks));
            mMergeAdapter.setActive(mEmptyTextView, true);
        } else if (mAdapter.isEmpty() && !shouldShowInstagram && !shouldShowTweets && !shouldShowFacebook) {
            mEmptyTextView.setText(getString(R.string.social_filters_off));
            mMergeAdapter.setActive(mEmptyTextView, true);
        } else {
            mMergeAdapter.setActive(mEmptyTextView, false);
        }

        // The banner is handed to MainActivity only when that is the host, but the banner row is
        // activated either way.
        showBannerAd();
        mMergeAdapter.setActive(mEmptySocialStreamBannerView, true);
    }

    private void showBannerAd() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showNoListViewBanner(mEmptySocialStreamBannerView);
        }
    }

    /**
     * Removes any fragment already tagged dialog in the same transaction, so two stream dialogs
     * never stack, and adds the transaction to the back stack so Back dismisses the dialog.
     */
    private void showHashTagDialog() {
        if(isAdded() && !TextUtils.isEmpty(mHashTag)) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            GameDayStreamDialogFragment.newInstance(mHashTag).show(ft, "dialog");
        }
    }

    /**
     * Does nothing until mSection is set. Without a network it only hides the progress row and
     * sends no request. The returned URL is kept for cancelling.
     */
    private void loadFeed() {
        if(mSection != null) {
            cancelPendingLoads();
            cancelRequests();

            if (!GamedayApplication.isNetworkAvailable(getActivity())) {
                mMergeAdapter.setActive(mLoadingProgressBar, false);
            } else {
                setListShown(false);
                // Requests the first stream section, with mSection serving only as a gate. The
                // handler is this fragment, whose getAdditionalTemplateKeyValues depends on
                // mStream.
                mUrlBeingRequested = SLFeedLoader.getInstance().loadFeedBySection(getAppState(), getString(R.string.section_id_gameday_stream), this);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        View child = l.getChildAt(position);
    }


    /**
     * onFeedResponse only calls loadSocial when a Twitter session exists, so this picks up a page
     * that arrived before sign-in finished.
     */
    @Subscribe
    public void onTwitterAuthenticatedEvent(TwitterAuthenticatedEvent event) {
        if (mStream != null) {
            loadSocial();
        }
    }

    /**
     * Tweets and Facebook posts arrive asynchronously and are cached and shown in their callbacks,
     * while Instagram posts need no lookup and are cached at once. Each network is fetched only
     * when the adapter holds none of its posts yet, or when isLoading is true, which lets a first
     * or older page add to a list that already has that network.
     */
    private void loadSocial() {
        List<Long> twitterIds = new ArrayList<>();
        final List<InstagramSocialPost> instagramPosts = new ArrayList<>();
        final List<String> facebookIds = new ArrayList<>();

        if (mStream != null && mStream.getContent() != null && !mStream.getContent().isEmpty()) {

            for (BaseSocialPost post : mStream.getContent()) {
                if (post instanceof TwitterSocialPost) {
                    // Tweet ids must be numeric strings, since Long.valueOf throws
                    // NumberFormatException otherwise.
                    twitterIds.add(Long.valueOf(((TwitterSocialPost) post).getData().getIdStr()));
                } else if (post instanceof InstagramSocialPost) {
                    instagramPosts.add((InstagramSocialPost) post);
                } else {
                    // A post that is neither a tweet nor an Instagram post is kept only when it is
                    // a FacebookSocialPost and Facebook is not disabled.
                    if (! disableFacebook) {
                        if (post instanceof FacebookSocialPost) {
                            facebookIds.add(((FacebookSocialPost) post).getData().getId());
                        }
                    }
                }
            }

            if (mAdapter != null && (!mAdapter.hasTweets() || isLoading)) {
                // only load from api if there aren't tweets already
                // OR if in the middle of another query, as long as, tweets were found
                if (! twitterIds.isEmpty()) {
                    isLoadingTweets = true;
                    TweetUtils.loadTweets(twitterIds, new Callback<List<Tweet>>() {
                        public void success(Result<List<Tweet>> result) {
                            // The callback can arrive after the fragment is gone, so isAdded
                            // guards the view work. Results are cached even with the Twitter
                            // filter off, so turning the filter on later can show them.
                            if (GameDaySocialFragment.this.isAdded()) {
                                if (mTweets == null) {
                                    mTweets = new ArrayList<>();
                                }
                                mTweets.addAll(result.data);
                                if (shouldShowTweets) {
                                    populateSocial(result.data);
                                    setListShown(true);
                                }
                                isLoadingTweets = false;
                                handleEmptySocialText();
                            }
                        }
                        @Override
                        public void failure(TwitterException e) {
                            // The flag is cleared even when the fragment is detached, so a later
                            // empty-text check is not held back.
                            isLoadingTweets = false;
                            if (GameDaySocialFragment.this.isAdded()) {
                                handleEmptySocialText();
                            }
                        }
                    });
                }
            }

            if (mInstagramPosts == null) {
                mInstagramPosts = new ArrayList<>();
            }

            // Instagram posts are cached even when the gate below is false, since they need no
            // lookup.
            mInstagramPosts.addAll(instagramPosts);
            if (mAdapter != null && (!mAdapter.hasInstagram() || isLoading)) {
                if (!instagramPosts.isEmpty()) {

                    if (shouldShowInstagram) {
                        populateSocial(instagramPosts);
                    }

                    // With Instagram posts present, the empty text is hidden whether or not the
                    // Instagram filter is on.
                    mMergeAdapter.setActive(mEmptyTextView, false);
                    setListShown(true);
                }
            }

            if (mAdapter != null && (!mAdapter.hasFacebook() || isLoading)) {
                if (!facebookIds.isEmpty()) {
                    final Gson gson = new Gson();
                    final List<Facebook> facebookPosts = new ArrayList<>();

                    // The same params bundle, holding the app's Facebook token and the field list,
                    // is shared by every request in the batch.
                    Bundle params = new Bundle();
                    params.putString("access_token", ((GamedayApplication) getActivity().getApplication()).getFacebookToken());
                    params.putString("fields", Facebook.queryFields());

                    GraphRequestBatch graphRequests = new GraphRequestBatch();
                    for (String facebookId : facebookIds) {
                        GraphRequest graphRequest = new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/" + facebookId,
                                params,
                                HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    // Runs once per request; each non-empty raw response is parsed
                                    // with Gson into a Facebook object and added to the list
                                    // shared by the batch.
                                    public void onCompleted(GraphResponse response) {
                                        if (! TextUtils.isEmpty(response.getRawResponse())) {
                                            facebookPosts.add(gson.fromJson(response.getRawResponse(), Facebook.class));
                                        }
                                    }
                                });
                        graphRequests.add(graphRequest);
                    }

                    graphRequests.addCallback(new GraphRequestBatch.Callback() {
                        @Override
                        public void onBatchCompleted(GraphRequestBatch graphRequests) {
                            if (getView() != null && getListView() != null) {
                                if (mFacebookPosts == null) {
                                    mFacebookPosts = new ArrayList<>();
                                }

                                mFacebookPosts.addAll(facebookPosts);
                                if (shouldShowFacebook) {
                                    populateSocial(facebookPosts);
                                }
                                setListShown(true);
                                handleEmptySocialText();
                            }
                        }
                    });

                    graphRequests.executeAsync();
                }
            }

            // Covers the case where nothing was added synchronously, for example when only tweets
            // are still loading. With isLoadingTweets true, handleEmptySocialText does not yet
            // claim that the selected networks have no data.
            if (mMergeAdapter != null && mAdapter != null && mAdapter.isEmpty()) {
                handleEmptySocialText();
                setListShown(true);
            }
        }
    }

    /**
     * Adds every object and then re-sorts the whole adapter, so posts from different networks
     * interleave in the adapter's order. Exceptions from sorting or notifying are caught and
     * dropped, and the added items stay. The empty text is hidden afterwards in every case.
     */
    private void populateSocial(List<?> objects) {
        for (Object object : objects) {
            mAdapter.add(object);
        }

        try {
            mAdapter.sortSocial();
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }

        if (isAdded()) {
            if (getListView() != null) {
                setListShown(true);
            }
        }

        mMergeAdapter.setActive(mEmptyTextView, false);
    }

    /**
     * wrapper is null when the update carried no Event. getAppState must be non-null here, which
     * the isAdded check in onEventUpdated provides. Calling setQuickReturnView again reapplies the
     * bottom margin.
     */
    private void updateEvent(EventWrapper wrapper) {
        if (mScoreboardView != null) {
            mScoreboardView.update(wrapper);
            mScoreboardView.updateAd((GamedayApplication) getActivity().getApplication());
            setQuickReturnView(mScoreboardView);
        }

        if (mBugScoreboardView != null) {
            // The bug scoreboard is hidden when no sport is selected or when the current sport
            // hides scoreboards.
            if (getAppState().getCurrentSport() != null && !getAppState().getCurrentSport().hidesScoreBoard()) {
                mBugScoreboardView.update(wrapper);
            } else {
                mBugScoreboardView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEventUpdated(EventUpdateEvent event) {
        if(isAdded() && event != null) {
            mEvent = event.getEvent();

            if (mEvent != null) {
                updateEvent(EventWrapperFactory.getEventWrapper(mEvent));
            } else {
                updateEvent(null);
            }
        }
    }

    /**
     * Falls back to the app name when there is no section or its title is empty; the cast assumes
     * the host is MainActivity.
     */
    private void initActionBarTitle() {
        if(isAdded() && getActivity() != null) {
            String title = null;
            if(mSection != null) {
                title = mSection.getTitle();
            }

            if(TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }

            ((MainActivity)getActivity()).setActionBarTitle(title);
        }
    }

    @Subscribe
    public void onRefreshRequest(RefreshRequestEvent event) {
        if(isAdded()) {
            if (getResources().getBoolean(R.bool.send_analytics) && getAppState().getCurrentSport() != null) {
                AnalyticsUtil.sendAnalyticsEvent("Stream", "Manual Content Refresh", getAppState().getCurrentSport().getSportName());
            }

            setListShown(false);

            // Clears the caches and the old adapter, then builds fresh adapters, so the utility
            // bar is redrawn from the filter flags as they stand at this point.
            resetList();
            mAdapter.clear();
            initAdapter();
            // When the new-posts icon was showing, the icon is cleared and all three filters are
            // turned on. initAdapter already drew the buttons with the old flags, so their alpha
            // is reset here.
            if(((MainActivity)getActivity()).showNewPostsIcon) {
                ((MainActivity) getActivity()).showNewPostsIcon = false;

                shouldShowInstagram = true;
                shouldShowTweets = true;
                shouldShowFacebook = true;

                mInstagramFilterButton.setAlpha(1.0f);
                mTwitterFilterButton.setAlpha(1.0f);
                mFacebookFilterButton.setAlpha(1.0f);
            }

            // Resets paging to the first page. mStream null makes the next request carry no
            // endDate, and refreshing makes onScroll skip its first threshold hit after the
            // reload.
            mStream = null;
            isLoading = false;
            curEndTime = "";
            endOfPosts = false;
            previousTotal = 0;
            refreshing = true;
            setRefreshing(false);
            cancelRequests();
            cancelPendingLoads();
            // Runs after mStream is cleared, so the cached URL it removes is the first-page URL
            // that loadFeed requests next.
            clearCache();

            loadFeed();
        }
    }

    @Override
    public void resetList() {
        super.resetList();
        if (mTweets != null) {
            mTweets.clear();
        }
        if (mInstagramPosts != null) {
            mInstagramPosts.clear();
        }
        if (mFacebookPosts != null) {
            mFacebookPosts.clear();
        }
    }

    /**
     * Drops the cached response for the first page's URL so the next load of it goes to the
     * network. With mStream null the URL carries no endDate.
     */
    protected void clearCache() {
        String url = SLFeedLoader.getInstance().getUrl(getAppState(), getString(R.string.section_id_gameday_stream), this);
        if (url != null) {
            SLVolley.getRequestQueue().getCache().remove(url);
        }
    }

    /**
     * Cancels both futures with interruption and nulls them. This also stops the newer-posts poll,
     * which onResume, onFeedResponse or onNewSocialPostsResponse start again.
     */
    private void cancelPendingLoads() {
        if(pendingReload != null) {
            pendingReload.cancel(true);
            pendingReload = null;
        }

        if(pendingNewerPosts != null) {
            pendingNewerPosts.cancel(true);
            pendingNewerPosts = null;
        }
    }

    private void cancelRequests() {
        cancelPendingLoads();
        if(mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().cancelAll(mUrlBeingRequested);
        }
    }

    /**
     * Keeps at most one poll scheduled by cancelling the previous future first. Results go to the
     * newer-posts handler rather than to this fragment, so mStream is untouched and the
     * startDate-based keys apply.
     */
    private void scheduleNewerSocialPostPoll() {
        if (isAdded() && getActivity() != null && getActivity().getApplication() != null) {
            if (pendingNewerPosts != null) {
                pendingNewerPosts.cancel(true);
                pendingNewerPosts = null;
            }

            pendingNewerPosts = SLFeedLoader.getInstance().reloadFeedBySection(
                    getAppState(),
                    getString(R.string.section_id_gameday_stream_newer),
                    mNewerSocialPostsFeedLoadHandler);
        }
    }

    /**
     * Used after a feed error, with mSection's own id and this fragment as the handler. Because
     * cancelPendingLoads runs first, the newer-posts poll also stops until the next response
     * reschedules it.
     */
    private void scheduleRefresh() {
        cancelPendingLoads();

        if (isAdded() && getActivity() != null && getActivity().getApplication() != null) {
            pendingReload = SLFeedLoader.getInstance().reloadFeedBySection(
                    getAppState(),
                    mSection.getId(),
                    this);
        }
    }

    protected boolean showFooter() { return true; }

    /**
     * After the superclass call, the view's layout params must be MarginLayoutParams, or the cast
     * throws ClassCastException. The dimension is truncated to whole pixels for the bottom margin.
     */
    @Override
    public void setQuickReturnView(View quickReturnView) {
        super.setQuickReturnView(quickReturnView);

        float marginBottom = getResources().getDimension(R.dimen.quick_return_margin_bottom);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) quickReturnView.getLayoutParams();
        marginParams.setMargins(0, 0, 0, (int) marginBottom);
        quickReturnView.setLayoutParams(marginParams);
    }

    /**
     * An error outside paging shows whatever is listed and schedules a reload. An error during an
     * older-page load clears isLoading and curEndTime and hides the progress row so scrolling can
     * try again.
     */
    @Override
    public void onFeedError(SLFeedLoaderError error) {
        // isLoading false means a first-page or refresh load failed; mStream null covers the
        // initial state, where isLoading starts true before any page has arrived.
        if (isAdded() && (!isLoading || mStream == null)) {
            mMergeAdapter.setActive(mLoadingProgressBar, false);

            // Show the list as we have content
            setListShown(true);

            scheduleRefresh();
        } else {
            isLoading = false;
            curEndTime = "";
            if (mMergeAdapter != null) {
                mMergeAdapter.setActive(mLoadingProgressBar, false);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd'T'HH:mm:ss UTC time strictly. Empty or unparsable input gives 0, so such
     * posts count as the oldest. Text after the seconds, such as a trailing Z, is ignored by
     * parse.
     */
    private long getLastModMilliseconds(String lastModDate) {
        long ret = 0;

        if (! TextUtils.isEmpty(lastModDate)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            df.setLenient(false);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date;
            try {
                date = df.parse(lastModDate);
            } catch (java.text.ParseException e) {
                return ret;
            }

            ret = date.getTime();
        }
        return ret;
    }

    /**
     * Finds the post with the earliest last-modified time, moves it back one second and appends Z,
     * giving the endDate for the next older page; an oldest post at T10:15:30 yields T10:15:29Z. A
     * null stream gives an empty string. With no posts, or an oldest date that fails to parse, the
     * unshifted string just gets the Z.
     */
    public String getOldestModifiedDate(Stream stream) {
        if (stream == null) {
            return "";
        }

        String ret = "";
        long tmpTime = 0;

        long curLeastTime = 0;
        String curLeastTimeStr = "";

        for (BaseSocialPost post : stream.getContent()) {
            tmpTime = getLastModMilliseconds(post.getLastModDate());
            // The first post seeds the minimum. If its date is empty, the stored string stays
            // empty and the next post seeds it again.
            if (TextUtils.isEmpty(curLeastTimeStr)) {
                curLeastTime = tmpTime;
                curLeastTimeStr = post.getLastModDate();
                continue;
            }

            if (tmpTime < curLeastTime) {
                curLeastTime = tmpTime;
                curLeastTimeStr = post.getLastModDate();
            }
        }
        ret = curLeastTimeStr;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setLenient(false);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date tmpDate = df.parse(ret);
            // The parse above only checks the format; the one-second shift uses
            // getSLDateInMilliseconds, which reads the same string with the same pattern.
            tmpDate.setTime(getSLDateInMilliseconds(ret) - 1000);
            ret = df.format(tmpDate);
        } catch (java.text.ParseException e) {

        }

        ret += "Z";

        return ret;
    }

    /**
     * Static, so it is shared by every instance and survives refresh and sport change. It is set
     * by the first page while empty, advanced by each newer-posts response, and read by the
     * newer-posts handler as startDate.
     */
    public static String newestDate;

    /**
     * Mirrors getOldestModifiedDate but keeps the latest time and adds one second, so T10:15:30
     * becomes T10:15:31Z and the next poll starts just after the newest post. stream must not be
     * null; the callers check its content first.
     */
    public String getNewestModifiedDate(Stream stream) {
        String ret = "";
        long tmpTime = 0;

        long curGreatTime = 0;
        String curGreatTimeStr = "";

        for (BaseSocialPost post : stream.getContent()) {
            tmpTime = getLastModMilliseconds(post.getLastModDate());
            if (TextUtils.isEmpty(curGreatTimeStr)) {
                curGreatTime = tmpTime;
                curGreatTimeStr = post.getLastModDate();
                continue;
            }

            if (tmpTime > curGreatTime) {
                curGreatTime = tmpTime;
                curGreatTimeStr = post.getLastModDate();
            }
        }
        ret = curGreatTimeStr;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setLenient(false);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date tmpDate = df.parse(ret);
            tmpDate.setTime(getSLDateInMilliseconds(ret) + 1000);
            ret = df.format(tmpDate);
        } catch (java.text.ParseException e) {

        }

        ret += "Z";

        return ret;
    }

    /**
     * Returns 0 for an empty string and Long.MAX_VALUE for one that does not match the pattern.
     */
    private long getSLDateInMilliseconds(String rawDate) {
        long ret = 0;
        if(TextUtils.isEmpty(rawDate)) {
            return ret;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setLenient(false);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = df.parse(rawDate);
        } catch (java.text.ParseException e) {
            ret = Long.MAX_VALUE;
            return ret;
        }

        ret = date.getTime();
        return ret;
    }

    @Override
    public void onFeedResponse(Stream stream) {
        // The progress row is hidden for every response, whether first page or older.
        mMergeAdapter.setActive(mLoadingProgressBar, false);

        // Later older-page requests take their endDate from this page.
        mStream = stream;

        // Seeds newestDate only while it is empty, so later pages do not overwrite it. The gate
        // checks getDate on the first post, while the value comes from the last-modified dates.
        if (TextUtils.isEmpty(newestDate)) {
            // load newest date on initial load
            if (mStream != null && mStream.getContent() != null
                    && !mStream.getContent().isEmpty() && mStream.getContent().get(0) != null
                    && !TextUtils.isEmpty(mStream.getContent().get(0).getDate())) {
                newestDate = getNewestModifiedDate(mStream);
            }
        }

        // A null page, an empty page or one ending in a null post marks the end, and onScroll
        // stops paging. The empty text and banner are forced on only when nothing is listed at
        // all.
        if (stream == null || stream.getContent() == null || stream.getContent().isEmpty()
                || stream.getContent().get(stream.getContent().size() - 1) == null) {
            endOfPosts = true;
            if (isAdded()) {
                setListShown(true);
                if (mAdapter.isEmpty()) {
                    mMergeAdapter.setActive(mEmptyTextView, true);
                    mMergeAdapter.setActive(mEmptySocialStreamBannerView, true);
                }
            }
        }

        if(isAdded()) {
            // Social lookups wait for a Twitter session; without one, onTwitterAuthenticatedEvent
            // starts them later. The newer-posts poll is rescheduled on every response.
            if (((GamedayApplication) getActivity().getApplication()).getTwitterAppSession() != null) {
                loadSocial();
            }

            scheduleNewerSocialPostPoll();
        }
    }

    @Override
    public Class<Stream> getResponseType() {
        return Stream.class;
    }

    /**
     * Returns flat key, value pairs and, as a side effect, stores the computed endDate in
     * curEndTime. With no mStream only eventUid is sent. With a stream, eventUid e1 and an oldest
     * post at T10:15:30 give eventUid, e1, endDate, T10:15:29Z. A key is left out when its value
     * is empty.
     */
    @Override
    public String[] getAdditionalTemplateKeyValues() {
        String eventId = ((GamedayApplication) getActivity().getApplication()).getSelectedEventId();
        curEndTime = getOldestModifiedDate(mStream);

        if (! TextUtils.isEmpty(eventId) && mStream != null && ! TextUtils.isEmpty(curEndTime)) {
            return new String[]{"eventUid", eventId, "endDate", curEndTime};
        } else if (! TextUtils.isEmpty(eventId)) {
            return new String[]{"eventUid", eventId};
        } else if (mStream != null && ! TextUtils.isEmpty(curEndTime)) {
            return new String[]{"endDate", curEndTime};
        }
        return new String[]{};
    }

    /**
     * Registers SocialPostDeserializer for BaseSocialPost, so posts in a parsed Stream are built
     * by it rather than by Gson's default reflection.
     */
    @Override
    public GsonBuilder getGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(BaseSocialPost.class, new SocialPostDeserializer());
        return builder;
    }

    /**
     * Clears the stream, the caches and the end flag, and stores the new sport. When a section is
     * set, it also rebuilds the adapters with all filters on and loads the first page again.
     * Unlike onRefreshRequest, it leaves curEndTime, isLoading and previousTotal as they were.
     */
    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent event) {
        if(isAdded() && event != null) {
            resetList();
            mStream = null;
            endOfPosts = false;

            mScoreboardView.setLoading();
            mBugScoreboardView.setLoading();

            getAppState().setCurrentSport(event.sport);

            if (mSection != null) {
                if (mAdapter != null) {
                    mAdapter.clear();

                    shouldShowInstagram = true;
                    shouldShowTweets = true;
                    shouldShowFacebook = true;
                }

                setListShown(false);

                setScoreboardViewLoading();

                setListShownNoAnimation(false);

                initAdapter();
                loadFeed();

            }
            // Visibility follows the newly stored sport: hidden when there is no sport or when the
            // sport hides scoreboards.
            mBugScoreboardView.setVisibility(getAppState().getCurrentSport() == null || getAppState().getCurrentSport().hidesScoreBoard() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns null whenever the fragment is not added.
     */
    public SLAppState getAppState() {
        return isAdded() ? ((GamedayApplication) getActivity().getApplication()).getAppState() : null;
    }

    /**
     * Both scoreboard views exist only when mShowScoreboardView was true in onActivityCreated.
     */
    private void setScoreboardViewLoading() {
        mScoreboardView.setLoading();
        mBugScoreboardView.setLoading();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Worked example of the threshold test below: with 20 rows, 5 visible and the first visible at
     * 14, 20 - 5 = 15 is not above 14 + 1 = 15, so an older page is due. totalItemCount counts
     * every merge-adapter row, while previousTotal counts only posts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (endOfPosts) {
            return;
        }
        if (isLoading) {
            // If it’s still loading, we check to see if the post count has
            // changed, if so we conclude it has finished loading and update the
            // total post count. The progress row is not a post.
            if (mAdapter.getCount() > previousTotal) {
                isLoading = false;
                previousTotal = mAdapter.getCount();
            }
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to load more data.
        if (!isLoading && totalItemCount != 0 &&
                ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {

            // Acts only when mScrollingDirection is neither DIRECTION_NO_SCROLL nor DIRECTION_SCROLLING_UP.
            if (mScrollingDirection != DIRECTION_SCROLLING_UP && mScrollingDirection != DIRECTION_NO_SCROLL) {
                if(refreshing) {
                    refreshing = false;
                } else {
                    if (mAdapter != null && !mAdapter.isEmpty()) {
                        // Without a network the progress row is hidden and isLoading stays false,
                        // so the next scroll past the threshold tries again.
                        if (!GamedayApplication.isNetworkAvailable(getActivity())) {
                            mMergeAdapter.setActive(mLoadingProgressBar, false);
                        } else {

                            if (getResources().getBoolean(R.bool.send_analytics) && getAppState().getCurrentSport() != null) {
                                String label = AnalyticsUtil.buildLabel(getAppState().getCurrentSport().getSportName(), curEndTime, null);
                                AnalyticsUtil.sendAnalyticsEvent("Stream", "Loaded More Content", label);
                            }
                            // isLoading is set before the duplicate check, so even a skipped
                            // request waits for the post count to grow before paging again.
                            isLoading = true;
                            previousTotal = mAdapter.getCount();

                            // curEndTime still holds the endDate of the last request. When the
                            // current stream's oldest date gives the same value, the page would
                            // repeat, so no request is sent.
                            if (! curEndTime.equalsIgnoreCase(getOldestModifiedDate(mStream))) {
                                cancelRequests();
                                // Uses the older-posts section id with this fragment as handler,
                                // whose getAdditionalTemplateKeyValues supplies endDate from the
                                // current mStream.
                                mUrlBeingRequested = SLFeedLoader.getInstance().loadFeedBySection(getAppState(), getString(R.string.section_id_gameday_stream_older), this);
                                mMergeAdapter.setActive(mLoadingProgressBar, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A separate handler for the newer-posts poll, so its results never replace mStream. It holds
     * the application and fragment weakly, so a scheduled poll does not by itself keep them
     * reachable; when the fragment is collected or not added, responses and errors do nothing.
     */
    public static class NewerSocialPostsFeedLoadHandler implements SLFeedLoaderHandler<Stream> {
        WeakReference<GamedayApplication> application;
        WeakReference<GameDaySocialFragment> fragment;

        public NewerSocialPostsFeedLoadHandler(GamedayApplication application, GameDaySocialFragment fragment) {
            this.application = new WeakReference<GamedayApplication>(application);
            this.fragment = new WeakReference<GameDaySocialFragment>(fragment);
        }

        @Override
        public void onFeedError(SLFeedLoaderError error) {
            // An error is passed on as a null stream, which still reschedules the poll.
            if (fragment != null && fragment.get() != null && fragment.get().isAdded()) {
                fragment.get().onNewSocialPostsResponse(null);
            }
        }

        @Override
        public void onFeedResponse(Stream stream) {
            if (fragment != null && fragment.get() != null && fragment.get().isAdded()) {
                fragment.get().onNewSocialPostsResponse(stream);
            }
        }

        @Override
        public Class<Stream> getResponseType() {
            return Stream.class;
        }

        /**
         * Pairs keys as the fragment's version does, but sends startDate from the static
         * newestDate; once the application is collected, no keys are sent.
         */
        @Override
        public String[] getAdditionalTemplateKeyValues() {
            if (application != null && application.get() != null) {
                String eventId = application.get().getSelectedEventId();
                if (! TextUtils.isEmpty(eventId) && ! TextUtils.isEmpty(newestDate)) {
                    return new String[]{"eventUid", eventId, "startDate", newestDate};
                } else if (! TextUtils.isEmpty(eventId)) {
                    return new String[]{"eventUid", eventId};
                } else if (! TextUtils.isEmpty(newestDate)) {
                    return new String[]{"startDate", newestDate};
                }
            }
            return new String[]{};
        }

        @Override
        public GsonBuilder getGsonBuilder() {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(BaseSocialPost.class, new SocialPostDeserializer());
            return builder;
        }
    }

    /**
     * Reschedules first, so polling continues whatever the answer. A non-empty answer advances
     * newestDate past its newest post, so the next poll asks only for later posts, and it raises
     * MainActivity's new-posts icon. The posts themselves are not added to the list here.
     */
    public void onNewSocialPostsResponse(Stream stream) {
        scheduleNewerSocialPostPoll();

        if (stream != null && stream.getContent() != null && !stream.getContent().isEmpty()) {
            newestDate = getNewestModifiedDate(stream);

            // show new posts icon in menu
            if(isAdded()) {
                ((MainActivity) getActivity()).showNewPostsIcon = true;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }
}
