package com.elvaria.android.gameday.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.activity.SplashActivity;
import com.elvaria.android.gameday.settings.AlertsPreferenceHelper;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent receiver that receives push messages
 * and launches the main activity in response to push messages
 */
public class PushReceiver extends BaseIntentReceiver {

    private static final String TAG = "IntentReceiver";

    /*
     * This is used as a marker to know if the app is
     * launched from a push notification.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";


    /**
     * Always returns true, so the notification is cleared whether or not an activity starts. A
     * null message, or a package with no launch intent, starts nothing.
     */
    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "onNotificationOpened");
        if (message != null) {
                boolean sportFound = false;
                Sport selectedSport = null;
                // Empty means "not given". Later checks use TextUtils.isEmpty, so a key that is
                // present with an empty value counts as absent.
                String sportCode = "";
                String section = "";

                // check to see if sportCode and qualifiers exist in pushBundle
                if (message.getPushBundle().containsKey("sportCode")) {
                    sportCode = message.getPushBundle().getString("sportCode");
                }
                if (message.getPushBundle().containsKey("qualifiers")) {
                    section = message.getPushBundle().getString("qualifiers");
                }

                // The application context must be an Application here, or the cast throws
                // ClassCastException.
                Application mApplication = (Application)context.getApplicationContext();

                // get intent for starting activity
                Intent mIntent = mApplication.getBaseContext().getPackageManager().getLaunchIntentForPackage(mApplication.getBaseContext().getPackageName());


                if (mIntent != null) {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // if the app does not have appconfig loaded, send app home
                    UAirship.shared();
                    // A null sports list means app config is not loaded yet, and that case goes to
                    // SplashActivity below.
                    List<Sport> sportList = ((GamedayApplication) UAirship.getApplicationContext()).getAppState().getSports();
                    if (sportList != null) {
                        // load desired activity up based on list of sports
                        UAirship.shared();
                        mIntent.setClass(UAirship.getApplicationContext(), MainActivity.class);

                        // make sure sportCode exists and is valid
                        if (!TextUtils.isEmpty(sportCode)) {
                            // Matching ignores case and the first hit wins. sportFound is set only
                            // on this explicit match, which is what gates the section check
                            // further down.
                            for (Sport sport : sportList) {
                                if (sport.getSportCode().equalsIgnoreCase(sportCode)) {
                                    Log.i(TAG, "found sportCode, copying sport");
                                    selectedSport = sport;
                                    sportFound = true;
                                    break;
                                }
                            }
                        }

                        // A missing or unmatched sportCode falls back to the first sport in the
                        // list.
                        if (selectedSport == null) {
                            // no valid sportCode was found, default to
                            // default sport
                            Log.i(TAG, "no valid sport found, using default sport");
                            selectedSport = sportList.get(0);
                        }

                        // store the selected sport and announce it before the activity is launched
                        UAirship.shared();
                        ((GamedayApplication) UAirship.getApplicationContext()).getAppState().setCurrentSport(selectedSport);
                        // The sport is stored and the event posted before startActivity runs.
                        NavigationBus.getInstance().post(new SportSelectedEvent(selectedSport));

                    } else {
                        // no sports list found, open splash page
                        Log.i(TAG, "no valid sports found, no way to default");
                        UAirship.shared();
                        mIntent.setClass(UAirship.getApplicationContext(), SplashActivity.class);
                    }


                    // finish setting intent extras
                    if (!TextUtils.isEmpty(sportCode)) {
                        // Carries sportCode as received, even when it matched no sport and the
                        // first sport was used.
                        mIntent.putExtra("extra_selected_sport", sportCode);
                    }

                    if (!TextUtils.isEmpty(section)) {
                        boolean sectionFound = false;

                        // 0 marks "no section", since Android resource ids are never 0.
                        int targetSectionIdMappedToStringResourceId = 0;

                        // map the push qualifier to the matching section
                        if (section.equalsIgnoreCase("IN_PROGRESS")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_live;
                        } else if (section.equalsIgnoreCase("FINAL")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_live;
                        } else if (section.equalsIgnoreCase("BROADCASTING")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_media;
                        } else if (section.equalsIgnoreCase("CUSTOMALERT")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_stream;
                        } else if (section.equalsIgnoreCase("MAPS")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_map;
                        } else if (section.equalsIgnoreCase("GUIDE")) {
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_guide;
                        }

                        // check if section is valid
                        if (sportFound && targetSectionIdMappedToStringResourceId != 0) {
                            // Section keys match the sport code exactly and case-sensitively,
                            // unlike the sport match above.
                            UAirship.shared();
                            final List<Section> allPossibleSections = new ArrayList<>(AlertsPreferenceHelper.getSectionsForSportCode(selectedSport.getSportCode(), UAirship.getApplicationContext()));

                            for (int i = 0; i < allPossibleSections.size(); i++) {
                                if (allPossibleSections.get(i).getId().equalsIgnoreCase(context.getString(targetSectionIdMappedToStringResourceId))) {
                                    sectionFound = true;
                                }
                            }

                            // A section this sport does not offer is reset to 0 so it falls back
                            // to the stream.
                            if (sectionFound == false) {
                                targetSectionIdMappedToStringResourceId = 0;
                            }
                        }

                        // if section is not valid or invalid section handed back, map back to the stream feed
                        if (targetSectionIdMappedToStringResourceId == 0) {
                            Log.i(TAG, "no valid section found, using default section");
                            targetSectionIdMappedToStringResourceId = R.string.section_id_gameday_stream;
                        }

                        // add the selected section as an intent extra
                        mIntent.putExtra("extra_selected_section", context.getString(targetSectionIdMappedToStringResourceId));
                    }

                    // add extras flags
                    // addFlags keeps the CLEAR_TOP set above.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setPackage(null);


                    // Add a marker to the intent to indicate that it was
                    // launched from a push notification.
                    mIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);

                    // start intent
                    UAirship.shared();
                    UAirship.getApplicationContext().startActivity(mIntent);

                }
        }

        // If a push has a notification action button, the system will
        // automatically clear the notification after firing onNotificationActionOpened
        // If a push does not have a notification action button, the system will
        // automatically clear the notification after firing onNotificationOpened
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        Log.i(TAG, "Received push notification. Alert: " + message.getAlert() + ". Notification ID: " + notificationId);
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {
        Log.i(TAG, "Received background push message: " + message);
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
        Log.i(TAG, "User clicked notification button. Button ID: " + buttonId + " Alert: " + message.getAlert());

        // Return false to let Urban Airship automatically handle foreground notification actions
        return false;
    }

}
