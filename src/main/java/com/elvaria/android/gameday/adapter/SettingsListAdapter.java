/*
 * Changes how the shared settings list shows certain settings: a version placeholder in the title
 * is filled in, a "zos" setting gets a suffix showing whether location services are on, and image
 * URLs are sent through the app config. Any other title goes unchanged to the base adapter.
 * Without an app state, image URLs are passed through as they are.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.settings.Setting;
import com.elvaria.android.settings.adapter.SLSettingsListAdapter;

import java.lang.ref.WeakReference;

public class SettingsListAdapter extends SLSettingsListAdapter {
    /**
     * Placeholder in version and whatsNew titles that handleTitle replaces with the version
     * string.
     */
    public static final String VERSION_STRING_REPLACEMENT_KEY = "${version}";
    
    /**
     * Stays null when the one-argument constructor is used, so getImageUrl then returns raw URLs.
     */
    private WeakReference<SLAppState> mAppState;
    
    public SettingsListAdapter(Context context) {
        super(context);
    }
    
    public SettingsListAdapter(Context context, SLAppState appState) {
        super(context);
        mAppState = new WeakReference<SLAppState>(appState);
    }

    @Override
    protected void handleTitle(Setting setting, final ViewHolder holder) {
        if (isVersionTitle(setting)) {
            // Example: "Version ${version}" with version name 2.1 and version code 45 becomes
            // "Version 2.1_45", then goes to the base class's string overload.
            handleTitle(setting.getTitle().replace(VERSION_STRING_REPLACEMENT_KEY, getVersionString()), holder);
        } else if (isZosTitle(setting)) {
            // Location services count as off when the preference was never stored.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("shared_preference_enable_location_services", false)) {
                handleTitle(setting.getTitle() + " - Enabled", holder);
            } else {
                handleTitle(setting.getTitle() + " - Disabled", holder);
            }
        } else {
            super.handleTitle(setting, holder);
        }
    }

    protected boolean isVersionTitle(Setting setting) {
        // Needs the version or whatsNew action, compared case-insensitively, and a non-empty title
        // that contains the placeholder.
        return setting != null && ("version".equalsIgnoreCase(setting.getAction()) || "whatsNew".equalsIgnoreCase(setting.getAction())) && !TextUtils.isEmpty(setting.getTitle()) && setting.getTitle().contains(VERSION_STRING_REPLACEMENT_KEY);
    }

    @Override
    protected String getImageUrl(Setting setting) {
        final String url;
        // A null setting or an empty image URL gives an empty string, not null.
        if (setting == null || TextUtils.isEmpty(setting.getImageUrl())) {
            url = "";
        } else {
            // The raw URL is wrapped in a Feed only so the app config manager can fill it in;
            // without a live app state and manager the raw URL is returned.
            if (mAppState != null && mAppState.get() != null && mAppState.get().getAppConfigManager() != null) {
                final Feed f = new Feed();
                f.setUrl(setting.getImageUrl());
                url = mAppState.get().getAppConfigManager().getPopulatedFeedUrl(f);
            } else {
                url = setting.getImageUrl();
            }
        }
        
        return url;
    }

    protected boolean isZosTitle(Setting setting) {
        return setting != null && "zos".equalsIgnoreCase(setting.getAction()) && !TextUtils.isEmpty(setting.getTitle());
    }

    protected String getVersionString() {
        // Stays null if the package lookup fails; otherwise it is the version name and code joined
        // by an underscore.
        String s = null;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            s = pInfo.versionName + "_" + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }
}
