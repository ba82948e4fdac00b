/*
 * Extends the base audio service to remember which sport started playback, to build the
 * notification's tap target, and to report play, pause and stop analytics. onStartCommand takes
 * the sport code from PLAY intents, and getNotificationIntent later puts that code into the intent
 * that reopens the main activity. Every play click resets a static start time shared by all
 * instances. Notification and lock-screen clicks report through sendAnalytics, which for pause and
 * stop also sends the seconds since that start time. In-app pause and stop time themselves from
 * mAudioStartTime, which only an in-app play sets.
 */
package com.elvaria.android.gameday.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.receivers.GameDayAudioIntentReceiver;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.media.service.AudioService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GameDayAudioService extends AudioService {

    //region Public Constants
    public static final String EXTRA_TRACKING_LABEL = "extra_tracking_label";
    public static final String EXTRA_SELECTED_SPORT = "extra_selected_sport";
    //endregion Public Constants

    //region Private Member Variables
    private String mSportCode;
    /**
     * This holds a wall-clock start time in milliseconds. It is static, so every
     * instance shares it, and it stays 0 until setPlayStartTime() runs.
     */
    private static long playStartTime;
    /**
     * Set only by an in-app play and never cleared, so it stays null until one happens, and later
     * in-app pauses and stops all measure from that same play.
     */
    private Calendar mAudioStartTime;
    //endregion Private Member Variables

    public static long getPlayDuration() {
        // Gives whole seconds since the shared start time, truncated, so 90,500 ms elapsed gives
        // 90; it gives 0 while no start has been recorded.
        if (playStartTime != 0L) {
            long elapsedMillis = System.currentTimeMillis() - playStartTime;
            return TimeUnit.SECONDS.convert(elapsedMillis, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    public static void setPlayStartTime() {
        playStartTime = System.currentTimeMillis();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Only a PLAY action carrying the extra changes the sport code; null intents, other
        // actions and PLAY intents without the extra keep the previous value.
        if (startIntent != null && "com.elvaria.android.media.service.AudioService.PLAY".equals(startIntent.getAction())) {
            if (startIntent.hasExtra(EXTRA_SELECTED_SPORT)) {
                mSportCode = startIntent.getStringExtra(EXTRA_SELECTED_SPORT);
            }
        }

        // The base class still handles every command, including those that updated nothing here.
        return super.onStartCommand(startIntent, flags, startId);
    }

    @Override
    protected ComponentName getRemoteClientComponent() {
        return new ComponentName(this, GameDayAudioIntentReceiver.class);
    }

    @Override
    protected PendingIntent getNotificationIntent() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.setPackage(getString(R.string.app_package));
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This may be null if no PLAY intent has carried the sport extra yet.
        mainActivityIntent.putExtra(EXTRA_SELECTED_SPORT, mSportCode);
        mainActivityIntent.putExtra("extra_selected_section", getString(R.string.section_id_gameday_audio));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the notification always opens the sport current at this call.
        return PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected int getNotificationStatusBarIcon() {
        return R.drawable.ic_stat;
    }

    @Override
    protected void trackPlayButtonClicked(boolean isNotification, boolean fromLockScreen) {
        // The play time is measured from here.
        setPlayStartTime();
        if(isNotification)
        {
            sendAnalytics("Play", "Notification");

        } else if (fromLockScreen) {
            sendAnalytics("Play", "External Media Controller");
        } else {
            // Only this in-app branch starts the duration clock used by in-app pause and stop.
            mAudioStartTime = Calendar.getInstance();
            AnalyticsUtil.sendAnalyticsEvent("Media", "AudioPlay", mStreamUrl);
        }
    }

    @Override
    protected void trackPauseButtonClicked(boolean isNotification, boolean fromLockScreen) {
        if (isNotification) {
            sendAnalytics("Pause", "Notification");

        } else if (fromLockScreen) {
            sendAnalytics("Pause", "External Media Controller");
        } else if (mAudioStartTime != null) {
            // Seconds come from integer division, so 125,400 ms between play and pause gives 125.
            Long audioEndTime = Calendar.getInstance().getTimeInMillis();
            Long audioLength = audioEndTime - mAudioStartTime.getTimeInMillis();
            audioLength = audioLength / 1000;

            AnalyticsUtil.sendAnalyticsEventWithValue("Media", "AudioDuration", mStreamUrl, audioLength);
        }
    }

    @Override
    protected void trackStopButtonClicked(boolean isNotification, boolean fromLockScreen) {
        // An in-app stop is not tracked unless playback was started from the app
        if (mAudioStartTime == null && !isNotification && !fromLockScreen) {
            return;
        }
        if (isNotification) {
            sendAnalytics("Stop", "Notification");

        } else if (fromLockScreen) {
            sendAnalytics("Stop", "External Media Controller");
        } else {
            // mAudioStartTime is non-null here, because the guard above returns for an in-app stop
            // without an in-app play.
            Long audioEndTime = Calendar.getInstance().getTimeInMillis();
            Long audioLength = audioEndTime - mAudioStartTime.getTimeInMillis();
            audioLength = audioLength / 1000;

            AnalyticsUtil.sendAnalyticsEventWithValue("Media", "AudioDuration", mStreamUrl, audioLength);
        }
    }

    /**
     * Sends nothing when the send_analytics resource is false. The label starts as the current
     * sport's name, or empty if any link in that chain is null, followed by " : " and today's date
     * in year-month-day form. AnalyticsUtil.buildLabel then combines it with the source and stream
     * title, and a null result sends nothing.
     */
    private void sendAnalytics(String action, String from) {
        if (getResources().getBoolean(R.bool.send_analytics)) {
            //region Create the analytics label
            String label = "";
            if (((GamedayApplication) getApplication()).getAppState() != null &&
                    ((GamedayApplication) getApplication()).getAppState().getCurrentSport() != null &&
                    ((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportName() != null) {
                label = ((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportName();
            }
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            label += " : " + date;
            label = AnalyticsUtil.buildLabel(label, from, mStreamTitle);
            //endregion

            if (label != null) {
                AnalyticsUtil.sendAnalyticsEvent("Live Audio", action, label);

                // Every non-Play action also reports the seconds since the last play click, or 0
                // if there was none.
                if (!action.equals("Play")) {
                    AnalyticsUtil.sendAnalyticsEvent("Live Audio", "Play Time", label + " Duration = " + getPlayDuration());
                }
            }
        }

    }
}
