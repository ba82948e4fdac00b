/*
 * Starts the app process: onCreate marks the initial-launch preference, then loads environment,
 * school, app and version values into the shared AppConfigManager before starting push, Twitter
 * with Crashlytics, Facebook and the Amgr SDK, in that order. Those stored properties are later
 * used to fill templated URLs through getPopulatedTempletizedUrl, as getConfigUrl does.
 * Per-version run tracking pairs runCountForCurrentVersion with setRunComplete over one preference
 * key built from the major.minor part of the installed version name. The remaining fields hold
 * selection, sponsor, color, section and social session state in memory only, shared through plain
 * getters and setters.
 */
package com.elvaria.android.gameday;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.ExperienceConfigWrapper;
import com.facebook.FacebookSdk;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.gameday.model.SchoolColors;
import com.elvaria.android.gameday.model.Sponsors;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.networking.config.AppConfigManager;
import com.elvaria.android.networking.volley.SLVolley;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Class: GamedayApplication
 * <p/>
 * This class is the entry point for our App process
 */
public class GamedayApplication extends SLApplication {

    /**
     * Pool with three core threads, created in onCreate and exposed publicly, so it stays null
     * until onCreate has run.
     */
    public ScheduledThreadPoolExecutor scheduler;

    /**
     * Default-preference key that onCreate sets to true on every process start.
     */
    public static final String INITIAL_LAUNCH_FLAG = "initial_launch_flag";
    public static final String SHARED_PREFERENCE_HAS_SEEN_WELCOME = "shared_preference_has_seen_welcome";
    public static final String SHARED_PREFERENCE_ENABLE_LOCATION_SERVICES = "shared_preference_enable_location_services";

    /**
     * These fields live only on this application object and are not written to preferences, so
     * they start null again in each new process.
     */
    private SchoolColors mSchoolColorsList;
    private Sponsors mSponsorList;
    private String mSelectedEventId;
    private String mSelectedScheduleEventId;
    private Tag mSelectedEventTag;
    private List<Section> mSectionList;
    private AppSession mTwitterAppSession;
    private String mFacebookToken;

    /*
     * function: onCreate
     *
     * First function called when the App loads. Initiates
     * the static Analytics initialization.
     */
    @Override
    public void onCreate() {
        // The base class setup runs first because initPersistentProperties reads the config
        // manager through getAppState.
        super.onCreate();
        AnalyticsUtil.initialize(this);
        scheduler = new ScheduledThreadPoolExecutor(3);

        SLVolley.init(this);

        // preserve some shared preferences for initial app launch
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit writes synchronously, so the flag is stored before any later startup step runs.
        prefs.edit().putBoolean(INITIAL_LAUNCH_FLAG, true).commit();

        // Runs before the SDK setup so the config manager has its properties before any templated
        // URL is built.
        initPersistentProperties();
        initUrbanAirship();
        initTwitterFabric();
        initFacebook();
        initAmgrSdk();
    }

    public void initAmgrSdk() {
        AmgrConfig amgrConfig = new AmgrConfig();
        amgrConfig.setExperienceConfigWrapper(new ExperienceConfigWrapper.Builder()
                .setApiKey(getString(R.string.experience_api_key)).setAppId(getString(R.string.experience_app_id))
                .setAppName(getString(R.string.app_name)).setAppSource(getString(R.string.experience_app_source))
                .setSubdomain(getString(R.string.experience_subdomain)).build());
        amgrConfig.setTeamName(getString(R.string.school_name));
        try {
            // Any exception is logged and swallowed, so a failure here does not stop the
            // application from starting.
            AmgrGlobal.initializeEx(this, amgrConfig, null);
        } catch (Exception e) {
            Log.e("GamedayApplication", "The ticket SDK could not start", e);
        }
    }

