/*
 * Shows the Alerts settings screen. Once the activity exists, it inflates the XML preferences,
 * then lets AlertsPreferenceHelper append alert checkboxes for the app state's sports. That step
 * is skipped when the fragment is detached or the screen, state or sport list is null.
 */
package com.elvaria.android.gameday.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;

/**
 * "Alerts" screen of the Settings section.
 */
@SuppressLint("NewApi")
public class AlertsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_alerts);

        AlertsPreferenceHelper alertsPrefHelper = new AlertsPreferenceHelper();
        // isAdded is checked first so getAppState, which needs a non-null activity, is not reached
        // while detached.
        if (isAdded() && getPreferenceScreen() != null && getAppState() != null && getAppState().getSports() != null) {
            alertsPrefHelper.createAlertsPreferences(getActivity(), getPreferenceScreen(), getAppState().getSports());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    private SLAppState getAppState() {
        return ((GamedayApplication) getActivity().getApplication()).getAppState();
    }
}
