// Stand-in for the Urban Airship push SDK, which no registry serves: keeps the device tags and the user-notification switch in the app's preferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private static final String PREFERENCES_NAME = "com.urbanairship.push";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "user_notifications_enabled";

    private final SharedPreferences mPreferences;

    public PushManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public Set<String> getTags() {
        return new HashSet<>(mPreferences.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public void setTags(Set<String> tags) {
        if (tags == null) {
            throw new IllegalArgumentException("Tags must be non-null.");
        }
        Set<String> cleaned = new HashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.trim().length() > 0) {
                cleaned.add(tag.trim());
            }
        }
        // Tags are only stored in preferences here; the Urban Airship PushManager also schedules a
        // channel registration update so that the server receives the new tags.
        mPreferences.edit().putStringSet(KEY_TAGS, cleaned).apply();
    }
}
