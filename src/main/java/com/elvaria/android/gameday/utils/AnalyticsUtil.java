package com.elvaria.android.gameday.utils;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.TabSection;
import com.elvaria.android.model.schedule.Event;

import java.text.SimpleDateFormat;

/**
 * initialize must run before any send method, because tracker stays null until then.
 */
public class AnalyticsUtil {

    // Static analytic screen names
    public static final String SCREEN_STREAM_APP_LAUNCH = "Stream - App Launch";
    public static final String SCREEN_STREAM_USER_NAVIGATION = "Stream - User Navigation";

    public static final String SCREEN_ALERTS_APP_LAUNCH = "Notifications - App Launch";
    public static final String SCREEN_ALERTS_USER_NAVIGATION = "Notifications - User Navigation";

    public static final String SCREEN_GAME_CENTER = "Game Center";
    public static final String SCREEN_SCHEDULES = "Schedules";
    public static final String SCREEN_MEDIA = "Media";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_MAP = "Map";
    public static final String SCREEN_LIVE_AUDIO = "Live Audio";
    public static final String SCREEN_FAN_GUIDE = "Fan Guide";
    public static final String SCREEN_MORE = "More";

    // Category for screen views
    public static final String CATEGORY_SCREEN = "Screen Views";

    // lists all categories of events
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_SPORT_SELECTOR = "Sport Selector";
    public static final String CATEGORY_GAME_CENTER = "Game Center";
    public static final String CATEGORY_SCHEDULES = "Schedules";
    public static final String CATEGORY_MEDIA = "Media";
    public static final String CATEGORY_CFP_GAME_SELECTOR = "Game Selector";
    public static final String CATEGORY_SPONSOR = "Sponsor";
    public static final String CATEGORY_LIVE_AUDIO = "Live Audio";
    public static final String CATEGORY_FAN_GUIDE = "Fan Guide";
    public static final String CATEGORY_STREAM = "Stream";
    public static final String CATEGORY_MORE = "More Section";
    public static final String CATEGORY_SCHEDULE_DETAIL = "Schedule Detail View";

    // lists all actions
    public static final String ACTION_MANUAL_CONTENT_REFRESH = "Manual Content Refresh";
    public static final String ACTION_LOADED_MORE_CONTENT = "Loaded More Content";
    public static final String ACTION_SHARED_POST = "Shared Post";
    public static final String ACTION_SAVED_IMAGE = "Saved Image";
    public static final String ACTION_SELECTED_POST = "Selected Post";
    public static final String ACTION_TOGGLE_FILTER_OFF = "Toggle Filter OFF";
    public static final String ACTION_TOGGLE_FILTER_ON = "Toggle Filter ON";
    public static final String ACTION_SELECTED_ITEM = "Selected Item";
    public static final String ACTION_VIDEO_PLAY = "VideoPlay";
    public static final String ACTION_VIDEO_DURATION = "VideoDuration";
    public static final String ACTION_AUDIO_PLAY = "AudioPlay";
    public static final String ACTION_AUDIO_DURATION = "AudioDuration";
    public static final String ACTION_SELECTED_SPORT = "Selected Sport";
    public static final String ACTION_SELECTED_TAB = "Selected Tab";
    public static final String ACTION_COMPOSE = "Compose";
    public static final String ACTION_VIEW = "View";
    public static final String ACTION_DETAIL_VIEW = "Detail View";
    public static final String ACTION_CLICK = "Tap";
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_STOP = "Stop";
    public static final String ACTION_PAUSE = "Pause";
    public static final String ACTION_PLAY_TIME = "Play Time";
    public static final String ACTION_CFP_GAME_SELECTED = "Game Selected";

    // locations where events occur
    public static final String LOCATION_EXTERNAL_MEDIA_CONTROLLER = "External Media Controller";
    public static final String LOCATION_GAME_CENTER_SCOREBOARD = "Game Center - Scoreboard";
    public static final String LOCATION_GAME_CENTER_TEAM_STATS = "Game Center - Team Stats";
    public static final String LOCATION_GAME_CENTER_ARTICLE = "Game Center - Article";
    public static final String LOCATION_LIVE_AUDIO_SCOREBOARD = "Live Audio - Scoreboard";
    public static final String LOCATION_LIVE_AUDIO = "Live Audio";

    //location for starting the app
    public static final String LOCATION_NOTIFICATION = "Notification";
    public static final String LOCATION_SPLASH_SCREEN = "Splash Screen";

