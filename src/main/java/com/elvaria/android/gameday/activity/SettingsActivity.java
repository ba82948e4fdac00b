package com.elvaria.android.gameday.activity;

import com.elvaria.android.gameday.fragment.GamedaySettingsListFragment;
import com.elvaria.android.settings.activity.SLSettingsActivity;
import com.elvaria.android.settings.fragment.SLSettingsFragment;

/**
 * Settings screen of the app, listing the rows of the settings feed.
 */
public class SettingsActivity extends SLSettingsActivity {

    @Override
    protected SLSettingsFragment getSettingsListFragment() {
        return new GamedaySettingsListFragment();
    }
}
