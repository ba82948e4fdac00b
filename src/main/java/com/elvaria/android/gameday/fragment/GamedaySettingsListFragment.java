/*
 * Handles taps on the game-day settings list by overriding its base class's handler methods, one
 * per kind of setting action, and routing each to an intent, a dialog or a stored preference
 * toggle. The toggles read and write default SharedPreferences, rename the tapped Setting's title
 * to show the new state, and then call notifyDataSetChanged on the base class's adapter so the row
 * redraws. The three dialogs are kept in fields so onDestroy can dismiss any still showing. The
 * fragment is on the Otto bus from onCreate to onDestroy, so a location-services change refreshes
 * the list.
 */
package com.elvaria.android.gameday.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.adapter.SettingsListAdapter;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.LocationServicesChangedEvent;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.gameday.view.FeedbackDialog;
import com.elvaria.android.gameday.view.WhatsNewDialog;
import com.elvaria.android.gameday.zos.LocationServicesOptInDialog;
import com.elvaria.android.model.settings.Setting;
import com.elvaria.android.settings.adapter.SLSettingsListAdapter;
import com.elvaria.android.settings.fragment.SLSettingsFragment;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class GamedaySettingsListFragment extends SLSettingsFragment {

    /**
     * Extra key, set to true on the intent that handleAlertsAction starts.
     */
    public static final String ALERT_SETTING_CLICKED = "alert_setting_user_initiated";
    /**
     * Preference key for splash audio; an absent key is shown as Off, and the first toggle stores
     * true.
     */
    private static final String SPLASH_AUDIO_ON = "splash_audio_on";

    private FeedbackDialog mFeedbackDialog;
    private WhatsNewDialog mWhatsNewDialog;
    private LocationServicesOptInDialog mLocationServicesDialog;

    /**
     * Sends an event only when the send_analytics boolean resource is true, using the setting's
     * current title as the label.
     */
    private void sendAnalytics(Setting currentSetting) {
        if (getResources().getBoolean(R.bool.send_analytics)) {
            AnalyticsUtil.sendAnalyticsEvent("Settings", "Selected Item", currentSetting.getTitle());
        }
    }


    @Override
    protected void handleWebAction(Setting currentSetting) {
        // A null setting or an empty URL does nothing, with no analytics and no intent.
        if (currentSetting != null && !TextUtils.isEmpty(currentSetting.getUrl())) {
            sendAnalytics(currentSetting);
            final Intent openPageIntent = new Intent(Intent.ACTION_VIEW);

            // The stored URL goes through the application's template filling before parsing, which
            // needs the application to be a GamedayApplication.
            final String uri = ((GamedayApplication)getSLApplication())
                    .getPopulatedTempletizedUrl(currentSetting.getUrl());

            Log.d("mytag", uri);

            openPageIntent.setData(Uri.parse(uri));
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException; otherwise the tap silently does nothing.
            if (IntentUtils.isIntentAvailable(getActivity().getPackageManager(), openPageIntent)) {
                startActivity(openPageIntent);
            }
        }
    }

    @Override
    protected void handleAlertsAction(Setting currentSetting) {
        // The intent is built from an action string resource and limited by setPackage to the
        // app's own package; unlike the other handlers, no analytics are sent here.
        final Intent openIntent = new Intent(getString(R.string.app_alerts_action));
        openIntent.setPackage(getString(R.string.app_package));
        openIntent.putExtra(ALERT_SETTING_CLICKED, true);
        startActivity(openIntent);
    }

    @Override
    protected void handleMailAction(Setting currentSetting) {
        sendAnalytics(currentSetting);
        showFeedbackTypeDialog();
    }

    @Override
    protected void handleWhatsNewAction(Setting currentSetting) {
        sendAnalytics(currentSetting);
        showWhatsNewDialog();
    }

    @Override
    protected void handleZosAction(Setting currentSetting) {
        sendAnalytics(currentSetting);
        showLocationServicesDialog();
    }

    @Override
    protected void handleReviewAction(Setting currentSetting) {
        sendAnalytics(currentSetting);
        final Intent openPageIntent = new Intent(Intent.ACTION_VIEW);
        // The store page URL is built from the package name resource.
        openPageIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.app_package)));
        if (IntentUtils.isIntentAvailable(getActivity().getPackageManager(), openPageIntent)) {
            startActivity(openPageIntent);
        }
    }

    @Override
    protected void handleToggleEnvironmentAction(Setting currentSetting) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The three keys written below must be used exactly as spelled here, or the reads and
        // writes fall apart.
        String environmentPref = prefs.getString("enironmentPreference", getString(R.string.prerelease_default_environment));
        String environmentHostname;
        String environmentChampionshipSuffix;
        // Flips between the two environments: the stored default (or no value, which reads as
        // default) becomes the alternate, and the alternate or any other value goes back to the
        // default.
        if (environmentPref.equals(getString(R.string.prerelease_default_environment))) {
            environmentPref = getString(R.string.prerelease_alternate_environment);
            environmentHostname = getString(R.string.prerelease_alternate_env_suffix);
            environmentChampionshipSuffix = getString(R.string.prerelease_alternate_env_suffix_championship);
        } else {
            environmentPref = getString(R.string.prerelease_default_environment);
            environmentHostname = getString(R.string.prerelease_default_env_suffix);
            environmentChampionshipSuffix = getString(R.string.prerelease_default_env_suffix_championship);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("enironmentPreference", environmentPref);
        editor.putString("enironmentSuffixPreference", environmentHostname);
        editor.putString("enironmentSuffixChampionshipPreference", environmentChampionshipSuffix);

        // commit writes synchronously, so the new values are stored before the title changes.
        editor.commit();

        // The title shows the environment just stored; the text itself says a restart is required
        // before it applies.
        currentSetting.setTitle("Environment: '" + environmentPref + "' (Restart Required)");

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleToggleSplashAudio(Setting currentSetting) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Three cases: absent becomes true, true becomes false, false becomes true, so "Splash
        // Audio Off" turns into "Splash Audio On" on the first tap.
        if (!prefs.contains(SPLASH_AUDIO_ON)) {
            prefs.edit().putBoolean(SPLASH_AUDIO_ON, true).commit();
            currentSetting.setTitle(currentSetting.getTitle().replace("Off", "On"));
        } else {
            if (prefs.getBoolean(SPLASH_AUDIO_ON, true)) {
                prefs.edit().putBoolean(SPLASH_AUDIO_ON, false).commit();
                currentSetting.setTitle(currentSetting.getTitle().replace("On", "Off"));
            } else {
                prefs.edit().putBoolean(SPLASH_AUDIO_ON, true).commit();
                currentSetting.setTitle(currentSetting.getTitle().replace("Off", "On"));
            }
        }
        // Analytics run after the rename, so the label carries the new state.
        sendAnalytics(currentSetting);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void appendSoundState(Setting currentSetting) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Volley hands one response to each request of the same URL in flight, so a setting may
        // come again with its state appended: the state goes after the feed's own title.
        String title = currentSetting.getTitle().replaceFirst("(On|Off)$", "");
        // Mirrors the toggle: absent or false shows Off, and only a stored true shows On.
        if (!prefs.contains(SPLASH_AUDIO_ON)) {
            currentSetting.setTitle(title + "Off");
        } else {
            if (prefs.getBoolean(SPLASH_AUDIO_ON, true)) {
                currentSetting.setTitle(title + "On");
            } else {
                currentSetting.setTitle(title + "Off");
            }
        }
    }

    @Override
    protected SLSettingsListAdapter createListAdapter() {
        // Factory the base class uses for its list adapter, here the game-day SettingsListAdapter
        // bound to the app state.
        return new SettingsListAdapter(getActivity(), getAppState());
    }

    /**
     * Each call builds a new dialog and keeps only the latest in the field, which onDestroy
     * dismisses if it is still showing.
     */
    private void showFeedbackTypeDialog() {

        mFeedbackDialog = new FeedbackDialog(getActivity(), (GamedayApplication) getActivity().getApplication());
        mFeedbackDialog.show();
    }

    private void showWhatsNewDialog() {
        // Content comes from the raw resource whats_new, and the application is passed only
        // through a weak reference.
        mWhatsNewDialog = new WhatsNewDialog(getActivity(), R.raw.whats_new, new WeakReference<>((GamedayApplication) getActivity().getApplication()));
        mWhatsNewDialog.show();
    }

    private void showLocationServicesDialog() {
        mLocationServicesDialog = new LocationServicesOptInDialog(getActivity());
        mLocationServicesDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills base class fields from resources; Boolean.valueOf gives true only for the string
        // "true" in any case, and false for anything else.
        prereleaseEnabled = Boolean.valueOf(getString(R.string.prerelease_enabled));
        defaultEnvironment = getString(R.string.prerelease_default_environment);

        // Registration is paired with the unregister call in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getResources().getBoolean(R.bool.send_analytics)) {
            AnalyticsUtil.sendAnalyticsScreenView("Settings", null);
        }
    }

    /**
     * Redraws every row when location-services opt-in changes, for example after the opt-in
     * dialog.
     */
    @Subscribe
    public void onLocationServicesChangedEvent(LocationServicesChangedEvent event) {
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // Dialogs still showing are dismissed so they do not outlive the activity's window.
        if (mFeedbackDialog != null && mFeedbackDialog.isShowing()) {
            mFeedbackDialog.dismiss();
        }
        if (mWhatsNewDialog != null && mWhatsNewDialog.isShowing()) {
            mWhatsNewDialog.dismiss();
        }
        if (mLocationServicesDialog != null && mLocationServicesDialog.isShowing()) {
            mLocationServicesDialog.dismiss();
        }
    }
}