    public static final String LOCATION_STREAM = "Stream";
    public static final String LOCATION_STREAM_NAV_BAR = "Stream - Nav Bar";
    public static final String LOCATION_SCHEDULES = "Schedules";
    public static final String LOCATION_SCHEDULES_NAV_BAR = "Schedules - Nav Bar";
    public static final String LOCATION_MAP_NAV_BAR = "Map - Nav Bar";
    public static final String LOCATION_NAV_BAR = "Nav Bar";
    public static final String LOCATION_EXPAPP = "Experience";
    
    public static final String LOCATION_SPORT_SELECTOR = "Sport Selector";

    /**
     * Shared by every caller and set once in initialize.
     */
    private static Tracker tracker;

    private static Application app;

    /**
     * This method will create our tracker object that we will use to send events
     * to google analytics
     *
     * @param application Our custom Application object so we can use context
     */
    public static void initialize(Application application) {
        app = application;
        // Tracker settings come from the app_tracker XML resource.
        tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.app_tracker);
        tracker.enableAutoActivityTracking(true);

        // Enable ad referrer collection and Advertising Id collection.
        tracker.enableAdvertisingIdCollection(true);

        // Provide the application id so that it shows up in Google Analytics
        tracker.setAppId(application.getString(R.string.app_name));

        // This makes sure that we create a new session so we get an app startup
        tracker.send(new HitBuilders.AppViewBuilder()
                .setNewSession()
                .build());
    }

    /**
     * This is the core event sending method that all other methods will call
     *
     * @param category       Used to differentiate between event sources or objects Example : Settings
     * @param actionOrScreen Sub-action of the given category, use if category value applies to multiple actions Example: Compose
     * @param label          (Optional) Used to provide more specifics if category refers to a generic object. Example: Football : Game Center : Story ID
     */
    public static void sendAnalyticsEvent(@NonNull String category, @NonNull String actionOrScreen, @Nullable String label) {

        // category must be non-empty. label is attached only when non-empty.
        if (actionOrScreen.isEmpty()) {
            throw new IllegalArgumentException("Parameter 'actionOrScreen' may not be null or empty");
        }

        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Parameter 'category' may not be null or empty");
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The category represents the source of the event or object grouping
        eventBuilder.setCategory(category);

        // if not null then add a label, optional default is null
        if (!TextUtils.isEmpty(label)) {
            eventBuilder.setLabel(label);
        }

        // For screen views the action is always ACTION_VIEW and actionOrScreen becomes the
        // tracker's screen name. That name stays on the tracker for later hits.
        if (category.equals(CATEGORY_SCREEN)) {
            // The action represents the screen being viewed
            eventBuilder.setAction(ACTION_VIEW);
            tracker.setScreenName(actionOrScreen);
        } else {
            eventBuilder.setAction(actionOrScreen);
        }

        tracker.send(eventBuilder.build());

        Log.i(AnalyticsUtil.class.getSimpleName(), "Category = " + category + ", Action or Screen = " + actionOrScreen + (!TextUtils.isEmpty(label) ? ", Label = " + label : ""));
    }

    /**
     * Convenience method for sending event values
     */
    public static void sendAnalyticsEventWithValue(@NonNull String category, @NonNull String actionOrScreen, @Nullable String label, @Nullable long eventValue) {
        if (actionOrScreen.isEmpty()) {
            throw new IllegalArgumentException("Parameter 'actionOrScreen' may not be null or empty");
        }

        if (TextUtils.isEmpty(category)) {
            throw new IllegalArgumentException("Parameter 'category' may not be null or empty");
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The category represents the source of the event or object grouping
        eventBuilder.setCategory(category);

        // if not null then add a label, optional default is null
        if (!TextUtils.isEmpty(label)) {
            eventBuilder.setLabel(label);
        }

        if (category.equals(CATEGORY_SCREEN)) {
            // The action represents the screen being viewed
            eventBuilder.setAction(ACTION_VIEW);
            tracker.setScreenName(actionOrScreen);
        } else {
            eventBuilder.setAction(actionOrScreen);
        }

        // Identical to sendAnalyticsEvent apart from this value.
        eventBuilder.setValue(eventValue);

        tracker.send(eventBuilder.build());

        Log.i(AnalyticsUtil.class.getSimpleName(), "Category = " + category + ", Action or Screen = " + actionOrScreen + (!TextUtils.isEmpty(label) ? ", Label = " + label : ""));
    }

    /**
     * Helper method to send the screen views for google analytics based on the page
     *
     * @param page             The page that currently selected in the tab section - @link com.elvaria.android.gameday.model.TabSection.Page
     * @param userInitiated   Did the user initiate the page navigation
     */
    public static void sendAnalyticScreenViewForPage(@NonNull Context context, @NonNull final TabSection.Page page, final boolean userInitiated) {
        // The send_analytics resource gates screen views from here. Pages not listed send nothing.
        if (context.getResources().getBoolean(R.bool.send_analytics)) {
            // Log the action
            switch (page) {
                case SOCIAL_STREAM:
                    // The stream is the only page whose screen name depends on whether the user
                    // navigated there.
                    if(userInitiated) sendAnalyticsScreenView(AnalyticsUtil.SCREEN_STREAM_USER_NAVIGATION, null);
                    else sendAnalyticsScreenView(AnalyticsUtil.SCREEN_STREAM_APP_LAUNCH, null);
                    break;
                case GAME_CENTER:
                    sendAnalyticsScreenView(AnalyticsUtil.SCREEN_GAME_CENTER, null);
                    break;
                case SCHEDULES:
                    sendAnalyticsScreenView(AnalyticsUtil.SCREEN_SCHEDULES, null);
                    break;
                case MEDIA_LIVE:
                // Live media and media share one screen name.
                case MEDIA:
                    sendAnalyticsScreenView(AnalyticsUtil.SCREEN_MEDIA, null);
                    break;
                case MORE:
                    sendAnalyticsScreenView(AnalyticsUtil.SCREEN_MORE, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Helper method to send a screen view for google analytics
     *
     * @param screen    The screen that should be sent
     * @param section   (Optional) Extra data appended to the screen name
     */
    public static void sendAnalyticsScreenView(@NonNull final String screen, @Nullable final String section) {
        // For example, screen "Map" with section "North" is sent as "Map - North". An empty
        // section sends "Map".
        sendAnalyticsEvent(AnalyticsUtil.CATEGORY_SCREEN, !TextUtils.isEmpty(section) ? screen + " - " + section : screen, null);
    }

    /**
     * This is used to build the label for analytics
     *
     * @param sportName              The current sport key being viewed or selected
     * @param applicationSectionName The location of the app the event occurred
     * @param sponsorOrExtraData     The selected sponsor or other extendable field
     * @return a string consisting of the following form: " - sport name : event location : additional data"
     */
    public static String buildLabel(@Nullable String sportName, @Nullable String applicationSectionName, @Nullable String sponsorOrExtraData) {

        // For example, ("Football", "Game Center", "Story") gives " - Football : Game Center :
        // Story". With only a section name it gives "Game Center : ", and with all three empty it
        // gives "".
        StringBuilder label = new StringBuilder();
        if (!TextUtils.isEmpty(sportName)) {
            label.append(" - ").append(sportName).append(" : ");
        }

        if (!TextUtils.isEmpty(applicationSectionName)) {
            label.append(applicationSectionName).append(" : ");
        }

        if (!TextUtils.isEmpty(sponsorOrExtraData)) {
            label.append(sponsorOrExtraData);
        }

        return label.toString();
    }

    /**
     * Extra Analytics data useful for identifying broken schedule events we want the game date and some identifying information
     */
    public static String buildExtraAnalyticsDataForEvent(@NonNull Event selectedEvent, @Nullable final String awayCode, @Nullable final String homeCode) {
        // For example, " : 2015-09-05 : AWAY vs HOME : id". Non-head-to-head events use the event
        // name in place of the teams.
        StringBuilder extraData = new StringBuilder(" : ");
        // If the date cannot be formatted, for example when it is null, the date segment is left
        // out and building continues.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            extraData.append(formatter.format(selectedEvent.getEventDate())).append(" : ");
        } catch (Exception e) {
            Log.e(AnalyticsUtil.class.getSimpleName(), e.getMessage(), e);
        }
        // A head-to-head event with no participants falls back to the event name.
        if (selectedEvent.isHeadToHead() && selectedEvent.getParticipants().size() > 0) {
            extraData.append(awayCode);
            extraData.append(" vs ");
            extraData.append(homeCode).append(" : ");
            extraData.append(selectedEvent.getId());
        } else {
            extraData.append(selectedEvent.getName()).append(" : ");
            extraData.append(selectedEvent.getId());
        }

       return extraData.toString();
    }

    public static Application getApp()
    {
        return app;
    }
}
