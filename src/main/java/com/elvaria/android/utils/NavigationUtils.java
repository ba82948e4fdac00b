/*
 * Persists the current Sport and Section as Gson JSON strings in the default SharedPreferences and
 * reads them back. Each save/load pair shares one key constant, so a load returns whatever the
 * matching save last stored.
 */
package com.elvaria.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;

public class NavigationUtils {
    private static final String CURRENT_SPORT = "CURRENT_SPORT";
    private static final String CURRENT_SECTION = "CURRENT_SECTION";

    public static void saveCurrentSport(Context context, Sport sport) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String sportStr = gson.toJson(sport);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a following loadCurrentSport already sees the new value.
        prefs.edit().putString(CURRENT_SPORT, sportStr).apply();
    }
    public static Sport loadCurrentSport(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(CURRENT_SPORT, "");
        // Gson builds a new Sport from the stored JSON, so the result is a fresh object rather
        // than the instance that was saved.
        return gson.fromJson(json, Sport.class);
    }
    
    public static void saveCurrentSection(Context context, Section section) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String sectionStr = gson.toJson(section);
        prefs.edit().putString(CURRENT_SECTION, sectionStr).apply();
    }
    
    public static Section loadCurrentSection(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(CURRENT_SECTION, "");
        return gson.fromJson(json, Section.class);
    }
}