    public void initTwitterFabric() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getString(R.string.twitter_fabric_consumer_key),
                getString(R.string.twitter_fabric_consumer_secret));
        // Registers the Twitter, Crashlytics, TweetUi and TweetComposer kits together in one call,
        // using the key pair read from string resources.
        Fabric.with(this, new Twitter(authConfig), new Crashlytics(), new TweetUi(), new TweetComposer());
    }

    public void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }


    /** function: initPersistentProperties
     *
     * initializes the commonly needed properties for
     * communication with the content engine
     *
     */
    public void initPersistentProperties() {

        AppConfigManager acm = this.getAppState().getAppConfigManager();

        // When no config manager exists, nothing is stored and later URL population has no
        // persistent properties to draw on.
        if (null != acm) {
            String env;
            String envSuffix;
            String envSuffixChampionship;

            // Boolean.valueOf returns true only for the text "true" in any letter case; any other
            // resource value selects the fixed release environment below.
            boolean allowEnvOverride = Boolean.valueOf(this.getString(R.string.prerelease_enabled));

            if (allowEnvOverride) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                // With the override on, values saved in default preferences win, and the
                // prerelease resource defaults apply when a key was never saved.
                env = sharedPref.getString("enironmentPreference", this.getString(R.string.prerelease_default_environment));
                envSuffix = sharedPref.getString("enironmentSuffixPreference", this.getString(R.string.prerelease_default_env_suffix));
                envSuffixChampionship = sharedPref.getString("enironmentSuffixChampionshipPreference", this.getString(R.string.prerelease_default_env_suffix_championship));
            } else {
                env = this.getString(R.string.environment);
                envSuffix = this.getString(R.string.environment_suffix);
                envSuffixChampionship = this.getString(R.string.environment_suffix_championship);
            }

            acm.setPersistentProperty("env", env);
            // Only one suffix is stored under the "envSuffix" key, chosen by the is_championship
            // flag, so templates need just the one name.
            if (!getResources().getBoolean(R.bool.is_championship)) {
                acm.setPersistentProperty("envSuffix", envSuffix);
            }
            else {
                acm.setPersistentProperty("envSuffix", envSuffixChampionship);
            }
            acm.setPersistentProperty("schoolCode", this.getString(R.string.school_code));
            acm.setPersistentProperty("appCode", this.getString(R.string.app_code));
            // With version name "8.8.3" both the major and the minor property become "8".
            acm.setPersistentProperty("majorVersion", this.getMajorVersion());
            acm.setPersistentProperty("minorVersion", this.getMinorVersion());
            acm.setPersistentProperty("platform", this.getString(R.string.environment_platform));
            acm.setPersistentProperty("androidResolution", this.getString(R.string.android_resolution));
        }

    }

    // parse out the first segment of the version name
    public String getMajorVersion() {
        // split takes a regular expression, so the dot has to be escaped; an unescaped "." would
        // match every character.
        String versionList[] = BuildConfig.VERSION_NAME.split("\\.");
        return (versionList.length > 0) ? versionList[0] : "";
    }

    // parse out the second segment of the version name
    public String getMinorVersion() {
        String versionList[] = BuildConfig.VERSION_NAME.split("\\.");
        // For a name with no dot, such as "8", this returns an empty string rather than throwing.
        return (versionList.length > 1) ? versionList[1] : "";
    }

    private void initUrbanAirship() {

        AirshipConfigOptions.Builder builder = new AirshipConfigOptions.Builder();
        builder.applyDefaultProperties(this);
        // Set after applyDefaultProperties so the resource flag overrides whatever production
        // setting the defaults supplied.
        builder.setInProduction(getResources().getBoolean(R.bool.alerts_in_production));
        AirshipConfigOptions aco = builder.build();
        try {
            UAirship.takeOff(this, aco);
        } catch (SecurityException e) { //swallow the security exception here. Extra check for when permissions fail to be added to the app.
            // Returning here also skips enabling user notifications, since UAirship.shared would
            // not be ready.
            return;
        }
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

    }

    /*
     * function: isNetworkAvailable()
     *
     * Convenience function to check network connection status
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean outcome = false;
        // A null context yields false, as does a missing active network or one that is neither
        // connected nor connecting.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                outcome = netInfo.isConnectedOrConnecting();
            }
        }
        return outcome;
    }

    /*
     * function: runCountForCurrentVersion
     *
     * Returns true while the preference associated with the key name and the
     * major.minor version of the current application has not been marked complete.
     * Changes in the build number do not change the key.
     */
    public boolean runCountForCurrentVersion(String runCountKey) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference defaults to false, so this returns true for every major.minor version
        // until setRunComplete stores true under the same key.
        boolean isFirstRunComplete = sharedPref.getBoolean(getVersionKey(runCountKey), false);
        return !isFirstRunComplete;
    }

    public void setRunComplete(String runCountKey) {
        // mark the key as complete for this version
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(getVersionKey(runCountKey), true);
        // commit writes synchronously, so a check made straight after this call sees the key as
        // complete.
        prefEditor.commit();
    }

    public String getConfigUrl() {
        return this.getPopulatedTempletizedUrl(this.getString(R.string.url_config));
    }

    public String getPopulatedTempletizedUrl(String url) {
        Feed feed = new Feed();
        feed.setUrl(url);
        // Wraps the raw URL in a Feed because the config manager fills templates from a Feed,
        // using the persistent properties stored at startup.
        return this.getAppState().getAppConfigManager().getPopulatedFeedUrl(feed);
    }

    /*
     * function: getVersionKey
     *
     * Creates a string key using the major minor version
     * specified in the manifest version name. Does not look at
     * the version code.
     */
    public String getVersionKey(String partialKey) {
        PackageInfo pInfo;
        String key = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null && pInfo.versionName != null) {
                // Keeps everything before the last dot: "8.8.3" becomes "8.8", so a partial key
                // "welcome" yields "welcome8.8", whatever the version code is.
                String majorMinorVersion = pInfo.versionName.substring(0, pInfo.versionName.lastIndexOf('.'));
                key = partialKey + majorMinorVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this path the method returns null, and callers then read or write the preference
            // under that null key.
            e.printStackTrace();
        }
        return key;
    }

    public void setSponsorsList(Sponsors sponsors) {
        mSponsorList = sponsors;
    }

    public Sponsors getSponsorsList() {
        return mSponsorList;
    }

    public void setSchoolColorsList(SchoolColors schoolColors) {
        mSchoolColorsList = schoolColors;
    }

    public SchoolColors getSchoolColorsList() {
        return mSchoolColorsList;
    }

    public void setSelectedEventId(String selectedEventId) {
        mSelectedEventId = selectedEventId;
    }

    public String getSelectedEventId() {
        return mSelectedEventId;
    }

    public void setSelectedScheduleEventId(String selectedScheduleEventId) {
        mSelectedScheduleEventId = selectedScheduleEventId;
    }

    public String getSelectedScheduleEventId() {
        return mSelectedScheduleEventId;
    }

    public Tag getSelectedEventTag() {
        return mSelectedEventTag;
    }

    public void setSelectedEventTag(Tag selectedEventTag) {
        mSelectedEventTag = selectedEventTag;
    }

    public void setSectionList(List<Section> sectionList) {
        mSectionList = sectionList;
    }

    public List<Section> getSectionList() {
        return mSectionList;
    }

    public void setTwitterAppSession(AppSession twitterAppSession) {
        mTwitterAppSession = twitterAppSession;
    }

    public AppSession getTwitterAppSession() {
        return mTwitterAppSession;
    }

    public String getFacebookToken() {
        return mFacebookToken;
    }

    public void setFacebookToken(String mFacebookToken) {
        this.mFacebookToken = mFacebookToken;
    }
}
