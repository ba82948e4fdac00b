/*
 * Main screen of the app: it turns the config's "default" sections into up to five bottom tabs,
 * puts one content fragment per selected section into the content frame, and runs the launch
 * dialogs (update, OS support, welcome, location opt-in, what's new, rate and review). Navigation
 * goes through Otto buses: a tab tap hands its Page to NavigationStateFragment, and a
 * SectionSelectedEvent arriving in onSectionSelectedEvent may show an interstitial, then calls
 * initFragments to build and commit the fragment and reloads the event feeds. The event,
 * media-events and live-media feed loaders are started by sport selection, resume and refresh, and
 * stopped on pause. Their results come back as bus events that update mEvent, the media tab's live
 * badge and the championship action-bar icon. Live audio is played by sending intents to
 * GameDayAudioService and reading its state back through a short bind. A picture-in-picture video
 * player is kept playing across section changes.
 */
package com.elvaria.android.gameday.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkEventDetailEnd;
import com.dranotix.amgr.sdk.objects.AmgrSdkEventDetailStart;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLogoutEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.GsonBuilder;
import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;
import com.velmenix.android.PlayerDomain;
import com.velmenix.android.imasdk.VelmenixIMAManager;
import com.velmenix.android.item.Stream;
import com.velmenix.android.ui.VelmenixPlayerLayoutController;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.ExperienceSectionClickEvent;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.SettingsSectionClickEvent;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.state.event.WebSectionClickEvent;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.ChampionshipGameSelectedEvent;
import com.elvaria.android.gameday.events.CloseAppEvent;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.events.LiveMediaUpdatedEvent;
import com.elvaria.android.gameday.events.LocationServicesChangedEvent;
import com.elvaria.android.gameday.events.MainOnActivityResultEvent;
import com.elvaria.android.gameday.events.MediaEventsUpdateEvent;
import com.elvaria.android.gameday.events.PlayAudioEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.gameday.events.SponsorLoadedEvent;
import com.elvaria.android.gameday.events.StatDescriptorsLoadedEvent;
import com.elvaria.android.gameday.events.TicketsLinkClickedEvent;
import com.elvaria.android.gameday.events.TwitterAuthenticatedEvent;
import com.elvaria.android.gameday.events.TwitterUserLoginEvent;
import com.elvaria.android.gameday.feed.EventFeedLoader;
import com.elvaria.android.gameday.feed.LiveMediaFeedLoader;
import com.elvaria.android.gameday.feed.MediaEventsFeedLoader;
import com.elvaria.android.gameday.fragment.FanGuideListFragment;
import com.elvaria.android.gameday.fragment.GameCenterFragment;
import com.elvaria.android.gameday.fragment.GameDayGoogleMapFragment;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayBracketFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.fragment.NavigationStateFragment;
import com.elvaria.android.gameday.fragment.ScheduleDetailFragment;
import com.elvaria.android.gameday.fragment.ScoresAndSchedulesFragment;
import com.elvaria.android.gameday.fragment.SwipeRefreshListFragment;
import com.elvaria.android.gameday.gimbal.GimbalAdapter;
import com.elvaria.android.gameday.gimbal.GimbalDialogFragment;
import com.elvaria.android.gameday.gimbal.SLGimbalFactory;
import com.elvaria.android.gameday.model.SchoolColors;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.model.Sponsors;
import com.elvaria.android.gameday.model.TabSection.Page;
import com.elvaria.android.gameday.observer.SLOnClickListener;
import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AlertUtils;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.ColorUtils;
import com.elvaria.android.gameday.utils.CroutonUtils;
import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.gameday.utils.StringUtils;
import com.elvaria.android.gameday.utils.Version;
import com.elvaria.android.gameday.view.AudioStatusView;
import com.elvaria.android.gameday.view.DraggableVelmenixPlayerView;
import com.elvaria.android.gameday.view.ParallaxViewPager;
import com.elvaria.android.gameday.view.RateReviewDialog;
import com.elvaria.android.gameday.view.UpdateDialog;
import com.elvaria.android.gameday.view.WelcomeDialog;
import com.elvaria.android.gameday.view.WhatsNewDialog;
import com.elvaria.android.gameday.zos.LocationServicesOptInDialog;
import com.elvaria.android.media.velmenix.SLStreamSelector;
import com.elvaria.android.media.service.IAudioService;
import com.elvaria.android.media.service.AudioService;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaEvents;
import com.elvaria.android.model.media.MediaStream;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.model.social.Social;
import com.elvaria.android.navigation.activity.SportSelectorActivity;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.observer.GimbalGeofenceObservable;
import com.elvaria.android.observer.GimbalGeofenceObserver;
import com.elvaria.android.utils.ActionbarIconResizeTransformation;
import com.elvaria.android.utils.NavigationUtils;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.google.PlayServicesUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fields this class reads but does not declare, such as mSelectedSection, mSelectedSport,
 * mPreferredSelectedSection, mPreferredSelectedSport, mShouldCreateNewFragment, mSportSelector and
 * target, are inherited from SportSelectorActivity. The interfaces make this activity the tab
 * listener, the geofence observable, and the receiver of the Amgr SDK gateway's event, leaving and
 * logout callbacks.
 */
