package com.elvaria.android.gameday.settings;

import android.annotation.SuppressLint;
import android.preference.PreferenceFragment;

/**
 * Shows nothing: the settings headers that open a page outside the app are backed by it.
 */
@SuppressLint("NewApi")
public class EmptyPreferenceFragment extends PreferenceFragment {
}