public class MainActivity extends SportSelectorActivity implements SLOnClickListener.OnClickListener,
        TabLayout.OnTabSelectedListener, GimbalGeofenceObservable, AmgrSdkGatewayFragment.OnAmgrSdkEventListener,
        AmgrConfig.AmgrSdkGatewayLeavingListener, AmgrConfig.OnTmLogoutListener {

    /**
     * Selector for shouldShowDialog: a mandatory update, decided by comparing the installed
     * version with the config's minimum version.
     */
    public static final String FORCE_UPDATE_KEY = "force_update";
    /**
     * Selector for shouldShowDialog: an optional update, decided by comparing the installed
     * version with the config's latest version.
     */
    public static final String UPGRADE_AVAILABLE_KEY = "update_available";
    /**
     * Preference holding the versionName that was current when the welcome or what's-new dialog
     * last ran, so that what's new appears once per new version.
     */
    public static final String VERSION_STRING_KEY = "version_string_key";
    /**
     * Selector for shouldShowDialog: the welcome dialog, which is shown only while
     * SHARED_PREFERENCE_HAS_SEEN_WELCOME is absent.
     */
    public static final String WELCOME_SCREEN_KEY = "welcome_screen_key";


    /**
     * App-config metadata key for the newest version string. An installed version below it offers
     * the optional update.
     */
    public static final String LATEST_VERSION_KEY = "androidAppLatestVersion";
    /**
     * Metadata key for the lowest allowed version string. An installed version below it forces the
     * mandatory update dialog.
     */
    public static final String MINIMUM_VERSION_KEY = "androidAppMinimumVersion";
    /**
     * Metadata key for the lowest supported Android SDK level. isOSSupported casts its value to
     * Double before comparing it with Build.VERSION.SDK_INT.
     */
    public static final String OS_MINIMUM_KEY = "androidSystemMinimumVersion";
    /**
     * Metadata key for the text of the unsupported-OS dialog. Unless this key is present, the OS
     * check passes, and unless the text is non-empty, no dialog appears.
     */
    public static final String OS_MINIMUM_KEY_MESSAGE = "androidSystemUpgradeRequiredMessage";
    /**
     * Metadata text for the mandatory update dialog. Unless this key exists, isUpdateAvailable
     * reports no mandatory update.
     */
    public static final String UPGRADE_REQUIRED_MESSAGE_KEY = "androidAppUpgradeRequiredMessage";
    /**
     * Metadata text for the optional update dialog. showUpdateDialog also falls back to it when a
     * mandatory update has an empty required message.
     */
    public static final String UPGRADE_OPTIONAL_MESSAGE_KEY = "androidAppUpgradeOptionalMessage";

    /**
     * Preference read in onStart and onConfigDataReady. While it is true, onStart skips the forced
     * config check, and onConfigDataReady counts one start toward the rate-review prompt and then
     * clears the flag.
     */
    public static final String INITIAL_LAUNCH_FLAG = "initial_launch_flag";


    /**
     * Preference whose presence alone, whatever its value, marks the welcome dialog as seen. It
     * also gates the what's-new check.
     */
    public static final String SHARED_PREFERENCE_HAS_SEEN_WELCOME = "shared_preference_has_seen_welcome";
    /**
     * Preference counter of starts used by showRateReviewDialog. It is raised by one on each
     * initial launch and reset to 1 after passing 5 while no rate choice is stored.
     */
    public static final String SHOW_RATE_REVIEW_DIALOG_KEY = "show_rate_review_dialog_key";
    /**
     * Preference read by showRateReviewDialog. While it is false, the start counter keeps cycling,
     * so the prompt can come back.
     */
    public static final String RATE_REVIEW_SELECTION_HAS_BEEN_MADE = "rate_review_selection_has_been_made";
    /**
     * Preference written as true every time the what's-new dialog opens.
     */
    public static final String SHOULD_SHOW_ALERTS_WHEN_WHATS_NEW_DISMISSED = "should_show_alerts_when_whats_new_dismissed";


    /**
     * Saved-state flags and pager positions. onSaveInstanceState writes them for each dialog
     * showing, and restoreSavedInstanceState reopens at most one dialog after recreation, in a
     * fixed priority order.
     */
    public static final String EXTRA_LOCATION_SERVICES_DIALOG_SHOWING = "extra_zos_dialog_showing";
    public static final String EXTRA_UPDATE_DIALOG_SHOWING = "extra_update_dialog_showing";
    public static final String EXTRA_WELCOME_DIALOG_SHOWING = "extra_welcome_dialog_showing";
    public static final String EXTRA_WHATS_NEW_DIALOG_SHOWING = "extra_whats_new_dialog_showing";
    public static final String EXTRA_WELCOME_DIALOG_CUR_PAGE = "extra_welcome_dialog_cur_page";
    public static final String EXTRA_WHATS_NEW_DIALOG_CUR_PAGE = "extra_whats_new_dialog_cur_page";
    public static final String EXTRA_RATE_REVIEW_DIALOG_SHOWING = "extra_rate_review_dialog_showing";
    public static final String EXTRA_INTERSTITIAL_AD_SHOWING = "extra_interstitial_ad_showing";

    /**
     * Metadata keys whose values are the display tags for the championship game and two playoff
     * games. Each value plus "AppIcon" is the metadata key of that game's action-bar icon URL
     * template.
     */
    public static final String CHAMPIONSHIP_TAG = "championship_tag";
    public static final String PLAYOFF_TAG_1 = "playoff_tag_1";
    public static final String PLAYOFF_TAG_2 = "playoff_tag_2";

    /**
     * Interstitial pacing state kept in preferences: the time in milliseconds of the last
     * interstitial and how many have been shown. onCreate resets both, so pacing starts over each
     * time the activity is created.
     */
    public static final String SHARED_PREFERENCE_LAST_INTERSTITIAL_KEY = "shared_preferences_last_interstitial_key";
    public static final String SHARED_PREFERENCE_INTERSTITIAL_COUNT_KEY = "shared_preferences_interstitial_count_key";
    /**
     * Metadata keys for the number of seconds between interstitials. The first key applies while
     * the shown count is 0, and the second applies after that.
     */
    public static final String FIRST_INTERSTITIAL_IN_SECONDS = "firstInterstitialInSeconds";
    public static final String OTHER_INTERSTITIAL_IN_SECONDS = "otherInterstitialInSeconds";
    /**
     * Start count at which the rate-review dialog opens. It is read from an integer resource in
     * onCreate, despite the constant-style name.
     */
    private int NUMBER_OF_STARTS_TO_SHOW_RATE_REVIEW_DIALOG;


    private WelcomeDialog mWelcomeDialog;

    /**
     * True only for a fresh creation (no saved state). The first tab selection or reselection
     * sends its screen-view analytics with false as the last argument and clears this flag; later
     * ones send true.
     */
    boolean isLandingPage;

    boolean sendAnalytics;

    SharedPreferences preferences;


    /**
     * Shared by the update dialogs and the unsupported-OS dialog. Each show method builds a new
     * dialog only while this is null, so at most one of them is ever created per activity
     * instance.
     */
    private Dialog mUpdateDialog = null;

    private WhatsNewDialog mWhatsNewDialog;
    private LocationServicesOptInDialog mLocationServicesDialog;

    /**
     * Row view of the list item whose inline video is playing. stopVideo hides its playing overlay
     * and shows its media controls again.
     */
    public View mPlayingView;


    private static final int CONTENT_FRAME_RES_ID = R.id.activity_main_content_container;
    private EventFeedLoader mEventFeedLoader;
    private MediaEventsFeedLoader mMediaEventsFeedLoader;

    /**
     * Section shown before the current one. It is passed to some fragments, tells whether the
     * scores screen was reached from audio, and is where isLeaving returns to.
     */
    private Section mPreviouslySelectedSection = null;
    /**
     * Section that onPause saves in place of the audio section, so that the next launch restores
     * the section the user came to audio from.
     */
    public Section mLiveAudioPreviousSection = null;
    private Dialog mErrorDialog;
    private ProgressDialog mProgressDialog;
    private boolean mIsLoadingFeed = false;
    private SponsorFeedLoadHandler mSponsorFeedLoadHandler;
    private FacebookTokenFeedLoadHandler mFacebookTokenFeedLoadHandler;
    private SchoolColorsFeedLoadHandler mSchoolColorsFeedLoadHandler;
    private boolean mHasSeenAd = false;
    /**
     * Lets onEventUpdated set the championship action-bar icon only on the first event update of
     * this activity instance.
     */
    private boolean mShouldSetIcon = true;
    private Dialog mRateReviewDialog = null;
    public ViewGroup mCroutonContainer;
    private Fragment mCurrentFragment = null;

    /**
     * Maps each tab's config Section to its Page. Insertion order equals tab position, which
     * getTabFromIndex, getIndexFromTab and getMediaTabIndex rely on when they count through
     * values().
     */
    private LinkedHashMap<Section, Page> mSectionTabMap;

    private AudioStatusView mAudioButton;
    private TabLayout mTabLayout;
    public Menu mOptionsMenu;
    private ShareActionProvider mShareActionProvider;
    private ActionBar mToolbar;
    private TextView mTitleTextView;

    private GimbalGeofenceObserver mGeoFenceObserver;

    public static final String TAG_CONTENT_CONTAINER = "content_fragment";

    public static final String TAG_NAVIGATION_STATE_FRAGMENT = "navigation_state_fragment";

    private GameDayMoreFragment mMoreFragment = null;

    private InterstitialAd mInterstitialAd;

    /**
     * Time of the last no-list banner load. showNoListViewBanner loads a new ad only when more
     * than 3000 ms have passed, across every container it is called with.
     */
    private long mLastNoListViewBannerPublish = 0;
    private GimbalEventReceiver gimbalEventReceiver;
    /**
     * Gimbal dialog bundles waiting to be shown. GimbalEventReceiver fills it and
     * showGimbalDialogs empties it after showing.
     */
    private List<Bundle> mBundles;

    /**
     * Set from the notification extra in onNewIntent. It makes the next section change skip the
     * interstitial check once, and incrementSectionForAd then clears it.
     */
    private boolean fromNotification = false;
    /**
     * The audio request taken from the last PlayAudioEvent. playAudioStream needs audioId or
     * audioMedia to be set and builds the tracking label from audioEvent.
     */
    private String audioId;
    private EventWrapper audioEvent;
    private Media audioMedia;

    public Event mEvent;
    private List<Event> liveMediaEvents;
    public Event mFeaturedEvent;
    public boolean showNewPostsIcon;

    private SportSelectorAdCallback mSpotSelectorAdCallback;
    private MediaEvents mMediaEvents;

    /**
     * Schedule list position and tab remembered for the schedules screen. -1 means none, and both
     * are reset whenever a sport is selected.
     */
    private int mSelectedScheduleCardPosition = -1;
    private int mSelectedScheduleListTab = -1;

    public String mAdsetCode;
    /**
     * Set by startNextAudioStream. When the slide-off animation for a stopped or errored state
     * ends, a true value starts playAudioStream for the queued request and the flag is cleared.
     */
    private boolean isStartingNextAudioStream;

    // Velmenix vars
    public VelmenixPlayer mPlayer;
    /**
     * Video player setup read from config metadata in onCreate. mPlayer stays null when any of the
     * four keys is missing, and every video method here checks for null first.
     */
    public String mDomain;
    public String mPcode;
    public String mPlayingUid;
    public boolean hasShownPip = false;
    /**
     * True only when onConfigurationChanged switched to fullscreen because of a turn to landscape,
     * so that the turn back to portrait undoes only that automatic fullscreen.
     */
    public boolean fullscreenSetOnRotation = false;
    public VelmenixIMAManager mVelmenixIMAManager;
    public VelmenixPlayerLayoutController mVelmenixPlayerLayoutController;
    public VelmenixPlayerLayout mPipPlayerLayout;
    public DraggableVelmenixPlayerView mDraggableVelmenixPlayerView;
    /**
     * Horizontal offset that parks the audio button off screen: its width plus 10 scaled pixels.
     * The slide-on animation in playAudioStream starts from this value.
     */
    private float audioButtonOffscreenTranslationX;
    /**
     * Last state read from the audio service, compared with AudioService.STATE_* constants. It
     * stays 0 until the first successful bind.
     */
    public int mAudioState = 0;
    private LiveMediaFeedLoader liveMediaFeedLoader;

    /**
     * Receives the audio service's state-changed broadcast while the activity is resumed. Each
     * broadcast triggers a new one-shot bind that reads the state and updates the audio button.
     */
    private BroadcastReceiver mAudioServiceStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindAudioService();
        }
    };

    /**
     * Remembers the in-venue video row request, so that a More fragment created later by
     * initFragments shows the row again when the current sport code matches.
     */
    private boolean mIsShowingInVenueVideoRow = false;
    private String mSportCodeToShowInVenueVideo = "";

    /**
     * Stores the request first, then updates the existing More fragment if there is one. For
     * example, a call with "mbb" while the More tab already exists shows the row now, and a new
     * More fragment shows it again only while the selected sport's code equals "mbb", ignoring
     * case.
     */
    public void showinVenueVideoItemInMoreSection(String sportCodeToShowInVenueVideo) {
        this.mIsShowingInVenueVideoRow = true;
        this.mSportCodeToShowInVenueVideo = sportCodeToShowInVenueVideo;
        if (mMoreFragment != null) {
            mMoreFragment.showinVenueVideoRowInMoreList();
        }
    }

    public void hideinVenueVideoItemInMoreSection() {
        this.mIsShowingInVenueVideoRow = false;
        this.mSportCodeToShowInVenueVideo = "";
        if (mMoreFragment != null) {
            mMoreFragment.hideinVenueVideoRowInMoreList();
        }
    }

    /**
     * Keeps a single observer: each call replaces the previous one, and only the latest one is
     * notified.
     */
    public void addGeoFenceObserver(GimbalGeofenceObserver observer) {
        mGeoFenceObserver = observer;
    }

    @Override
    public void notifyGeofenceObserver() {
        if (mGeoFenceObserver != null) {
            mGeoFenceObserver.onSportSelectionChanged();
        }
    }

    public GameDayMoreFragment getGamedayMoreFragment() {
        return mMoreFragment;
    }

    public void setActionBarTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Callback that showBannerAd runs after the banner has loaded and its container has been shown
     * and animated.
     */
    public interface AdLoadedListener {
        void onAdLoaded();
    }

    public LinkedHashMap<Section, Page> getSectionTabMap() {
        return mSectionTabMap;
    }

    /**
     * Bus subscriber kept apart from the activity and registered on BusProvider in onResume, then
     * unregistered in onPause. A PlayAudioEvent stores the request and then either plays it right
     * away or first stops the current stream.
     */
    private Object mBusSubscriber = new Object() {
        @Subscribe
        @SuppressLint("unused")
        public void onPlayAudio(PlayAudioEvent event) {
            audioId = event.getAudioId();
            audioEvent = event.getMediaEvent();
            audioMedia = event.getMedia();

            // Play right away when nothing is playing, otherwise stop the current stream first
            switch (mAudioState) {
                case AudioService.STATE_ERROR:
                case AudioService.STATE_STOPPED:
                    playAudioStream();
                    break;
                default:
                    // Queues the new request: the current stream is stopped, and the slide-off
                    // animation that follows the stopped state starts the new one.
                    startNextAudioStream();
                    break;
            }
        }
    };

    /**
     * Lets the Amgr SDK check the result for experience upgrades, then sends the result on the bus
     * so that fragments which subscribe can handle their own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AmgrGlobal.checkForExperienceUpgrades(requestCode, resultCode);
        BusProvider.getInstance().post(
                new MainOnActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * The order of steps matters. initCustomTabs assigns mTabLayout, so it must run before the tab
     * listener is set and before updateSportAndSection. Because the listener is attached only
     * after the tabs are built, selecting tab 0 during setup sends no analytics and does not
     * change the section.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            this.isLandingPage = true;
        }
        // Resource flag checked before every analytics call in this class.
        sendAnalytics = this.getResources().getBoolean(R.bool.send_analytics);

        mEventFeedLoader = new EventFeedLoader(this);
        mMediaEventsFeedLoader = new MediaEventsFeedLoader(this);
        mSponsorFeedLoadHandler = new SponsorFeedLoadHandler(this);
        mFacebookTokenFeedLoadHandler = new FacebookTokenFeedLoadHandler(this);
        mSchoolColorsFeedLoadHandler = new SchoolColorsFeedLoadHandler(this);
        NUMBER_OF_STARTS_TO_SHOW_RATE_REVIEW_DIALOG = getResources().getInteger(R.integer.number_of_starts_to_show_rate_review_dialog);

        mCroutonContainer = (ViewGroup) this.findViewById(R.id.activity_main_crouton_container);
        // The fragment lifecycle callbacks are registered before any fragment is restored, so an
        // Amgr SDK screen resumed after recreation still gets its bar set up. With false, only
        // fragments directly in this manager are seen.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mSdkScreenBar, false);

        // Reopens a dialog that was showing before recreation and then repeats the version and OS
        // checks. It runs before the tabs and player exist, so the dialogs it opens must not need
        // them.
        restoreSavedInstanceState(savedInstanceState);

        // Restarts interstitial pacing: with the count at 0, the first interstitial waits the
        // first-interval seconds, counted from this moment.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit()
                .putLong(SHARED_PREFERENCE_LAST_INTERSTITIAL_KEY, System.currentTimeMillis())
                .putInt(SHARED_PREFERENCE_INTERSTITIAL_COUNT_KEY, 0)
                .commit();

        //start monitoring geo fences if enabled previously.
        if (SLGimbalFactory.enableGimbal(getApplicationContext()) &&
                preferences.getBoolean("shared_preference_enable_location_services", false)) {
            // Gimbal monitoring starts again only when the build allows it and the user opted in
            // earlier through the location-services preference.
            SLGimbalFactory.getGimbal(this);
        }

        initTwitterFabricGuestLogin();
        instantiateNavigationStateFragment();
        initCustomTabs();
        mTabLayout.setOnTabSelectedListener(this);
        updateSportAndSection();

        // scaledDensity turns the dp margins below into pixels. For example, at density 2.0 the
        // picture-in-picture player sits 96 px above the bottom and 8 px from each side.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.scaledDensity;
        // Sets the stream selector for the player library before any player is created.
        Stream.setStreamSelector(new SLStreamSelector());
        if (getAppState().getAppConfig().getMetadata().containsKey("velmenixAdsetCodeINT") &&
                getAppState().getAppConfig().getMetadata().containsKey("velmenixAdsetCodePROD") &&
                getAppState().getAppConfig().getMetadata().containsKey("velmenixDomain") &&
                getAppState().getAppConfig().getMetadata().containsKey("velmenixPartnerCode")) {
            mPcode = (String) getAppState().getAppConfig().getMetadata().get("velmenixPartnerCode");
            mDomain = (String) getAppState().getAppConfig().getMetadata().get("velmenixDomain");
            // Boolean resource choosing between the INT and PROD adset codes from the config.
            if (getResources().getBoolean(R.bool.velmenix_asset_code_int))
                mAdsetCode = (String) getAppState().getAppConfig().getMetadata().get("velmenixAdsetCodeINT");
            else
                mAdsetCode = (String) getAppState().getAppConfig().getMetadata().get("velmenixAdsetCodePROD");
            mPlayer = new VelmenixPlayer(this.mPcode, new PlayerDomain(mDomain));
        }

        this.mDraggableVelmenixPlayerView = (DraggableVelmenixPlayerView) this.findViewById(R.id.velmenix_pip_player);
        mDraggableVelmenixPlayerView.setBottomMargin(48f * density);
        mDraggableVelmenixPlayerView.setLeftMargin(4f * density);
        mDraggableVelmenixPlayerView.setRightMargin(4f * density);
        mPipPlayerLayout = mDraggableVelmenixPlayerView.getPlayer();

        mAudioButton = (AudioStatusView) this.findViewById(R.id.audio_button);
        // The audio button starts hidden and shifted right by this offset. playAudioStream slides
        // it in, and the end of a stop animation returns it to this offset.
        audioButtonOffscreenTranslationX = mAudioButton.getWidth() + 10f * density;
        mAudioButton.setBottomMargin(10f * density);
        mAudioButton.setLeftMargin(10f * density);
        mAudioButton.setRightMargin(10f * density);
        mAudioButton.setIcon(AudioStatusView.Icon.Pause);
        mAudioButton.setTranslationX(audioButtonOffscreenTranslationX);
        mAudioButton.setVisibility(View.GONE);

        // Filter for the service's state-changed action. It is used when
        // mAudioServiceStateListener is registered in onResume.
        mAudioServiceStateIntentFilter = new IntentFilter();
        mAudioServiceStateIntentFilter.addAction("com.elvaria.android.media.service.AudioService.STATE_CHANGED");

        // Live media feed loader shared with fragments through getLiveMediaFeedLoader. It is
        // loaded in onResume and on sport selection, and paused in onPause.
        liveMediaFeedLoader = new LiveMediaFeedLoader(this);
    }

    /**
     * Does nothing on a fresh start. After recreation, the first saved flag found wins, in this
     * order: welcome, update, rate review, what's new, interstitial, location services. Then a
     * mandatory update, an optional update or the unsupported-OS dialog is checked for separately.
     * Because mUpdateDialog must be null, none of these opens a second update dialog.
     */
    private void restoreSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_WELCOME_DIALOG_SHOWING) &&
                    savedInstanceState.getBoolean(EXTRA_WELCOME_DIALOG_SHOWING)) {
                showWelcomeDialog();
                if (savedInstanceState.containsKey(EXTRA_WELCOME_DIALOG_CUR_PAGE)) {
                    if (mWelcomeDialog != null) {
                        // The pager is restored only when it is found and already has an adapter.
                        // Otherwise the dialog opens on its first page.
                        ViewPager pager = (ViewPager) mWelcomeDialog.findViewById(R.id.pager);
                        if (pager != null && pager.getAdapter() != null) {
                            pager.setCurrentItem(savedInstanceState.getInt(EXTRA_WELCOME_DIALOG_CUR_PAGE));
                        }
                    }
                }
            } else if (savedInstanceState.containsKey(EXTRA_UPDATE_DIALOG_SHOWING) && savedInstanceState.getBoolean(EXTRA_UPDATE_DIALOG_SHOWING)) {
                initFirstRunDialog();
            } else if (savedInstanceState.containsKey(EXTRA_RATE_REVIEW_DIALOG_SHOWING) && savedInstanceState.getBoolean(EXTRA_RATE_REVIEW_DIALOG_SHOWING)) {
                showRateReviewDialog();
            } else if (savedInstanceState.containsKey(EXTRA_WHATS_NEW_DIALOG_SHOWING) && savedInstanceState.getBoolean(EXTRA_WHATS_NEW_DIALOG_SHOWING)) {
                showWhatsNewDialog();
                if (savedInstanceState.containsKey(EXTRA_WHATS_NEW_DIALOG_CUR_PAGE)) {
                    if (mWhatsNewDialog != null) {
                        ViewPager pager = (ViewPager) mWhatsNewDialog.findViewById(R.id.pager);
                        if (pager != null && pager.getAdapter() != null) {
                            pager.setCurrentItem(savedInstanceState.getInt(EXTRA_WHATS_NEW_DIALOG_CUR_PAGE));
                        }
                    }
                }
            } else if (savedInstanceState.containsKey(EXTRA_INTERSTITIAL_AD_SHOWING) && savedInstanceState.getBoolean(EXTRA_INTERSTITIAL_AD_SHOWING)) {
                showInterstitialAd();
            } else if (savedInstanceState.containsKey(EXTRA_LOCATION_SERVICES_DIALOG_SHOWING) &&
                    savedInstanceState.getBoolean(EXTRA_LOCATION_SERVICES_DIALOG_SHOWING)) {
                showLocationServicesDialog();
            }

            // The mandatory check comes first, so the optional dialog appears only when the
            // installed version is not below the minimum, and the OS message appears only when no
            // update applies.
            if (isUpdateAvailable(MINIMUM_VERSION_KEY, UPGRADE_REQUIRED_MESSAGE_KEY)) {
                showUpdateDialog(true);
            } else if (isUpdateAvailable(LATEST_VERSION_KEY, UPGRADE_OPTIONAL_MESSAGE_KEY)) {
                showUpdateDialog(false);
            } else if (!isOSSupported(OS_MINIMUM_KEY, OS_MINIMUM_KEY_MESSAGE)) {
                showOSNotSupportedDialog();
            }
        }
    }

    /**
     * Called when sports and sections have loaded. With nothing selected and nothing preferred, it
     * selects the first sport in the app state's list by posting on NavigationBus.
     */
    @Override
    public void sportsAndSectionsLoaded() {
        if (mSelectedSection == null && mPreferredSelectedSection == null && mSelectedSport == null &&
                mPreferredSelectedSport == null) {
            NavigationBus.getInstance().post(new SportSelectedEvent(getAppState().getSports().get(0)));
        }
    }

    private int tabLayoutBackgroundColor;

    /**
     * Picks the tab bar colour from how far the primary colour is from black. A distance of 200 or
     * more darkens it to 0.8 brightness, under 25 uses 80%-transparent white, and anything between
     * brightens it to 1.4. For example, a distance of 120 takes the 1.4 branch.
     */
    private void setTabBarColorTint() {
        double primaryColorDistanceFromBlack = ColorUtils.caculateColorDistance(getResources().getColor(R.color.app_primary_1), getResources().getColor(android.R.color.black));
        if (primaryColorDistanceFromBlack >= 200) {
            tabLayoutBackgroundColor = ColorUtils.adjustColorBrightness(getResources().getColor(R.color.app_primary_1), 0.8f);
            mTabLayout.setBackgroundColor(tabLayoutBackgroundColor);
        } else if (primaryColorDistanceFromBlack < 25) {
            tabLayoutBackgroundColor = getResources().getColor(R.color.white_80_percent_transparent);
            mTabLayout.setBackgroundColor(tabLayoutBackgroundColor);
        } else {
            tabLayoutBackgroundColor = ColorUtils.adjustColorBrightness(getResources().getColor(R.color.app_primary_1), 1.4f);
            mTabLayout.setBackgroundColor(tabLayoutBackgroundColor);
        }
    }

    /**
     * Adds the headless NavigationStateFragment by tag only when it is not already there, for
     * example after recreation, so there is one instance per activity. onTabSelected finds it by
     * this tag.
     */
    private void instantiateNavigationStateFragment() {
        NavigationStateFragment navStateFrag = getNavigationStateFragment();
        if (navStateFrag == null) {
            navStateFrag = new NavigationStateFragment();
            /*
             * This fragment is not added to the back stack, so only a
             * single instance of it exists.
             */
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                    .add(navStateFrag, TAG_NAVIGATION_STATE_FRAGMENT).commit();
        }

    }

    public NavigationStateFragment getNavigationStateFragment() {
        return (NavigationStateFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_NAVIGATION_STATE_FRAGMENT);
    }

    public TabLayout getTabLayout() {
        return this.mTabLayout;
    }

    /**
     * Creates five empty tabs once, with the first one selected. Tabs with no matching section
     * keep no custom view and map to no Page.
     */
    private void addTabs() {
        if (mTabLayout.getTabCount() < 1) {
            mTabLayout.addTab(mTabLayout.newTab(), 0, true);
            mTabLayout.addTab(mTabLayout.newTab(), 1, false);
            mTabLayout.addTab(mTabLayout.newTab(), 2, false);
            mTabLayout.addTab(mTabLayout.newTab(), 3, false);
            mTabLayout.addTab(mTabLayout.newTab(), 4, false);
        }
    }

    /**
     * Builds a tab view for a Page. When the Page has a custom layout resource, that layout is
     * returned and its image is found by btn_media_tab_image. Otherwise the default main_nav_tab
     * view is returned. In both cases the title and state-list icon come from the Page.
     */
    private View createCustomTabView(Page sectionEnum) {
        View customNavView = LayoutInflater.from(this).inflate(R.layout.main_nav_tab, null);

        View navView = customNavView;
        View topRowSpacer = customNavView.findViewById(R.id.main_nav_tab_top_row);
        View secondRowSpacer = customNavView.findViewById(R.id.main_nav_tab_second_row);
        View bottomRowSpacer = customNavView.findViewById(R.id.main_nav_tab_bottom_spacer);

        ImageView sectionEnumImgView = (ImageView) customNavView.findViewById(R.id.main_nav_tab_image);
        if (sectionEnum.getCustomLayoutResource() > 0) {
            navView = LayoutInflater.from(this).inflate(sectionEnum.getCustomLayoutResource(), null);
            sectionEnumImgView = (ImageView) navView.findViewById((R.id.btn_media_tab_image));
            topRowSpacer.setVisibility(View.VISIBLE);
            secondRowSpacer.setVisibility(View.VISIBLE);
            bottomRowSpacer.setVisibility(View.VISIBLE);
        } else {
            topRowSpacer.setVisibility(View.GONE);
            secondRowSpacer.setVisibility(View.GONE);
            bottomRowSpacer.setVisibility(View.GONE);
        }

        topRowSpacer.requestLayout();
        secondRowSpacer.requestLayout();
        bottomRowSpacer.requestLayout();

        TextView sectionEnumTxtView = (TextView) navView.findViewById(R.id.main_nav_tab);
        sectionEnumTxtView.setText(sectionEnum.getTitle(this));
        Drawable sectionIcon = sectionEnum.getStateListDrawable(this);
        sectionEnumImgView.setImageDrawable(sectionIcon);
        return navView;
    }

    /**
     * Places the view on the tab at that position, which must be below five, and selects tab 0.
     */
    private void inflateCustomTabView(int whichTab, Page sectionEnum) {
        View customNavView = createCustomTabView(sectionEnum);
        TabLayout.Tab t = mTabLayout.getTabAt(whichTab).setCustomView(customNavView);
        if (whichTab == 0)
            t.select();
    }

    /**
     * Keeps, in config order, the first five "default" sections whose ids are one of seven known
     * ids. For example, [live, news, media, more, map, schedules, stream] gives the tabs live,
     * media, more, map and schedules: news is skipped as unknown and stream is cut off by the
     * limit. Sections with a null id are skipped. When config or sections are missing,
     * SplashActivity is started and no tabs are mapped.
     */
    private void initCustomTabs() {
        mTabLayout = (TabLayout) findViewById(R.id.activity_main_tablayout);
        setTabBarColorTint();

        addTabs();

        this.mSectionTabMap = new LinkedHashMap<>();
        List<Section> sections = new ArrayList<>();
        int sectionCount = 0;
        if (getAppState() != null && getAppState().getAppConfig() != null &&
                getAppState().getAppConfig().getSections() != null &&
                getAppState().getAppConfig().getSections().containsKey("default")) {
            for (Section section : getAppState().getAppConfig().getSections().get("default")) {
                if (section.getId() != null) {
                    if (section.getId().equalsIgnoreCase("rankings_static")
                            || section.getId().equalsIgnoreCase("stream") || section.getId().equalsIgnoreCase("live")
                            || section.getId().equalsIgnoreCase("media") || section.getId().equalsIgnoreCase("map")
                            || section.getId().equalsIgnoreCase("schedules") || section.getId().equalsIgnoreCase("more")) {
                        sections.add(section);
                        sectionCount++;
                    }

                    // The count reaches five only through matched sections, so unknown sections
                    // never use up a tab.
                    if (sectionCount >= 5) {
                        break;
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
        // Index i is both the tab position and the map's insertion order, which keeps Page lookups
        // by position consistent with the tabs.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId().equalsIgnoreCase("rankings_static")) {
                mSectionTabMap.put(sections.get(i), Page.RANKINGS_STATIC);
                inflateCustomTabView(i, Page.RANKINGS_STATIC);
            } else if (sections.get(i).getId().equalsIgnoreCase("stream")) {
                mSectionTabMap.put(sections.get(i), Page.SOCIAL_STREAM);
                inflateCustomTabView(i, Page.SOCIAL_STREAM);
            } else if (sections.get(i).getId().equalsIgnoreCase("live")) {
                mSectionTabMap.put(sections.get(i), Page.GAME_CENTER);
                inflateCustomTabView(i, Page.GAME_CENTER);
            } else if (sections.get(i).getId().equalsIgnoreCase("media")) {
                mSectionTabMap.put(sections.get(i), Page.MEDIA);
                inflateCustomTabView(i, Page.MEDIA);
            } else if (sections.get(i).getId().equalsIgnoreCase("map")) {
                mSectionTabMap.put(sections.get(i), Page.MAP);
                inflateCustomTabView(i, Page.MAP);
            } else if (sections.get(i).getId().equalsIgnoreCase("schedules")) {
                mSectionTabMap.put(sections.get(i), Page.SCHEDULES);
                inflateCustomTabView(i, Page.SCHEDULES);
            } else if (sections.get(i).getId().equalsIgnoreCase("more")) {
                mSectionTabMap.put(sections.get(i), Page.MORE);
                inflateCustomTabView(i, Page.MORE);
            }

        }

        setTabIndicatorColor();
    }

    /**
     * Shows or hides the three spacer rows on every custom tab and then asks for a new bar height
     * for each tab that has the bottom spacer.
     */
    private void inflateVerticalSpacingForNonMediaTabButtons(int visibility) {
        if (mTabLayout != null) {
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                View tabView = mTabLayout.getTabAt(i).getCustomView();
                if (tabView != null) {
                    View topRowSpacer = tabView.findViewById(R.id.main_nav_tab_top_row);
                    View secondRowSpacer = tabView.findViewById(R.id.main_nav_tab_second_row);
                    View bottomRowSpacer = tabView.findViewById(R.id.main_nav_tab_bottom_spacer);

                    if (topRowSpacer != null) {
                        topRowSpacer.setVisibility(visibility);
                    }
                    if (secondRowSpacer != null) {
                        secondRowSpacer.setVisibility(visibility);
                    }
                    if (bottomRowSpacer != null) {
                        bottomRowSpacer.setVisibility(visibility);
                        updateHeightOfTabViewLayout(tabView, bottomRowSpacer);
                    }
                }

            }
        }
    }

    /**
     * Adds a one-time layout listener that removes itself on its first call, then makes the app
     * bar and tab bar as tall as the tab's content. The height is the three spacers plus icon,
     * label and label top margin, or the media tab's unconstrained measured height if that is
     * larger. For example, 8+8+8+24+14+2 = 64 px against a media tab measuring 72 gives 72 px.
     * Tabs missing any of the default views are left alone.
     */
    private void updateHeightOfTabViewLayout(final View tabView, final View bottomRowSpacer) {

        if (tabView != null && bottomRowSpacer != null) {
            bottomRowSpacer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomRowSpacer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    View topRowSpacer = tabView.findViewById(R.id.main_nav_tab_top_row);
                    View secondRowSpacer = tabView.findViewById(R.id.main_nav_tab_second_row);
                    View bottomRowSpacerInnerView = tabView.findViewById(R.id.main_nav_tab_bottom_spacer);
                    ImageView sectionEnumImgView = (ImageView) tabView.findViewById(R.id.main_nav_tab_image);
                    TextView sectionEnumTxtView = (TextView) tabView.findViewById(R.id.main_nav_tab);

                    if (topRowSpacer != null && secondRowSpacer != null && bottomRowSpacerInnerView != null && sectionEnumImgView != null && sectionEnumTxtView != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionEnumTxtView.getLayoutParams();
                        int textTopMargin = params.topMargin;
                        int tabLength = topRowSpacer.getHeight() + secondRowSpacer.getHeight() + bottomRowSpacerInnerView.getHeight() + sectionEnumImgView.getHeight() + sectionEnumTxtView.getHeight() + textTopMargin;
                        // The media tab's larger icon, its label and live accents need the bar's full height.
                        if (getMediaTabIndex() >= 0) {
                            View mediaTab = mTabLayout.getTabAt(getMediaTabIndex()).getCustomView();
                            mediaTab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            tabLength = Math.max(tabLength, mediaTab.getMeasuredHeight());
                        }
                        AppBarLayout appBarStrip = (AppBarLayout) findViewById(R.id.appbar);
                        if (appBarStrip != null) {
                            ViewGroup.LayoutParams appBarHeight = appBarStrip.getLayoutParams();
                            appBarHeight.height = tabLength;
                            appBarStrip.requestLayout();
                        }
                        ViewGroup.LayoutParams tabBarHeight = mTabLayout.getLayoutParams();
                        tabBarHeight.height = tabLength;
                        mTabLayout.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * The indicator line is made transparent because updateTabSelection shows the selection by
     * setting the custom view's selected state.
     */
    private void setTabIndicatorColor() {
        mTabLayout.setSelectedTabIndicatorColor(getResources()
                .getColor(android.R.color.transparent));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * Marks the welcome screen as seen and stores the current version, so the what's-new check
     * does not fire for this same version. Then it sets the default alerts.
     */
    private void showWelcomeDialog() {
        mWelcomeDialog = new WelcomeDialog(this, R.raw.welcome, (GamedayApplication) getApplication());
        mWelcomeDialog.show();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit()
                .putBoolean(SHARED_PREFERENCE_HAS_SEEN_WELCOME, true)
                .commit();

        preferences.edit().putString(VERSION_STRING_KEY, getVersionString())
                .commit();

        AlertUtils.setDefaultAlerts(this);
    }

    /**
     * Starts a guest session. A failure is ignored, and a success posts the session on
     * NavigationBus as a TwitterAuthenticatedEvent.
     */
    private void initTwitterFabricGuestLogin() {
        TwitterCore.getInstance().logInGuest(new com.twitter.sdk.android.core.Callback<AppSession>() {
            @Override
            public void failure(TwitterException exception) {
            }

            @Override
            public void success(Result<AppSession> appSessionResult) {
                NavigationBus.getInstance()
                        .post(new TwitterAuthenticatedEvent(appSessionResult.data));
            }
        });

    }

    /**
     * Counts through the map's values in tab order. For example, with [GAME_CENTER, MEDIA, MORE],
     * index 2 returns MORE. Returns null when the index is past the mapped tabs.
     */
    public Page getTabFromIndex(int index) {

        int i = 0;
        for (Page sectionEnum : mSectionTabMap.values()) {
            if (i == index) {
                return sectionEnum;
            }
            i++;
        }

        return null;
    }

    /**
     * Returns the tab position of the Page, or 0 when the Page has no tab, so callers then mark
     * the first tab.
     */
    public int getIndexFromTab(Page tab) {

        int i = 0;
        for (Page sectionEnum : mSectionTabMap.values()) {
            if (sectionEnum.equals(tab)) {
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * Passes the Page at the tapped position to NavigationStateFragment, but only when that
     * fragment exists and reports the Page as enabled. The Page may be null for an unmapped tab.
     * Analytics are sent only for enabled sections, with false for the first screen view of a
     * fresh launch.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Page section = getTabFromIndex(tab.getPosition());
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "navigation_state_fragment");
        if (frag != null) {
            NavigationStateFragment navFrag = (NavigationStateFragment) frag;
            if (navFrag.sectionIsEnabled(section)) {
                if (isLandingPage) {
                    if (sendAnalytics) {
                        AnalyticsUtil.sendAnalyticScreenViewForPage(this, section, false);
                    }
                    isLandingPage = false;
                } else {
                    if (sendAnalytics) {
                        AnalyticsUtil.sendAnalyticScreenViewForPage(this, section, true);
                    }
                }
                navFrag.setCurrentSection(section);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Resends the screen view and then reloads the section by running updateTabSelection with
     * reload, which calls onTabSelected for the same position.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (isLandingPage) {
            if (sendAnalytics) {
                AnalyticsUtil.sendAnalyticScreenViewForPage(this, getTabFromIndex(tab.getPosition()), false);
            }
            isLandingPage = false;
        } else {
            if (sendAnalytics) {
                AnalyticsUtil.sendAnalyticScreenViewForPage(this, getTabFromIndex(tab.getPosition()), true);
            }
        }

        updateTabSelection(tab.getPosition(), true);

    }


    /**
     * Suspends the player, hides the picture-in-picture view and puts the list row's controls
     * back. mPlayingUid becomes empty only when it was set, so a null stays null.
     */
    public void stopVideo() {
        if (mPlayer != null)
            mPlayer.suspend();
        if (mDraggableVelmenixPlayerView != null)
            mDraggableVelmenixPlayerView.setVisibility(View.GONE);
        if (mPlayingView != null) {
            View overlay = mPlayingView.findViewById(R.id.video_playing_overlay);
            overlay.setVisibility(View.GONE);
            View overlayControls = mPlayingView.findViewById(R.id.view_media_event_head_to_head_media_control_video);
            overlayControls.setVisibility(View.VISIBLE);
        }
        if (mPlayingUid != null)
            mPlayingUid = "";
    }

    /**
     * Registers everything that onPause unregisters. onNewIntent is run with the launch intent,
     * which can only set the notification flag once because that method removes the extra.
     * Sponsors, token and colours load only when config is in memory and the value is still
     * missing. The one-shot bind syncs the audio button with any stream that kept playing while
     * paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onNewIntent(getIntent());
        BusProvider.getInstance().register(this);
        this.registerReceiver(this.mLiveAudioStatusListener, mIntentFilter);
        validateShouldUpdateSportAndSection();

        if (hasConfigInMemory() && ((GamedayApplication) getApplication()).getSponsorsList() == null) {
            loadSponsors();
        }

        if (hasConfigInMemory() && ((GamedayApplication) getApplication()).getFacebookToken() == null) {
            loadFacebookToken();
        }

        if (hasConfigInMemory() && ((GamedayApplication) getApplication()).getSchoolColorsList() == null) {
            loadSchoolColors();
        }
        updateSportSelectorAd();
        BusProvider.getInstance().register(mBusSubscriber);

        this.registerReceiver(mAudioServiceStateListener, mAudioServiceStateIntentFilter);
        bindAudioService();
        liveMediaFeedLoader.load();
    }

    /**
     * Runs only while location services are opted in and Gimbal is available. Each pending bundle
     * becomes a dialog fragment on the platform fragment manager. A show that fails with
     * IllegalStateException, such as after state has been saved, is logged and skipped. The list
     * is cleared after the loop either way.
     */
    public void showGimbalDialogs() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences != null &&
                preferences.contains("shared_preference_enable_location_services") &&
                preferences.getBoolean("shared_preference_enable_location_services", false)) {

            final String tag = "present communication";
            List<Bundle> bundles = mBundles;
            if (bundles != null && bundles.size() > 0 && SLGimbalFactory.getGimbal(this) != null) {
                for (Bundle b : bundles) {
                    try {
                        GimbalDialogFragment.newInstance(b).show(getFragmentManager(), tag);
                    } catch (IllegalStateException ise) {
                        Log.d("Gameday", "Unable to show Gimbal dialogs, likely due to invalid activity lifecycle state.  Ignoring.", ise);
                    }
                }
                mBundles = null;
            }
        }
    }

    /**
     * Stops loaders and receivers, then, except in championship builds, saves the sport and
     * section to restore on the next launch. The audio section is saved as the section the user
     * came from, and schedule detail is saved as a new "schedules" section, so a launch never
     * lands on those screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mEventFeedLoader.pause();
        mMediaEventsFeedLoader.pause();
        liveMediaFeedLoader.pause();
        // Unregistering something that is not registered throws, so both calls are wrapped and
        // failures ignored.
        try {
            BusProvider.getInstance().unregister(this);
            this.unregisterReceiver(this.mLiveAudioStatusListener);
        } catch (Exception e) {
        }

        if (!getResources().getBoolean(R.bool.is_championship)) {
            if (getAppState() != null && getAppState().getCurrentSection() != null && getAppState().getCurrentSection().getId() != null &&
                    getAppState().getCurrentSection().getId().equalsIgnoreCase("audio")) {
                NavigationUtils.saveCurrentSport(this.getApplicationContext(), getAppState().getCurrentSport());
                NavigationUtils.saveCurrentSection(this.getApplicationContext(), this.mLiveAudioPreviousSection);
            } else if (getAppState() != null && getAppState().getCurrentSection() != null && getAppState().getCurrentSection().getId() != null &&
                    getAppState().getCurrentSection().getId().equalsIgnoreCase("schedule_detail")) {
                NavigationUtils.saveCurrentSport(this.getApplicationContext(), getAppState().getCurrentSport());
                Section section = new Section();
                section.setId("schedules");
                NavigationUtils.saveCurrentSection(this.getApplicationContext(), section);
            } else if (getAppState() != null && getAppState().getCurrentSport() != null && getAppState().getCurrentSection() != null) {
                NavigationUtils.saveCurrentSport(this.getApplicationContext(), getAppState().getCurrentSport());
                NavigationUtils.saveCurrentSection(this.getApplicationContext(), getAppState().getCurrentSection());
            }
        }

        BusProvider.getInstance().unregister(mBusSubscriber);
        if (mAudioButton != null) {
            mAudioButton.stop();
        }
        if (this.mAudioServiceStateListener != null) {
            this.unregisterReceiver(mAudioServiceStateListener);
        }
    }

    /**
     * Records which dialogs are showing and the current pager pages, for restoreSavedInstanceState
     * to reopen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save welcome dialog
        if (mWelcomeDialog != null && mWelcomeDialog.isShowing()) {
            outState.putBoolean(EXTRA_WELCOME_DIALOG_SHOWING, true);
            ParallaxViewPager pager = (ParallaxViewPager) mWelcomeDialog.findViewById(R.id.pager);
            if (pager != null) {
                outState.putInt(EXTRA_WELCOME_DIALOG_CUR_PAGE, pager.getCurrentItem());
            }
        }

        // Save whats new dialog
        if (mWhatsNewDialog != null && mWhatsNewDialog.isShowing()) {
            outState.putBoolean(EXTRA_WHATS_NEW_DIALOG_SHOWING, true);
            ViewPager pager = (ViewPager) mWhatsNewDialog.findViewById(R.id.pager);
            if (pager != null) {
                outState.putInt(EXTRA_WHATS_NEW_DIALOG_CUR_PAGE, pager.getCurrentItem());
            }
        }

        // Save location services dialog
        if (mLocationServicesDialog != null && mLocationServicesDialog.isShowing()) {
            outState.putBoolean(EXTRA_LOCATION_SERVICES_DIALOG_SHOWING, true);
        }

        // Save update dialog
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            outState.putBoolean(EXTRA_UPDATE_DIALOG_SHOWING, true);
        }

        // Save rate and review dialog
        if (mRateReviewDialog != null && mRateReviewDialog.isShowing()) {
            outState.putBoolean(EXTRA_RATE_REVIEW_DIALOG_SHOWING, true);
        }
    }

    /**
     * The flag stays true once set, until incrementSectionForAd uses it. The extra is removed so
     * that the same intent, passed again from onResume, does not set the flag a second time.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Remember whether the activity was opened from a notification
        if (!fromNotification) {
            this.fromNotification = intent.getBooleanExtra("extra_from_notification", false);
        }
        intent.removeExtra("extra_from_notification");
    }

    @Override
    public String getContentAuthority() {
        return getString(R.string.sync_authority);
    }

    @Override
    public String getAccountType() {
        return getString(R.string.sync_account_type);
    }

    @Override
    public String getAccountName() {
        return getString(R.string.sync_account_name);
    }

    /**
     * A debug preference makes the poll interval 0. Otherwise the ttl_config integer resource is
     * returned.
     */
    @Override
    public long getConfigPollFrequency() {
        //check for a debug preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("should_update_config_data", false)) {
            return 0L;
        } else {
            return getResources().getInteger(R.integer.ttl_config);
        }
    }

    /**
     * Posts the navigation event 200 ms later through a Handler on the calling thread's looper,
     * not right away.
     */
    @Override
    protected void onUpdateSportAndSection(final Object eventToPost) {
        // Post the event after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        NavigationBus.getInstance().post(eventToPost);
                    }
                },
                200L);
    }

    @Override
    protected int getActionBarIcon() {
        return R.drawable.ic_actionbar_icon;
    }

    @Override
    protected boolean isCustomAppType() {
        return getResources().getBoolean(R.bool.is_championship);
    }

    /**
     * Uses the championship icon for the stored event tag when there is one. Otherwise Picasso
     * loads the default action-bar icon into target.
     */
    @Override
    protected void loadCustomActionBarSportIcon() {
        if (((GamedayApplication) getApplication()).getSelectedEventTag() != null) {
            this.selectChampionshipActionbarIconByTag(((GamedayApplication) getApplication()).getSelectedEventTag());
        } else {
            Picasso.with(this).load(getActionBarIcon()).into(target);
        }
    }

    /**
     * A new sport clears the current event and the remembered schedule positions, then hands the
     * event to all three feed loaders. When offline, it shows an error banner and schedules
     * retries. Otherwise it loads right away if config is present. The picture-in-picture check
     * and geofence notification run in every case.
     */
    @Subscribe
    @Override
    public void onSportSelectedEvent(SportSelectedEvent event) {
        super.onSportSelectedEvent(event);

        if (this.sendAnalytics) {
            AnalyticsUtil.sendAnalyticsEvent("Sport Selector", "Selected Sport",
                    event.sport.getSportName());
        }

        this.mEvent = null;
        this.mSelectedScheduleListTab = -1;
        this.mSelectedScheduleCardPosition = -1;
        mEventFeedLoader.onSportSelectedEvent(event);
        mMediaEventsFeedLoader.onSportSelectedEvent(event);
        this.liveMediaFeedLoader.onSportSelectedEvent(event);
        if (!GamedayApplication.isNetworkAvailable(this)) {
            showNoNetworkConnectionError();
            mEventFeedLoader.scheduleRefresh();
            mMediaEventsFeedLoader.scheduleRefresh();
            this.liveMediaFeedLoader.scheduleRefresh();
        } else if (getAppState().getAppConfig() != null) {
            loadEvent();
            this.liveMediaFeedLoader.load();
        }

        this.showPipPlayer();
        this.notifyGeofenceObserver();
    }

    /**
     * Stores the chosen game's id, then loads its event, or shows the offline banner and schedules
     * retries when there is no network.
     */
    @Subscribe
    public void onChampionshipGameSelectedEvent(ChampionshipGameSelectedEvent event) {
        ((GamedayApplication) getApplication()).setSelectedEventId(event.event.getId());
        if (this.sendAnalytics) {
            AnalyticsUtil.sendAnalyticsEvent("Game Selector", "Game Selected", event.event.getName());
        }

        if (!GamedayApplication.isNetworkAvailable(this)) {
            showNoNetworkConnectionError();
            mEventFeedLoader.scheduleRefresh();
            mMediaEventsFeedLoader.scheduleRefresh();
        } else if (getAppState().getAppConfig() != null) {
            loadEvent();
        }
    }

    private void loadChampionshipActionbarIcon() {
        Tag tag = ((GamedayApplication) getApplication()).getSelectedEventTag();
        selectChampionshipActionbarIconByTag(tag);
    }

    private void loadChampionshipActionbarIcon(Event event) {
        Tag tag = getChampionshipGameTagFromEvent(event);
        selectChampionshipActionbarIconByTag(tag);
    }

    /**
     * Compares the tag's display text, ignoring case, with the championship tag, then playoff 1,
     * then playoff 2, and uses the first match. For example, if the championship_tag value is
     * "Final", a tag "final" loads the URL stored under "FinalAppIcon". A match without an icon
     * key leaves the icon unchanged, while a null tag or empty text puts back the default icon.
     */
    private void selectChampionshipActionbarIconByTag(Tag tag) {
        if (tag != null && !TextUtils.isEmpty(tag.getDisplayTag())) {
            final String championshipTag = getSafeMetadataValue(CHAMPIONSHIP_TAG);
            final String playoffTag1 = getSafeMetadataValue(PLAYOFF_TAG_1);
            final String playoffTag2 = getSafeMetadataValue(PLAYOFF_TAG_2);
            if (tag.getDisplayTag().equalsIgnoreCase(championshipTag)) {
                if (getAppState().getAppConfig().getMetadata().containsKey(championshipTag + "AppIcon")) {
                    Picasso.with(this)
                            .load(((GamedayApplication) getApplication()).getPopulatedTempletizedUrl((String) getAppState().getAppConfig().getMetadata().get(championshipTag + "AppIcon")))
                            .transform(new ActionbarIconResizeTransformation(championshipTag, getResources()))
                            .into(target);
                }
            } else if (tag.getDisplayTag().equalsIgnoreCase(playoffTag1)) {
                if (getAppState().getAppConfig().getMetadata().containsKey(playoffTag1 + "AppIcon")) {
                    Picasso.with(MainActivity.this)
                            .load(((GamedayApplication) getApplication()).getPopulatedTempletizedUrl((String) getAppState().getAppConfig().getMetadata().get(playoffTag1 + "AppIcon")))
                            .transform(new ActionbarIconResizeTransformation(playoffTag1, getResources()))
                            .into(target);
                }
            } else if (tag.getDisplayTag().equalsIgnoreCase(playoffTag2)) {
                if (getAppState().getAppConfig().getMetadata().containsKey(playoffTag2 + "AppIcon")) {
                    Picasso.with(MainActivity.this)
                            .load(((GamedayApplication) getApplication()).getPopulatedTempletizedUrl((String) getAppState().getAppConfig().getMetadata().get(playoffTag2 + "AppIcon")))
                            .transform(new ActionbarIconResizeTransformation(playoffTag2, getResources()))
                            .into(target);
                }
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setHomeAsUpIndicator(R.drawable.ic_actionbar_icon);
            }
        }
    }

    /**
     * Returns the first tag on the event whose display text matches any of the three championship
     * or playoff tag values, or null.
     */
    private Tag getChampionshipGameTagFromEvent(Event event) {
        if (event != null && event.getTags() != null) {
            for (int i = 0; i < event.getTags().size(); i++) {
                Tag tag = event.getTags().get(i);
                if (tag != null && !TextUtils.isEmpty(tag.getDisplayTag()) && (getSafeMetadataValue(CHAMPIONSHIP_TAG).equalsIgnoreCase(tag.getDisplayTag())
                        || getSafeMetadataValue(PLAYOFF_TAG_1).equalsIgnoreCase(tag.getDisplayTag())
                        || getSafeMetadataValue(PLAYOFF_TAG_2).equalsIgnoreCase(tag.getDisplayTag()))) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Returns the metadata value cast to String, or an empty string when the state, config,
     * metadata or key is missing.
     */
    public String getSafeMetadataValue(String key) {
        if (getAppState() != null && getAppState().getAppConfig() != null && getAppState().getAppConfig().getMetadata() != null && getAppState().getAppConfig().getMetadata().containsKey(key))
            return (String) getAppState().getAppConfig().getMetadata().get(key);
        else return "";
    }

    /**
     * Decides whether this section change shows an interstitial. For example, with a count of 0
     * and firstInterstitialInSeconds at 120, a change 90 s after the last reset does nothing,
     * while one at 130 s shows an ad and stores the count as 1 and the time as now. Later changes
     * then wait for otherInterstitialInSeconds. A value of 0 or less, or a missing key, turns the
     * ads off. The metadata number must be a Double because of the cast.
     */
    private void incrementSectionForAd() {
        if (getAppState() != null && getAppState().getAppConfig() != null &&
                getAppState().getAppConfig().getMetadata() != null) {

            // No interstitial when the activity was opened from a notification
            if (fromNotification) {
                fromNotification = false;
            } else {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                final int interstitialCount = preferences.getInt(SHARED_PREFERENCE_INTERSTITIAL_COUNT_KEY, 0);
                long lastInterstitial = preferences.getLong(SHARED_PREFERENCE_LAST_INTERSTITIAL_KEY, 0);
                final String intervalKey = interstitialCount > 0 ? OTHER_INTERSTITIAL_IN_SECONDS : FIRST_INTERSTITIAL_IN_SECONDS;

                if (getAppState().getAppConfig().getMetadata().containsKey(intervalKey)) {
                    int secondsUntilNextAdd = ((Double) getAppState().getAppConfig().getMetadata().get(intervalKey)).intValue();
                    if (secondsUntilNextAdd > 0 && System.currentTimeMillis() > (lastInterstitial + (secondsUntilNextAdd * 1000))) {
                        // The time and count are stored when the load is requested, whether or not
                        // an ad actually arrives.
                        showInterstitialAd();
                        preferences.edit()
                                .putLong(SHARED_PREFERENCE_LAST_INTERSTITIAL_KEY, System.currentTimeMillis())
                                .putInt(SHARED_PREFERENCE_INTERSTITIAL_COUNT_KEY, interstitialCount + 1)
                                .apply();
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the welcome dialog is showing. Otherwise it stops a pending list refresh,
     * builds a new interstitial for the current section's ad unit, and shows it as soon as it has
     * loaded.
     */
    private void showInterstitialAd() {
        // Cancel any pending refresh before showing the ad
        if (mCurrentFragment instanceof SwipeRefreshListFragment) {
            ((SwipeRefreshListFragment) mCurrentFragment).cancelRefresh();
        }

        if (mWelcomeDialog == null || !mWelcomeDialog.isShowing()) {
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(this);
            } else {
                mInterstitialAd = null;
                mInterstitialAd = new InterstitialAd(this);
            }
            mInterstitialAd.setAdUnitId(AdUtil.getAdUnitId(this, mSelectedSection));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mInterstitialAd.show();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing until a sport is selected. The request is targeted by school code, stream name
     * and sport code, plus a test flag in the "int" environment. The container is shown with a
     * zoom-in only after the ad has loaded, and then the optional listener runs.
     */
    public void showBannerAd(final PublisherAdView adView, final LinearLayout adContainer, final AdLoadedListener listener) {
        if (mSelectedSport != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                    Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                    adContainer.startAnimation(zoomIn);
                    if (listener != null)
                        listener.onAdLoaded();
                }
            });

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            builder.addCustomTargeting("s1", this.getResources().getString(R.string.school_code));
            builder.addCustomTargeting("s2", this.getResources().getString(R.string.admob_gamedaystream));
            builder.addCustomTargeting("s3", mSelectedSport.getSportCode());
            if (this.getResources().getString(R.string.environment).equalsIgnoreCase("int")) {
                builder.addCustomTargeting("test", "on");
            }
            builder.addCustomTargeting("pos", "top1");

            PublisherAdRequest adRequest = builder.build();

            adView.loadAd(adRequest);
            adView.setScrollContainer(false);
        }
    }

    /**
     * Reuses the container's only child as the ad view. Otherwise it clears the container and adds
     * a new banner view. For example, calls at 0 ms and 2000 ms load once, and a call at 3500 ms
     * loads again.
     */
    public void showNoListViewBanner(LinearLayout mainContainer) {
        LinearLayout noListAdMobContainer = (LinearLayout) mainContainer
                .findViewById(R.id.view_admob_banner_container);
        if (noListAdMobContainer != null) {
            PublisherAdView adView;
            //Do not create a new ad view if one already exists.
            if (noListAdMobContainer.getChildCount() == 1) {
                adView = (PublisherAdView) noListAdMobContainer.getChildAt(0);
            } else {
                noListAdMobContainer.removeAllViews();
                adView = AdUtil.createAdBannerView(this);
                noListAdMobContainer.addView(adView);
            }
            noListAdMobContainer.setVisibility(View.VISIBLE);
            if (System.currentTimeMillis() > (mLastNoListViewBannerPublish + 3000)) {
                showBannerAd(adView, noListAdMobContainer, null);
                mLastNoListViewBannerPublish = System.currentTimeMillis();
            }
        }

    }

    /**
     * A section counts as new when none is selected yet or its id differs, ignoring case, from the
     * current one. New sections get the interstitial check, except the bracket section, and always
     * get a new fragment. The menu, event load and picture-in-picture check follow on every call.
     */
    @Subscribe
    @SuppressLint("NewApi")
    public void onSectionSelectedEvent(SectionSelectedEvent event) {
        if (event == null || event.section == null) {
            return;
        }

        hideAllDialogs();
        final boolean eventSectionHasId = (event.section != null && event.section.getId() != null ? true : false);
        boolean shouldShowAd = false;
        if ((eventSectionHasId && mSelectedSection == null) ||
                (eventSectionHasId && !event.section.getId().equalsIgnoreCase(mSelectedSection.getId()))) {
            shouldShowAd = true;
        }
        // No ad for the bracket section
        if (shouldShowAd && event.section.getId() != null && !TextUtils.isEmpty(event.section.getId()) &&
                !event.section.getId().equalsIgnoreCase(getString(R.string.section_id_gameday_bracket))) {
            incrementSectionForAd();
        }

        // The flag is set here and cleared only by initFragments once it builds a fragment. If
        // initFragments returns early because no sport is known, a later event still rebuilds the
        // fragment.
        if (mShouldCreateNewFragment || shouldShowAd) {
            mShouldCreateNewFragment = true;
            this.mPreviouslySelectedSection = mSelectedSection;
            mSelectedSection = getSectionForEvent(event);

            if (mSelectedSection != null && !TextUtils.isEmpty(mSelectedSection.getTitle())) {
                setSectionTitle(StringUtils.convertStringToTitleCase(mSelectedSection.getTitle()));
            }

            initFragments();
        }
        supportInvalidateOptionsMenu();
        if (getAppState().getAppConfig() != null) {
            loadEvent();
        }
        showPipPlayer();
    }

    /**
     * Returns without building anything until both a section and a sport, or a preferred sport,
     * are known. The section id is matched, ignoring case, against string resources. Unknown ids
     * leave mCurrentFragment null, so the previous content stays while the toolbar and tabs are
     * refreshed. The tab highlight moves without a reload, so no second navigation starts.
     */
    private void initFragments() {
        if (mSelectedSection == null || (mSelectedSport == null && mPreferredSelectedSport == null)) {
            return;
        }

        mShouldCreateNewFragment = false;
        mCurrentFragment = null;
        boolean showNavigation = true;
        if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_rankings_static))) {
            // The rankings fragment is loaded by class name and must have a static
            // newInstance(Section, Section). Any failure is rethrown as a RuntimeException, which
            // ends the activity.
            try {
                Class c = Class.forName("com.elvaria.android.gameday.fragment.GamedayRankingsStaticFragment");
                Method m = c.getMethod("newInstance", new Class[]{Section.class, Section.class});
                mCurrentFragment = (Fragment) m.invoke(null, new Object[]{mSelectedSection, mPreviouslySelectedSection});
            } catch (Exception e) {
                throw new RuntimeException("Issue accessing GamedayRankingsStaticFragment.", e);
            }
            // getIndexFromTab returns 0 when a Page has no tab, so sections without a tab
            // highlight the first tab here. Only map and media check for their tab first.
            updateTabSelection(Page.RANKINGS_STATIC, false);
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_stream))) {
            mCurrentFragment = GameDaySocialFragment.newInstance(mSelectedSection);
            updateTabSelection(Page.SOCIAL_STREAM, false);
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_live))) {
            mCurrentFragment = GameCenterFragment.newInstance(mSelectedSection);
            updateTabSelection(Page.GAME_CENTER, false);
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_scores))) {
            Feed top25Feed = getAppState().getAppConfigManager()
                    .getFeedBySectionId(
                            getString(R.string.section_id_gameday_scores_top25));
            Feed schoolFeed = getAppState().getAppConfigManager()
                    .getFeedBySectionId(
                            getString(R.string.section_id_gameday_scores_school));
            Feed conferenceFeed = getAppState().getAppConfigManager()
                    .getFeedBySectionId(
                            getString(R.string.section_id_gameday_scores_conference));
            Feed mediaEventsFeed = getAppState().getAppConfigManager().getFeedBySectionId(getString(R.string.section_id_gameday_media_events));

            // Tells the scores screen whether the user arrived there from the audio section.
            boolean isFromAudio = false;
            if (mPreviouslySelectedSection != null && mPreviouslySelectedSection.getId().equalsIgnoreCase(getString(R.string.section_id_gameday_audio))) {
                isFromAudio = true;
            }
            mCurrentFragment = ScoresAndSchedulesFragment.newInstance(
                    mSelectedSection, top25Feed, schoolFeed, conferenceFeed,
                    mediaEventsFeed, (mSelectedSport != null ? mSelectedSport.getImageSchedule() : null), isFromAudio);
            updateTabSelection(Page.SCHEDULES, false);
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_map))) {
            mCurrentFragment = GameDayGoogleMapFragment.newInstance(mSelectedSection);

            if (this.mSectionTabMap.containsValue(Page.MAP)) {
                updateTabSelection(Page.MAP, false);
            }
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_media))) {
            mCurrentFragment = GamedayMediaFragment.newInstance(mSelectedSection);

            if (this.mSectionTabMap.containsValue(Page.MEDIA)) {
                updateTabSelection(Page.MEDIA, false);
            }
        } else if (mSelectedSection.getId().equalsIgnoreCase(getString(R.string.section_id_gameday_guide))) {
            mCurrentFragment = FanGuideListFragment.newInstance(mSelectedSection);
            showNavigation = true;
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_bracket))) {
            mCurrentFragment = GamedayBracketFragment.newInstance(
                    mSelectedSection, mPreviouslySelectedSection);
            showNavigation = true;
        } else if (mSelectedSection.getId().equalsIgnoreCase(
                getString(R.string.section_id_gameday_more))) {
            mCurrentFragment = GameDayMoreFragment.newInstance(mSelectedSection);
            // A new More fragment hides the in-venue row first and shows it again only while the
            // remembered sport code matches the current sport.
            mMoreFragment = (GameDayMoreFragment) mCurrentFragment;
            mMoreFragment.hideinVenueVideoRowInMoreList();
            if (mIsShowingInVenueVideoRow && mSelectedSport.getSportCode().equalsIgnoreCase(mSportCodeToShowInVenueVideo)) {
                mMoreFragment.showinVenueVideoRowInMoreList();
            }
            updateTabSelection(Page.MORE, false);
        } else if (mSelectedSection.getId().equalsIgnoreCase(getString(R.string.section_id_gameday_schedule_detail))) {
            this.mCurrentFragment = ScheduleDetailFragment.newInstance(mSelectedSection);
            showNavigation = false;
        } else if (GameDayMoreFragment.SECTION_TYPE_TICKETMASTER.equalsIgnoreCase(mSelectedSection.getType())
                && AmgrGlobal.getInstance() != null) {
            AmgrGlobal.getInstance().getConfig().setAmgrSdkGatewayLeavingListener(this);
            AmgrGlobal.getInstance().getConfig().setOnTmLogoutListener(this);
            mCurrentFragment = AmgrSdkGatewayFragment.getInstance();
        }
        // Leaving an SDK gateway section for any other fragment removes every SDK screen. The
        // whole back stack is popped right away, then the fragment left in the SDK container is
        // removed synchronously, before the new fragment is committed.
        if (!(mCurrentFragment instanceof AmgrSdkGatewayFragment) && mPreviouslySelectedSection != null
                && GameDayMoreFragment.SECTION_TYPE_TICKETMASTER.equalsIgnoreCase(mPreviouslySelectedSection.getType())) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment sdkScreen = getSupportFragmentManager().findFragmentById(AmgrSdkGatewayFragment.getContainerId());
            if (sdkScreen != null) {
                getSupportFragmentManager().beginTransaction().remove(sdkScreen).commitNow();
            }
            // The SDK styled the toolbar: it gets back the app's background, title colour and sport
            // icon, and the old action bar's title view goes, as initToolbar gives the new one its own.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TypedValue colorPrimary = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);
            toolbar.setBackgroundColor(colorPrimary.data);
            toolbar.setTitleTextAppearance(this, R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
            toolbar.removeView(mToolbar.getCustomView());
            setSupportActionBar(toolbar);
            getSupportActionBar().show();
            loadActionBarSportIcon();
        }

        // Runs after any setSupportActionBar above, so the custom title view is attached to the
        // action bar that is current now.
        initToolbar();

        if (mTabLayout != null) {
            mTabLayout
                    .setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        }
        // The fragment is committed with a tag so onOptionsItemSelected can find it. commitNow
        // puts it in place before the caller invalidates the menu and loads the event.
        if (mCurrentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
            transaction.replace(CONTENT_FRAME_RES_ID, mCurrentFragment, TAG_CONTENT_CONTAINER);
            transaction.commitNow();
        }
    }

    // Each SDK screen shows one bar: its own (a toolbar or an in-screen bar) when its view holds one,
    // otherwise the app's toolbar as the support action bar, with the title and menu the SDK sets.
    private final FragmentManager.FragmentLifecycleCallbacks mSdkScreenBar = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            // Reacts only to fragments resumed in the SDK container. Other fragments leave the
            // toolbar as it is.
            if (f.getId() == AmgrSdkGatewayFragment.getContainerId()) {
                boolean ownBar = f.getView().findViewById(R.id.toolbar) != null || f.getView().findViewById(R.id.tmActionMode) != null;
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setVisibility(ownBar ? View.GONE : View.VISIBLE);
                if (!ownBar) {
                    setSupportActionBar(toolbar);
                }
            }
        }
    };

    /**
     * SDK detail screens hide the bottom tabs while open and show them again at their end event.
     * Login results are sent as analytics only when analytics are on.
     */
    @Override
    public void onAmgrSdkEvent(AmgrSdkEvent event) {
        if (event instanceof AmgrSdkEventDetailStart || event instanceof AmgrSdkEventDetailEnd) {
            mTabLayout.setVisibility(event instanceof AmgrSdkEventDetailStart ? View.GONE : View.VISIBLE);
        } else if (event instanceof AmgrSdkLoginEvent && sendAnalytics) {
            AnalyticsUtil.sendAnalyticsEvent(AnalyticsUtil.CATEGORY_MORE,
                    ((AmgrSdkLoginEvent) event).isSuccess ? "Ticket Login" : "Ticket Login Failed", null);
        }
    }

    @Override
    public void onLogoutResult(AmgrSdkLogoutEvent amgrSdkLogoutEvent) {
        if (sendAnalytics) {
            AnalyticsUtil.sendAnalyticsEvent(AnalyticsUtil.CATEGORY_MORE, "Ticket Logout", null);
        }
    }

    /**
     * Called when the user leaves the SDK gateway. It returns to the section shown before by
     * posting it on BusProvider's bus, where this activity's onSectionSelectedEvent is registered
     * while resumed.
     */
    @Override
    public void isLeaving() {
        if (mPreviouslySelectedSection != null) {
            BusProvider.getInstance().post(new SectionSelectedEvent(mPreviouslySelectedSection));
        }
    }

    /**
     * Each call sets a new custom view from actionbar_main_activity and rebinds mTitleTextView, so
     * setActionBarTitle writes to the current title view. A bundled font is applied only when the
     * app_package resource equals one value.
     */
    private void initToolbar() {
        mToolbar = getSupportActionBar();

        if (mToolbar != null) {
            mToolbar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            mToolbar.setCustomView(R.layout.actionbar_main_activity);
            mTitleTextView = (TextView) mToolbar.getCustomView().findViewById(R.id.actionbar_title_text);
            final String appPackage = this.getResources().getString(R.string.app_package);
            if (appPackage != null && mTitleTextView != null && appPackage.equals("com.cfp.gameday")) {
                Typeface graduate = Typeface.createFromAsset(getAssets(), "Graduate-Regular.ttf");
                mTitleTextView.setTypeface(graduate);
            }
        }
    }

    /**
     * Turns a Page into its tab position. A Page without a tab becomes position 0.
     */
    private void updateTabSelection(Page section, boolean reloadPage) {
        updateTabSelection(getIndexFromTab(section), reloadPage);
    }

    /**
     * Moves the selected look by hand, since the indicator is transparent. setScrollPosition moves
     * the bar without changing the tab TabLayout reports as selected, so the unselected call below
     * still gets the old tab. With reloadPage, onTabSelected runs directly to switch sections.
     */
    private void updateTabSelection(final int newTabPosition, final boolean reloadPage) {
        View oldTabView = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView();
        if (oldTabView != null) {
            oldTabView.setSelected(false);
        }
        View newTabView = mTabLayout.getTabAt(newTabPosition).getCustomView();
        if (newTabView != null) {
            newTabView.setSelected(true);
        }

        mTabLayout.setScrollPosition(newTabPosition, 0f, true);
        if (reloadPage) {
            // say you unselected the old tab and selected the new
            onTabUnselected(mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()));
            onTabSelected(mTabLayout.getTabAt(newTabPosition));
        }
    }

    /**
     * Shows at most one branch of launch dialogs, in priority order: mandatory update, optional
     * update, unsupported OS, welcome, location opt-in, what's new. Welcome comes through its own
     * branch only when Gimbal is disabled. With Gimbal, the location dialog opens and welcome may
     * open with it. Checking what's new also stores the current version.
     */
    private void initFirstRunDialog() {
        final GamedayApplication app = (GamedayApplication) getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (shouldShowDialog(app, FORCE_UPDATE_KEY)) {
            showUpdateDialog(true);
        } else if (shouldShowDialog(app, UPGRADE_AVAILABLE_KEY) && mUpdateDialog == null) {
            showUpdateDialog(false);
        } else if (!isOSSupported(OS_MINIMUM_KEY, OS_MINIMUM_KEY_MESSAGE)) {
            showOSNotSupportedDialog();
        } else if (shouldShowDialog(app, WELCOME_SCREEN_KEY) && !SLGimbalFactory.enableGimbal(getApplicationContext())) {
            showWelcomeDialog();
        } else if (SLGimbalFactory.enableGimbal(getApplicationContext()) && shouldShowDialog(app, "gimbal") &&
                mLocationServicesDialog == null) {
            showLocationServicesDialog();
            if (shouldShowDialog(app, WELCOME_SCREEN_KEY)) {
                showWelcomeDialog();
            }
        } else if (shouldShowDialog(app, "whats_new")) {
            showWhatsNewDialog();
            app.setRunComplete("whats_new_shown_");
        }

    }

    /**
     * Opens the unsupported-OS dialog only when its metadata message is non-empty and no update
     * dialog exists yet.
     */
    private void showOSNotSupportedDialog() {
        if (getAppState() != null && getAppState().getAppConfig() != null && getAppState().getAppConfig().getMetadata() != null) {
            if (!TextUtils.isEmpty((String) getAppState().getAppConfig().getMetadata().get(OS_MINIMUM_KEY_MESSAGE)) && mUpdateDialog == null) {
                mUpdateDialog = new UpdateDialog(this, (String) getAppState().getAppConfig().getMetadata().get(OS_MINIMUM_KEY_MESSAGE), false, false);
                mUpdateDialog.show();
            }
        }
    }

    /**
     * A mandatory update uses the required message. When that message is empty, or the update is
     * optional, the optional message is used if it is non-empty. Nothing opens while an update
     * dialog already exists.
     */
    private void showUpdateDialog(boolean isMandatory) {
        if (getAppState() != null && getAppState().getAppConfig() != null && getAppState().getAppConfig().getMetadata() != null) {
            if (isMandatory && !TextUtils.isEmpty((String) getAppState().getAppConfig().getMetadata().get(UPGRADE_REQUIRED_MESSAGE_KEY)) && mUpdateDialog == null) {
                mUpdateDialog = new UpdateDialog(this, (String) getAppState().getAppConfig().getMetadata().get(UPGRADE_REQUIRED_MESSAGE_KEY), false, true);
                mUpdateDialog.show();
            } else if (!TextUtils.isEmpty((String) getAppState().getAppConfig().getMetadata().get(UPGRADE_OPTIONAL_MESSAGE_KEY)) && mUpdateDialog == null) {
                mUpdateDialog = new UpdateDialog(this, (String) getAppState().getAppConfig().getMetadata().get(UPGRADE_OPTIONAL_MESSAGE_KEY), true, true);
                mUpdateDialog.show();
            }
        }
    }

    /**
     * Contains all logic to decide whether to show a specific alert/popup dialog
     */
    private boolean shouldShowDialog(GamedayApplication app, String dialog) {
        // Starts as true, so each known selector below only needs to turn it off. Any unknown
        // selector, a missing app or missing preferences returns false.
        boolean showDialog = true;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (app == null || preferences == null) {
            showDialog = false;
        } else {
            if (dialog.equals(FORCE_UPDATE_KEY)) {
                showDialog = isUpdateAvailable(MINIMUM_VERSION_KEY, UPGRADE_REQUIRED_MESSAGE_KEY);
            } else if (dialog.equalsIgnoreCase(WELCOME_SCREEN_KEY)) {

                if ((mWelcomeDialog != null && mWelcomeDialog.isShowing()) || //already shown
                        (preferences.contains(SHARED_PREFERENCE_HAS_SEEN_WELCOME))) {   //has seen never shows
                    showDialog = false;
                }

            } else if (dialog.equals(UPGRADE_AVAILABLE_KEY)) {
                showDialog = isUpdateAvailable(LATEST_VERSION_KEY, UPGRADE_OPTIONAL_MESSAGE_KEY);
            } else if (dialog.equals("gimbal")) {
                if (preferences.contains("shared_preference_enable_location_services")) {
                    showDialog = false;
                }
            } else if (dialog.equals("whats_new")) {
                // Has a side effect: when it answers true, it stores the current version, so a
                // second call returns false. For example, with welcome seen, "2.3" stored and
                // "2.4" installed, it returns true and stores "2.4". Users who never saw the
                // welcome screen never get what's new.
                if (preferences.contains(SHARED_PREFERENCE_HAS_SEEN_WELCOME) &&
                        (!preferences.contains(VERSION_STRING_KEY) ||
                                !preferences.getString(VERSION_STRING_KEY, "old").equalsIgnoreCase(getVersionString()))) {
                    preferences.edit().putString(VERSION_STRING_KEY, getVersionString())
                            .commit();
                } else {
                    showDialog = false;
                }
            } else {
                showDialog = false;
            }
        }

        return showDialog;
    }

    /**
     * Supported unless both metadata keys exist and the SDK level is below the minimum. For
     * example, SDK 21 against a minimum of 23.0 gives false. The minimum must be stored as a
     * Double because of the cast.
     */
    private boolean isOSSupported(String osKey, String message) {
        boolean osSupported = true;

        if (!TextUtils.isEmpty(osKey) && !TextUtils.isEmpty(message) && getAppState() != null &&
                getAppState().getAppConfig() != null && getAppState().getAppConfig().getMetadata() != null &&
                getAppState().getAppConfig().getMetadata().containsKey(osKey) &&
                getAppState().getAppConfig().getMetadata().containsKey(message)) {
            double osMinimum = (Double) getAppState().getAppConfig().getMetadata().get(osKey);
            osSupported = (Build.VERSION.SDK_INT < osMinimum) ? false : true;
        }
        return osSupported;
    }

    /**
     * True only when the installed versionName exists, both metadata keys exist, and
     * Version.compareTo returns exactly -1 for the installed version against the configured one.
     */
    private boolean isUpdateAvailable(String versionKey, String messageKey) {
        boolean isUpdateAvailable = false;
        String versionString = getVersionString();

        if (!TextUtils.isEmpty(versionKey) && !TextUtils.isEmpty(messageKey) && !TextUtils.isEmpty(versionString) &&
                getAppState() != null && getAppState().getAppConfig() != null && getAppState().getAppConfig().getMetadata() != null &&
                getAppState().getAppConfig().getMetadata().containsKey(versionKey) &&
                getAppState().getAppConfig().getMetadata().containsKey(messageKey)) {
            final String minimumString = (String) getAppState().getAppConfig().getMetadata().get(versionKey);
            Version localVersion = new Version(versionString);
            Version minimumVersion = new Version(minimumString);

            if (localVersion.compareTo(minimumVersion) == -1) {
                isUpdateAvailable = true;

            }
        }

        return isUpdateAvailable;
    }

    /**
     * Returns the installed package's versionName, or null after logging if the package lookup
     * fails. A null value makes isUpdateAvailable report no update.
     */
    private String getVersionString() {
        String versionString = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionString = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionString;
    }

    private AlertDialog.Builder createErrorDialogBuilder() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.ic_dialog_alert);
        alert.setTitle(getString(R.string.dialog_title_oops));
        return alert;
    }

    /**
     * A non-cancelable dialog whose only button dismisses the tracked dialogs and finishes the
     * activity.
     */
    private void showConfigErrorDialog() {
        AlertDialog.Builder builder = createErrorDialogBuilder();
        builder.setMessage(getString(R.string.dialog_text_error_loading_config));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideAllDialogs();
                        MainActivity.this.finish();
                    }
                });
        mErrorDialog = builder.create();
        mErrorDialog.show();
    }

    private void showNoNetworkConnectionDialog() {
        AlertDialog.Builder builder = createErrorDialogBuilder();
        builder.setMessage(getString(R.string.error_no_connection));
        builder.setTitle(getString(R.string.error_no_connection_title));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideAllDialogs();
                        MainActivity.this.finish();

                    }
                });
        mErrorDialog = builder.create();
        mErrorDialog.show();
    }

    /**
     * Dismisses only the progress and error dialogs and clears both references. An
     * IllegalArgumentException from dismissing a dialog whose window is already gone is ignored.
     */
    public void hideAllDialogs() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mErrorDialog != null) {
                mErrorDialog.dismiss();
            }

            mErrorDialog = null;
            mProgressDialog = null;
        } catch (IllegalArgumentException e) {
        }

    }

    /**
     * Hides any banner already showing so that only one offline message is visible.
     */
    private void showNoNetworkConnectionError() {
        CroutonUtils.hideCroutons();
        CroutonUtils.show(this, R.string.error_no_connection_title, mCroutonContainer);
    }

    /**
     * SDK screens keep only the items the SDK adds. Otherwise the refresh and new-posts items
     * never show together: refresh is hidden on the map and whenever the new-posts icon is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The SDK's screens show only the items they set.
        if (mCurrentFragment instanceof AmgrSdkGatewayFragment) {
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.menu_refresh).setVisible(getRefreshIconVisible());
        menu.findItem(R.id.menu_new_posts).setVisible(getRefreshNewPostIconVisible());
        return true;
    }

    /**
     * Home from schedule detail goes back to the scores section. Championship builds also restore
     * the selected event id from the schedule event id. Home anywhere else toggles the sport
     * selector if it is enabled, and is otherwise left unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(TAG_CONTENT_CONTAINER);
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (fragment instanceof ScheduleDetailFragment) {
                    loadActionBarSportIcon();
                    mEvent = null;
                    if (this.getResources().getBoolean(R.bool.is_championship)) {
                        ((GamedayApplication) this
                                .getApplicationContext())
                                .setSelectedEventId(((GamedayApplication) this
                                        .getApplicationContext())
                                        .getSelectedScheduleEventId());
                    }
                    Section sectionToPost = new Section();
                    sectionToPost.setId(getString(R.string.section_id_gameday_scores));
                    NavigationBus.getInstance().post(new SectionSelectedEvent(sectionToPost));
                    returnValue = super.onOptionsItemSelected(item);
                } else {
                    if (isSportSelectorEnabled()) {
                        mSportSelector.showOrHide();
                        returnValue = true;
                    } else {
                        returnValue = false;
                    }
                }
                break;
            case R.id.menu_refresh:
            case R.id.menu_new_posts:
                refreshContent();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Refreshes all three loaders and the event, then posts RefreshRequestEvent so fragments
     * reload their own content. Finally the menu is invalidated so the refresh icons are
     * recomputed.
     */
    public void refreshContent() {
        mEventFeedLoader.refresh();
        mMediaEventsFeedLoader.refresh();
        this.liveMediaFeedLoader.refresh();
        loadEvent();

        // Let fragments know that content has been refreshed.
        BusProvider.getInstance().post(new RefreshRequestEvent());

        supportInvalidateOptionsMenu();
    }

    /**
     * Stores the flag for showing alerts on dismissal before opening the dialog.
     */
    private void showWhatsNewDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.edit()
                .putBoolean(SHOULD_SHOW_ALERTS_WHEN_WHATS_NEW_DISMISSED, true)
                .commit();
        mWhatsNewDialog = new WhatsNewDialog(this, R.raw.whats_new, new WeakReference<>((GamedayApplication) getApplication()));
        mWhatsNewDialog.show();
    }

    private void showLocationServicesDialog() {
        mLocationServicesDialog = new LocationServicesOptInDialog(this);
        mLocationServicesDialog.show();
    }

    /**
     * Starts or stops Gimbal to follow the stored opt-in, but only in builds where Gimbal is
     * enabled.
     */
    @Subscribe
    public void onLocationServicesChangedEvent(LocationServicesChangedEvent event) {
        if (SLGimbalFactory.enableGimbal(getApplicationContext())) {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("shared_preference_enable_location_services", false)) {
                SLGimbalFactory.getGimbal(this);
                GimbalAdapter.shared().start();
            } else {
                SLGimbalFactory.removeGimbal();
                GimbalAdapter.shared().stop();
            }
        }
    }

    public ShareActionProvider getShareActionProvider() {
        return mShareActionProvider;
    }


    private boolean getRefreshNewPostIconVisible() {
        return showNewPostsIcon;
    }

    /**
     * Visible only while a section is selected that is not the map and the new-posts icon is off.
     */
    private boolean getRefreshIconVisible() {
        final String mapSectionId = getString(R.string.section_id_gameday_map);
        return mSelectedSection != null &&
                !mapSectionId.equals(mSelectedSection.getId()) &&
                !showNewPostsIcon;
    }

    /**
     * Skips the call when config or feeds are missing or a feed load is in progress. When offline,
     * it schedules retries for the event and media-event feeds. Media events load on every online
     * call. The event feed is skipped once when the selected schedule event is the featured event
     * already held, and clearing that id lets the next call load it.
     */
    @Override
    public void loadEvent() {
        if (getAppState().getAppConfig() != null && getAppState().getAppConfig().getFeeds() != null && !mIsLoadingFeed) {
            if (!GamedayApplication.isNetworkAvailable(this)) {
                showNoNetworkConnectionError();
                mEventFeedLoader.scheduleRefresh();
                mMediaEventsFeedLoader.scheduleRefresh();
            } else {
                //load media on every event load
                mMediaEventsFeedLoader.load();
                GamedayApplication application = (GamedayApplication) getApplication();
                String scheduleEventId = application.getSelectedScheduleEventId();
                if (scheduleEventId != null && mFeaturedEvent != null && scheduleEventId.equalsIgnoreCase(mFeaturedEvent.getId())) {
                    application.setSelectedScheduleEventId(null);
                } else {
                    mEventFeedLoader.load();
                }
            }
        }
    }

    /**
     * Runs once config has loaded, in this order: sport and section check, side feeds, event (only
     * once a sport exists), then launch dialogs. On the initial launch, it adds one start to the
     * rate-review counter, clears the flag and checks the prompt, then shows pending Gimbal
     * dialogs.
     */
    @Override
    public void onConfigDataReady() {
        validateShouldUpdateSportAndSection();
        loadSponsors();
        loadFacebookToken();
        loadSchoolColors();
        if (getAppState().getCurrentSport() != null) {
            loadEvent();
        }
        initFirstRunDialog();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getBoolean(INITIAL_LAUNCH_FLAG, false)) {
            int showRateDialogCount = preferences.getInt(SHOW_RATE_REVIEW_DIALOG_KEY, 0);
            showRateDialogCount++;
            preferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, showRateDialogCount).commit();
            preferences.edit().putBoolean(INITIAL_LAUNCH_FLAG, false).commit();
            showRateReviewDialog();
        }
        showGimbalDialogs();
    }


    /**
     * Opens the prompt only when the stored count equals the configured number. Once the count
     * passes 5 while no choice is stored, it is reset to 1. For example, with the number at 3,
     * initial launches count 3 (shown), 4, 5, 6 (reset to 1), 2, 3 (shown again). It is also run
     * after recreation, where it reopens only if the count still matches.
     */
    private void showRateReviewDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int numberOfTimeShown = preferences.getInt(SHOW_RATE_REVIEW_DIALOG_KEY, 0);
        if (numberOfTimeShown == NUMBER_OF_STARTS_TO_SHOW_RATE_REVIEW_DIALOG) {
            mRateReviewDialog = new RateReviewDialog(this, (GamedayApplication) getApplication());
            mRateReviewDialog.show();
        }

        preferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, numberOfTimeShown)
                .commit();
        int showRateDialogCount = preferences.getInt(SHOW_RATE_REVIEW_DIALOG_KEY, 0);
        if (showRateDialogCount > 5 && !preferences.getBoolean(RATE_REVIEW_SELECTION_HAS_BEEN_MADE, false)) {
            preferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, 1).commit();
        }

    }

    /**
     * Each side-feed load runs only while the application lacks the value, and sends the result to
     * the handler created once in onCreate.
     */
    private void loadSponsors() {
        GamedayApplication application = (GamedayApplication) getApplication();
        if (application.getSponsorsList() == null) {
            SLFeedLoader.getInstance().loadFeedBySection(getAppState(), getString(R.string.section_id_gameday_sponsors),
                    mSponsorFeedLoadHandler);
        }
    }

    private void loadFacebookToken() {
        GamedayApplication application = (GamedayApplication) getApplication();
        if (application.getFacebookToken() == null) {
            SLFeedLoader.getInstance().loadFeedBySection(getAppState(), getString(R.string.section_id_gameday_facebook_token),
                    mFacebookTokenFeedLoadHandler);
        }
    }

    private void loadSchoolColors() {
        GamedayApplication application = (GamedayApplication) getApplication();
        if (application.getSchoolColorsList() == null) {
            SLFeedLoader.getInstance().loadFeedBySection(getAppState(), getString(R.string.section_id_gameday_school_colors),
                    mSchoolColorsFeedLoadHandler);
        }
    }

    /**
     * Posts a new StatDescriptorsLoadedEvent on the bus so that subscribers learn stat descriptors
     * are ready.
     */
    @Override
    public void onStatDataReady() {
        BusProvider.getInstance().post(createStatDescriptorReadyEvent());
    }

    /**
     * An Otto producer: each subscriber registered for this event type also receives a new
     * instance when it registers.
     */
    @Produce
    public StatDescriptorsLoadedEvent createStatDescriptorReadyEvent() {
        return new StatDescriptorsLoadedEvent();
    }

    @Override
    public String getConfigUrl() {
        return ((GamedayApplication) getApplication()).getConfigUrl();
    }

    /**
     * The Gimbal receiver is registered here and unregistered in onStop. A failed registration is
     * logged, not thrown. The forced-config check runs only when config is already in memory and
     * this is not the initial launch. Play services problems are handled only when the Play Store
     * is present.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.loadActionBarSportIcon();

        try {
            gimbalEventReceiver = new GimbalEventReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GIMBAL_EVENT_ACTION");
            this.registerReceiver(gimbalEventReceiver, intentFilter);
        } catch (Exception e) {
            Log.e("Error", "Failed to register GimbalEventReceiver, it is already registered");
        }

        Analytics.activityStarted(this);

        // Check whether a forced config update is needed, except on the initial launch
        if (this.hasConfigInMemory()) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final boolean isInitialLaunch = preferences.getBoolean(MainActivity.INITIAL_LAUNCH_FLAG, false);

            if (!isInitialLaunch) {
                final ConfigUpdateDelegate delegate = new ConfigUpdateDelegate(this.getApplication());
                delegate.checkIfForceConfigRequired(this);
            }
        }

        // Handle any Google Play services errors
        if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
    }

    /**
     * Resumes the video player paused by onStop, when one exists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.mPlayer != null)
            this.mPlayer.resume();
    }

    /**
     * Unregistering a receiver that was never registered throws, so the failure is logged and
     * ignored. The player is suspended while the activity is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(gimbalEventReceiver);
        } catch (Exception e) {
            Log.e("Error", "Failed to unregister GimbalEventReceiver, it was not registered");
        }
        Analytics.activityStopped(this);

        if (this.mPlayer != null) {
            this.mPlayer.suspend();
        }
    }

    /**
     * Dismisses every dialog still showing, because the platform reports a leaked window for
     * dialogs left open when their activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBundles = null;
        liveMediaEvents = null;
        if (mWhatsNewDialog != null && mWhatsNewDialog.isShowing()) {
            mWhatsNewDialog.dismiss();
        }
        if (mLocationServicesDialog != null && mLocationServicesDialog.isShowing()) {
            mLocationServicesDialog.dismiss();
        }
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        if (mWelcomeDialog != null && mWelcomeDialog.isShowing()) {
            mWelcomeDialog.dismiss();
        }
        if (mRateReviewDialog != null && mRateReviewDialog.isShowing()) {
            mRateReviewDialog.dismiss();
        }
    }

    /**
     * Logs the tap on a web section in the More list, but only when analytics are on and the event
     * has an id.
     */
    @Subscribe
    public void onWebSectionClickEvent(WebSectionClickEvent event) {
        if (sendAnalytics && !TextUtils.isEmpty(event.id)) {
            AnalyticsUtil.sendAnalyticsEvent("More Section", "Tap", event.id);
        }
    }

    /**
     * Uses the URL of the first "default" section with id "tickets", or else the "ticketsUrl"
     * metadata value. It opens a view intent only when some app can handle it. Nothing happens
     * when the section list is missing, even if the metadata has a URL.
     */
    @Subscribe
    public void onTicketsLinkClickedEvent(TicketsLinkClickedEvent event) {
        if (getAppState() != null && getAppState().getAppConfig() != null &&
                getAppState().getAppConfig().getSections() != null) {
            final List<Section> sections = getAppState().getAppConfig().getSections().get("default");
            String ticketsLink = null;
            if (sections != null) {
                for (Section section : sections) {
                    if ("tickets".equalsIgnoreCase(section.getId())) {
                        ticketsLink = section.getUrl();
                        break;
                    }
                }
                if (TextUtils.isEmpty(ticketsLink) && getAppState() != null && getAppState().getAppConfig() != null &&
                        getAppState().getAppConfig().getMetadata() != null && getAppState().getAppConfig().getMetadata().containsKey("ticketsUrl")) {
                    ticketsLink = (String) getAppState().getAppConfig().getMetadata().get("ticketsUrl");
                }
                if (!TextUtils.isEmpty(ticketsLink)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ticketsLink));
                    if (IntentUtils.isIntentAvailable(getPackageManager(), intent)) {
                        startActivity(intent);
                    }
                }
            }
        }

    }

    @Subscribe
    public void onCloseAppEvent(CloseAppEvent event) {
        finish();
    }

    @Subscribe
    public void onTwitterAuthenticatedEvent(TwitterAuthenticatedEvent event) {
        ((GamedayApplication) getSLApplication()).setTwitterAppSession(event.appSession);
    }

    @Subscribe
    public void onTwitterUserLoginEvent(TwitterUserLoginEvent event) {
    }

    @Subscribe
    public void onSettingsSectionClickEvent(SettingsSectionClickEvent event) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Opens the experience web view with the URL from the event and a fixed title. Events without
     * a URL are ignored.
     */
    @Subscribe
    public void onExperienceSectionClickEvent(ExperienceSectionClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            if (sendAnalytics) {
                AnalyticsUtil.sendAnalyticsEvent("More Section", "Tap", "Experience");
            }

            Intent intent = new Intent(this, CustomExperienceWebViewActivity.class);
            intent.putExtra("URL_TO_LOAD", event.url);
            intent.putExtra("ACTIVITY_TITLE", getString(R.string.experience_activity_title));

            startActivity(intent);
        }
    }


    /**
     * A static handler holding only a weak reference to the activity, so a slow load does not keep
     * a finished activity in memory. Errors are ignored. After the first delivered response, the
     * reference is cleared, so later responses through this same handler instance are not passed
     * on.
     */
    public static class SponsorFeedLoadHandler implements SLFeedLoaderHandler<Sponsors> {

        WeakReference<Activity> activity;

        public SponsorFeedLoadHandler(Activity onActivity) {
            activity = new WeakReference<Activity>(onActivity);
        }

        @Override
        public void onFeedError(SLFeedLoaderError error) {

        }

        @Override
        public void onFeedResponse(Sponsors sponsorList) {
            if (activity.get() != null) {
                ((MainActivity) activity.get()).onSponsorLoadComplete(sponsorList);
                activity.clear();
            }
        }

        @Override
        public Class<Sponsors> getResponseType() {
            return Sponsors.class;
        }

        @Override
        public String[] getAdditionalTemplateKeyValues() {
            return new String[0];
        }

        @Override
        public GsonBuilder getGsonBuilder() {
            return null;
        }
    }

    /**
     * Same pattern as the sponsor handler. It passes on the token, or null when the response is
     * null.
     */
    public static class FacebookTokenFeedLoadHandler implements SLFeedLoaderHandler<Social> {

        WeakReference<Activity> activity;

        public FacebookTokenFeedLoadHandler(Activity onActivity) {
            activity = new WeakReference<Activity>(onActivity);
        }

        @Override
        public void onFeedError(SLFeedLoaderError error) {

        }

        @Override
        public void onFeedResponse(Social social) {
            if (activity.get() != null) {
                ((MainActivity) activity.get()).onFacebookTokenLoadComplete((social != null)? social.getToken() : null);
                activity.clear();
            }
        }


        @Override
        public Class<Social> getResponseType() {
            return Social.class;
        }

        @Override
        public String[] getAdditionalTemplateKeyValues() {
            return new String[0];
        }

        @Override
        public GsonBuilder getGsonBuilder() {
            return null;
        }
    }

    /**
     * Same pattern as the sponsor handler, storing the school colours on the application.
     */
    public static class SchoolColorsFeedLoadHandler implements SLFeedLoaderHandler<SchoolColors> {

        WeakReference<Activity> activity;

        public SchoolColorsFeedLoadHandler(Activity onActivity) {
            activity = new WeakReference<Activity>(onActivity);
        }

        @Override
        public void onFeedError(SLFeedLoaderError error) {

        }

        @Override
        public void onFeedResponse(SchoolColors schoolColors) {
            if (activity.get() != null) {
                ((MainActivity) activity.get()).onSchoolColorsLoadComplete(schoolColors);
                activity.clear();
            }
        }

        @Override
        public Class<SchoolColors> getResponseType() {
            return SchoolColors.class;
        }

        @Override
        public String[] getAdditionalTemplateKeyValues() {
            return new String[0];
        }

        @Override
        public GsonBuilder getGsonBuilder() {
            return null;
        }
    }

    /**
     * Stores the sponsors on the application, then announces them on the bus so that subscribed
     * views can read them.
     */
    public void onSponsorLoadComplete(Sponsors sponsorList) {
        ((GamedayApplication) getApplication()).setSponsorsList(sponsorList);
        BusProvider.getInstance().post(createSponsorLoadedEvent());
    }

    public void onFacebookTokenLoadComplete(String token) {
        ((GamedayApplication) getApplication()).setFacebookToken(token);
    }

    public void onSchoolColorsLoadComplete(SchoolColors schoolColors) {
        ((GamedayApplication) getApplication()).setSchoolColorsList(schoolColors);
    }

    /**
     * Position of the first Page whose id is "media", ignoring case, counted in tab order, or -1
     * when there is no media tab.
     */
    private int getMediaTabIndex() {
        int i = 0;
        for (Page page : mSectionTabMap.values()) {
            if (page.getId().equalsIgnoreCase("media")) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Keeps the latest event, and the featured event when it is flagged as featured. Championship
     * builds with no game selected use the event's tag for the icon. Any championship tag found on
     * the event is stored. The stored tag then sets the icon once per activity instance.
     */
    @Subscribe
    public void onEventUpdated(EventUpdateEvent event) {
        if (event != null && event.getEvent() != null) {
            mEvent = event.getEvent();

            if (event.isFeaturedEvent()) {
                mFeaturedEvent = event.getEvent();
            }

            if (getApplicationContext().getResources().getBoolean(R.bool.is_championship) &&
                    TextUtils.isEmpty(((GamedayApplication) getApplication()).getSelectedEventId())) {
                loadChampionshipActionbarIcon(mEvent);
            }
        }

        Tag tag = getChampionshipGameTagFromEvent(event.getEvent());
        if (tag != null) {
            ((GamedayApplication) getApplication()).setSelectedEventTag(tag);
        }

        if (getApplicationContext().getResources().getBoolean(R.bool.is_championship)) {
            tag = ((GamedayApplication) getApplication()).getSelectedEventTag();

            if (mShouldSetIcon) {
                selectChampionshipActionbarIconByTag(tag);
                mShouldSetIcon = false;
            }
        }
    }

    /**
     * The media tab shows its live state only when the header type is LIVE_NOW and the event list
     * is not empty. That shows the accents and spacer rows on it, and the spacers on the other
     * tabs so they line up, and then resizes the bar. An alternate accent colour is used when that
     * metadata key exists. Any other update hides all of these again and puts back the plain media
     * icon.
     */
    @Subscribe
    public void onLiveMediaUpdated(LiveMediaUpdatedEvent update) {
        liveMediaEvents = update.getEvents();
        if (this.getMediaTabIndex() >= 0) {
            final View mediaTab = mTabLayout.getTabAt(this.getMediaTabIndex()).getCustomView();
            final ImageView mediaIcon = (ImageView) mediaTab.findViewById(R.id.btn_media_tab_image);
            View liveNowAccentsView = mediaTab.findViewById(R.id.btn_media_live_now_accents);
            View liveNowTextView = mediaTab.findViewById(R.id.btn_media_live_now_text);

            if(HeaderType.LIVE_NOW.equals(update.getHeaderType()) && !update.getEvents().isEmpty()){
                liveNowAccentsView.setVisibility(View.VISIBLE);
                mediaTab.findViewById(R.id.btn_media_top_row).setVisibility(View.VISIBLE);
                mediaTab.findViewById(R.id.btn_media_second_row).setVisibility(View.VISIBLE);
                mediaTab.findViewById(R.id.btn_media_bottom_spacer).setVisibility(View.VISIBLE);
                inflateVerticalSpacingForNonMediaTabButtons(View.VISIBLE);
                AppConfig config = getAppState().getAppConfig();
                if(config != null && config.getMetadata().get("mediaSectionLiveNowAccentAlternateColor") != null){
                    liveNowTextView.setBackground(getResources().getDrawable(R.drawable.btn_media_live_text_background_blue));
                }
                final Drawable liveIcon = Page.MEDIA_LIVE.getStateListDrawable(this);
                mediaIcon.setImageDrawable(liveIcon);
            }
            else {
                liveNowAccentsView.setVisibility(View.GONE);
                mediaTab.findViewById(R.id.btn_media_top_row).setVisibility(View.GONE);
                mediaTab.findViewById(R.id.btn_media_second_row).setVisibility(View.GONE);
                mediaTab.findViewById(R.id.btn_media_bottom_spacer).setVisibility(View.GONE);
                inflateVerticalSpacingForNonMediaTabButtons(View.GONE);
                final Drawable mediaIconDrawable = Page.MEDIA.getStateListDrawable(this);
                mediaIcon.setImageDrawable(mediaIconDrawable);
            }
        }

    }

    @Subscribe
    public void onMediaEventsUpdated(MediaEventsUpdateEvent event) {
        if (event != null && event.getMediaEvents() != null) {
            mMediaEvents = event.getMediaEvents();
        }
    }

    @Produce
    public SponsorLoadedEvent createSponsorLoadedEvent() {
        return new SponsorLoadedEvent();
    }

    /**
     * Runs the given runnable right away on the calling thread.
     */
    @Override
    public void onClickListenerSL(Runnable runnable) {
        runnable.run();
    }

    /**
     * Looks up the sponsor of the sport-selector type. When it has an image and the selector has
     * an image view, Picasso loads the image from a templated URL, and the callback shows the
     * sponsor or hides it. With no sponsor list, the slot is cleared and hidden.
     */
    private void updateSportSelectorAd() {
        GamedayApplication application = (GamedayApplication) getApplication();
        if (application.getSponsorsList() != null) {
            SponsorItem sponsor = application.getSponsorsList().getSponsorByType(getApplicationContext().getString(R.string.sponsor_type_sport_selector));
            if (sponsor != null && !TextUtils.isEmpty(sponsor.getImgUrl()) && getSportSelector() != null &&
                    getSportSelector().getSponsorImageView() != null) {
                Feed f = new Feed();
                final String url;
                f.setUrl(sponsor.getImgUrl());
                url = application.getAppState().getAppConfigManager().getPopulatedFeedUrl(f);
                mSpotSelectorAdCallback = new SportSelectorAdCallback(sponsor);
                Picasso.with(getApplicationContext()).load(url).priority(Picasso.Priority.HIGH).into(getSportSelector().getSponsorImageView(), mSpotSelectorAdCallback);
            }
        } else {
            getSportSelector().setSponsorClickUrl(null);
            getSportSelector().setSponsorVisibility(false);
        }
    }

    /**
     * On success, makes the sponsor clickable and visible, and on the first success replaces a
     * null sponsor name with an empty one. On failure, clears and hides the slot.
     */
    private class SportSelectorAdCallback implements com.squareup.picasso.Callback {

        private SponsorItem sponsor;

        public SportSelectorAdCallback(SponsorItem sponsor) {
            this.sponsor = sponsor;
        }

        @Override
        public void onSuccess() {
            if (mHasSeenAd == false) {
                if (this.sponsor.getSponsorName() == null) {
                    this.sponsor.setSponsorName("");
                }
                mHasSeenAd = true;
            }
            getSportSelector().setSponsorClickUrl(this.sponsor.getClickUrl());
            getSportSelector().setSponsorVisibility(true);
        }

        @Override
        public void onError() {
            getSportSelector().setSponsorClickUrl(null);
            getSportSelector().setSponsorVisibility(false);
        }
    }

    /**
     * Works on a copy of the config's section map. An empty sport code becomes "all", and a code
     * with no entry falls back to "default". For example, "wvb" with no entry returns the default
     * sections.
     */
    public List<Section> getSectionsForSportCode(String sportCode) {
        Map<String, List<Section>> sportSectionMap = new HashMap<String, List<Section>>(
                ((GamedayApplication) getApplication()).getAppState().getAppConfig().getSections());
        if (TextUtils.isEmpty(sportCode)) {
            sportCode = "all";
        }
        List<Section> sections = sportSectionMap.get(sportCode);
        if (sections == null) {
            sections = sportSectionMap.get("default");
        }
        return sections;
    }

    /**
     * Last playback_state received from the audio service broadcast while resumed.
     */
    private int playbackState;

    public void setPlaybackState(Integer playbackCode) {
        this.playbackState = playbackCode;
    }

    public int getPlaybackState() {
        return this.playbackState;
    }

    /**
     * Playing means a positive state other than paused. For example, the paused constant and 0
     * both give false.
     */
    public boolean isPlaying(int playbackState) {
        boolean isPlaying;
        if (playbackState > 0 && playbackState != AudioService.STATE_PAUSED)
            isPlaying = true;
        else
            isPlaying = false;
        return isPlaying;
    }

    public void setSelectedScheduleCardPosition(int mSelectedScheduleCardPosition) {
        this.mSelectedScheduleCardPosition = mSelectedScheduleCardPosition;
    }

    public int getSelectedScheduleCardPosition() {
        return mSelectedScheduleCardPosition;
    }

    public int getSelectedScheduleListTab() {
        return mSelectedScheduleListTab;
    }

    public void setSelectedScheduleListTab(int mSelectedScheduleListTab) {
        this.mSelectedScheduleListTab = mSelectedScheduleListTab;
    }

    public LiveMediaFeedLoader getLiveMediaFeedLoader() {
        return this.liveMediaFeedLoader;
    }

    public List<Event> getLiveMediaEvents() {
        return this.liveMediaEvents;
    }

    /**
     * Moves a playing inline video into the picture-in-picture view. The old player is paused and
     * detached and its playhead remembered. A new player is bound to the floating layout and, when
     * the embed code is accepted, resumes at the same time with its controls hidden. It runs only
     * while the floating view is hidden, and any exception leaves the video stopped without an
     * error.
     */
    public void showPipPlayer() {
        if (this.mPlayer != null && this.mPlayer.isPlaying() && this.mDraggableVelmenixPlayerView.getVisibility() == View.GONE) {
            try {

                this.mPlayer.pause();
                this.mPlayer.removeVideoView();
                int time = this.mPlayer.getPlayheadTime();
                this.mPlayer = null;
                this.mVelmenixIMAManager = null;
                this.mPlayer = new VelmenixPlayer(this.mPcode, new PlayerDomain(this.mDomain));
                mDraggableVelmenixPlayerView.setVisibility(View.VISIBLE);
                this.mVelmenixPlayerLayoutController = new VelmenixPlayerLayoutController(mPipPlayerLayout, mPlayer);
                if (this.mPlayer.setEmbedCode(this.mPlayingUid)) {
                    this.mVelmenixPlayerLayoutController.getControls().hide();
                    this.mVelmenixPlayerLayoutController.getControls().setVisible(false);
                    this.mPlayer.setPlayheadTime(time);
                    this.mPlayer.play();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Turning to landscape makes a playing, non-fullscreen video fullscreen and records that.
     * Turning back to portrait leaves fullscreen only when this rotation set it, not when the user
     * chose it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.mPlayer != null && this.mPlayer.isPlaying() && !this.mPlayer.isFullscreen()) {

                this.fullscreenSetOnRotation = true;
                this.mPlayer.setFullscreen(true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.mPlayer != null && this.mPlayer.isPlaying() && this.fullscreenSetOnRotation) {
                this.fullscreenSetOnRotation = false;
                this.mPlayer.setFullscreen(false);
            }
        }
    }

    public String getAudioId() {
        return this.audioId;
    }

    private IntentFilter mAudioServiceStateIntentFilter;

    /**
     * Binds only long enough to read the state: onServiceConnected stores it, updates the button
     * and then unbinds itself. BIND_AUTO_CREATE creates the service if it is not running. A
     * RemoteException keeps the previous state.
     */
    private void bindAudioService() {
        Intent serviceIntent = new Intent(this, GameDayAudioService.class);
        final Activity activity = this;
        this.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IAudioService audioService = IAudioService.Stub.asInterface(service);
                try {
                    mAudioState = audioService.getState();
                } catch (RemoteException ex) {
                }
                onAudioStateChange();
                try {
                    if (activity != null)
                        activity.unbindService(this);
                } catch (IllegalArgumentException ex) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Drives the floating audio button from mAudioState. Every active state stops inline video
     * first, so audio and video never play together. Paused makes a tap resume, and playing makes
     * a tap pause.
     */
    private void onAudioStateChange() {
        switch (this.mAudioState) {
            case AudioService.STATE_ERROR:
            case AudioService.STATE_STOPPED:
                mAudioButton.stop();
                if (mAudioButton.getVisibility() == View.VISIBLE) {
                    // Slides from the button's current x to just past the parent's right edge over
                    // 250 ms. For example, a 1080 px parent with a 150 px button ends at x = 1230.
                    // At the end, the button is reset, hidden and parked, and a queued stream
                    // starts.
                    ValueAnimator slideOffscreenAnimation = ValueAnimator.ofFloat(mAudioButton.getX(), ((View) mAudioButton.getParent()).getWidth() + mAudioButton.getWidth());
                    slideOffscreenAnimation.setDuration(250);
                    slideOffscreenAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mAudioButton.setX(((Float) animation.getAnimatedValue()).intValue());
                        }
                    });
                    slideOffscreenAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAudioButton.setIcon(AudioStatusView.Icon.Play);
                            mAudioButton.setVisibility(View.GONE);
                            mAudioButton.reset();
                            mAudioButton.setTranslationX(audioButtonOffscreenTranslationX);
                            if (isStartingNextAudioStream == true) {
                                playAudioStream();
                            }
                            isStartingNextAudioStream = false;
                        }
                    });
                    slideOffscreenAnimation.start();
                }
                break;
            case AudioService.STATE_PREPARING:
                mAudioButton.pause();
                this.stopVideo();
                mAudioButton.setIcon(AudioStatusView.Icon.Pause);
                mAudioButton.setVisibility(View.VISIBLE);
                break;
            case AudioService.STATE_PLAYING:
                mAudioButton.start();
                this.stopVideo();
                mAudioButton.setIcon(AudioStatusView.Icon.Pause);
                mAudioButton.setVisibility(View.VISIBLE);
                mAudioButton.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pauseAudioStream();
                    }
                });
                break;
            case AudioService.STATE_PAUSED:
                mAudioButton.pause();
                this.stopVideo();
                mAudioButton.setIcon(AudioStatusView.Icon.Play);
                mAudioButton.setVisibility(View.VISIBLE);
                mAudioButton.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeAudioStream();
                    }
                });
                break;
            case AudioService.STATE_BUFFERING:
                mAudioButton.pause();
                this.stopVideo();
                mAudioButton.setIcon(AudioStatusView.Icon.Pause);
                mAudioButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Service commands are sent as explicit intents whose action names the operation, so this call
     * does not need the service to be bound.
     */
    private void pauseAudioStream() {
        Intent audioIntent = new Intent("com.elvaria.android.media.service.AudioService.PAUSE");
        audioIntent.setClass(this, GameDayAudioService.class);
        startService(audioIntent);
    }

    private void resumeAudioStream() {
        Intent audioIntent = new Intent("com.elvaria.android.media.service.AudioService.RESUME");
        audioIntent.setClass(this, GameDayAudioService.class);
        startService(audioIntent);
    }

    /**
     * Sets the queued flag before stopping, so that the stopped state's slide-off animation starts
     * playAudioStream for the new request.
     */
    private void startNextAudioStream() {
        isStartingNextAudioStream = true;
        this.stopAudioStream();
    }

    public void stopAudioStream() {
        Intent audioIntent = new Intent("com.elvaria.android.media.service.AudioService.STOP");
        audioIntent.setClass(this, GameDayAudioService.class);
        startService(audioIntent);
    }

    /**
     * Needs an audio id or media. The tracking label reads "<sport> : <event date in EST as
     * yyyy-MM-dd> : <away> vs <home> : <event id>". An HLS stream is preferred, then Icecast.
     * Without either, only the token identifies the stream. When the config has a default featured
     * image and a sport is selected, it replaces the media's thumbnail.
     */
    private void playAudioStream() {
        if (audioId == null && audioMedia == null) {
            return;
        }
        final SLAppState appState = ((GamedayApplication) getApplication()).getAppState();
        StringBuilder trackingLabelString = new StringBuilder();
        if (audioEvent != null) {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd");
            local.setTimeZone(TimeZone.getTimeZone("EST"));
            local.setLenient(false);
            Date d = SLUIDateUtil.parseUTC(audioEvent.getEvent().getEventDate());
            trackingLabelString.append(audioEvent.getEvent().getSportName())
                    .append(" : ")
                    .append(local.format(d))
                    .append(" : ")
                    .append(audioEvent.getAwayTeamName())
                    .append(" vs ")
                    .append(audioEvent.getHomeTeamName())
                    .append(" : ")
                    .append(audioEvent.getEvent().getId());
        }

        Intent audioIntent = new Intent("com.elvaria.android.media.service.AudioService.PLAY");
        audioIntent.setClass(this, GameDayAudioService.class);
        MediaStream s = null;
        if (audioMedia != null) {
            s = AssetUtils.getStreamByStreamType(audioMedia, "hls");
            if (s == null) {
                s = AssetUtils.getStreamByStreamType(audioMedia, "icecast");
            }
            audioIntent.putExtra("extra_stream_title", audioMedia.getTitle());
            audioIntent.putExtra("extra_stream_description", audioMedia.getDescription());
        }
        audioIntent.putExtra("extra_stream_token", this.audioId);
        audioIntent.putExtra("extra_selected_sport", appState.getCurrentSport().getSportCode());
        audioIntent.putExtra("extra_tracking_label", trackingLabelString.toString());
        if (this.getApplication() instanceof GamedayApplication) {
            GamedayApplication application = (GamedayApplication) this.getApplication();
            if (application.getAppState() != null && application.getAppState().getAppConfig() != null && application.getAppState().getAppConfig().getMetadata().containsKey("defaultAudioFeaturedImage")) {
                if (application.getAppState().getCurrentSport() != null) {
                    final String url = application.getPopulatedTempletizedUrl(
                            application.getAppState().getAppConfig().getMetadata().get("defaultAudioFeaturedImage").toString());
                    if (audioMedia != null)
                        audioMedia.setThumbnail(url);
                }
            }
        }
        if (audioMedia != null)
            audioIntent.putExtra("extra_stream_image_url", audioMedia.getThumbnail());
        if (s != null) {
            audioIntent.putExtra("extra_stream_url", s.getUrl());
        } else {
            audioIntent.putExtra("extra_stream_token", audioId);
        }
        // Slides the button in from its parked offset only when it is hidden and still shifted.
        // Otherwise it is simply made visible with its progress bar.
        if (mAudioButton.getVisibility() == View.GONE && mAudioButton.getTranslationX() != 0f) {
            ValueAnimator slideOnscreenAnimation = ValueAnimator.ofFloat(audioButtonOffscreenTranslationX, 0f);
            slideOnscreenAnimation.setDuration(250);
            slideOnscreenAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAudioButton.setTranslationX(((Float) animation.getAnimatedValue()).intValue());
                }
            });
            slideOnscreenAnimation.start();
        }
        mAudioButton.setVisibility(View.VISIBLE);
        mAudioButton.progressBar.setVisibility(View.VISIBLE);
        this.startService(audioIntent);
    }

    /**
     * Each broadcast carrying a dialog bundle replaces the pending list with that one bundle and
     * tries to show it right away. Every call is logged.
     */
    class GimbalEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("slgimbal_dialogs_list");
            if (b != null) {
                mBundles = new ArrayList<Bundle>();
                mBundles.add(b);
                showGimbalDialogs();
            }

            Log.e("INFO", "GimbalEventReceiver invoked");
        }
    }

    /**
     * Filter for the same state-changed action, used by mLiveAudioStatusListener, which
     * registerReceiver attaches in onResume and onPause removes.
     */
    IntentFilter mIntentFilter = new IntentFilter("com.elvaria.android.media.service.AudioService.STATE_CHANGED");

    /**
     * Records the playback_state extra of each state broadcast through setPlaybackState.
     * Broadcasts without an action are ignored.
     */
    private BroadcastReceiver mLiveAudioStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                int statusInt = intent.getExtras().getInt("playback_state");
                setPlaybackState(statusInt);
            }
        }
    };

}
