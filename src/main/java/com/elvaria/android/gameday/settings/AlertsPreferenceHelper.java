/*
 * Builds push-alert checkboxes and keeps them in step with Urban Airship tags.
 * createAlertsPreferences adds a breaking-news box, then one category per alertable sport that has
 * a code. The category holds rankings (championship builds only), gameday, and, for auto-alert
 * sports, an optional media box plus game start and final. Each box's key is a tag string from the
 * get...Tag methods, which pick a school-code format or a championship format from boolean
 * resources. The helper is every box's change listener, so toggling a box adds or removes its key
 * in the push tag set.
 */
package com.elvaria.android.gameday.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlertsPreferenceHelper implements Preference.OnPreferenceChangeListener {

    private static final String TAG = AlertsPreferenceHelper.class.getSimpleName();

    /**
     * Adds any Gameday / Rankings / Breaking News  Alerts preferences if applicable.
     */
    public void createAlertsPreferences(Context context, PreferenceScreen preferenceScreen, List<Sport> sportList) {
        // A null or empty input adds nothing at all, not even the breaking-news box.
        if (sportList == null || sportList.isEmpty() || preferenceScreen == null || context == null) {
            return;
        }

        // Breaking News alerts
        CheckBoxPreference breakingNewsAlertCheckboxPref = new CheckBoxPreference(context);
        breakingNewsAlertCheckboxPref.setKey(getBreakingNewsAlertsTag(context, "CUSTOMALERT"));
        breakingNewsAlertCheckboxPref.setTitle(R.string.settings_gameday_breaking_news_alert);
        breakingNewsAlertCheckboxPref.setOnPreferenceChangeListener(this);

        preferenceScreen.addPreference(breakingNewsAlertCheckboxPref);

        for (Sport sport :sportList) {
            if (!sport.isAlertable() || TextUtils.isEmpty(sport.getSportCode())) {
                continue;
            }
            PreferenceCategory inlinePrefCat = new PreferenceCategory(context);

            // Add the sport name when there is more than one sport
            if (sportList.size() > 1) {
                inlinePrefCat.setTitle(sport.getProgramName());
            } else {
                // Use an empty layout instead of a title
                inlinePrefCat.setLayoutResource(R.layout.view_empty);
            }

            preferenceScreen.addPreference(inlinePrefCat);

            if (context.getResources().getBoolean(R.bool.is_championship)) {
                // Rankings alerts
                CheckBoxPreference rankingsCheckboxPref = new CheckBoxPreference(context);
                // This key is fixed, so in a championship build with several sports every category
                // gets a box with the same key, stored value and tag.
                rankingsCheckboxPref.setKey("all|all|CustomEvent|RANKINGS");
                rankingsCheckboxPref.setTitle(R.string.settings_gameday_rankings_updates_alert);
                rankingsCheckboxPref.setOnPreferenceChangeListener(this);

                inlinePrefCat.addPreference(rankingsCheckboxPref);
            }

            // Gameday Alerts
            CheckBoxPreference gamedayCheckboxPref = new CheckBoxPreference(context);
            gamedayCheckboxPref.setKey(getEventAlertsTag(context, sport.getSportCode(), "CUSTOMALERT"));
            gamedayCheckboxPref.setTitle(R.string.settings_gameday_alert);
            gamedayCheckboxPref.setOnPreferenceChangeListener(this);

            inlinePrefCat.addPreference(gamedayCheckboxPref);

            if (sport.supportsAutoAlerts()) {
                // True when any configured section for the sport has the id "media", ignoring
                // case.
                if (hasAudio(sport,context)){
                    // Gameday Media notification
                    CheckBoxPreference liveMediaCheckboxPref = new CheckBoxPreference(context);
                    liveMediaCheckboxPref.setKey(getSportsMediaEventTag(context, sport.getSportCode(), "BROADCASTING"));
                    liveMediaCheckboxPref.setTitle(R.string.settings_gameday_live_media_start_alert);
                    liveMediaCheckboxPref.setOnPreferenceChangeListener(this);
                    inlinePrefCat.addPreference(liveMediaCheckboxPref);
                }

                // Game start
                CheckBoxPreference startCheckboxPref = new CheckBoxPreference(context);
                startCheckboxPref.setKey(getSportsEventAlertTag(context, sport.getSportCode(), "IN_PROGRESS"));
                startCheckboxPref.setTitle(R.string.settings_game_start_alert);
                startCheckboxPref.setOnPreferenceChangeListener(this);

                inlinePrefCat.addPreference(startCheckboxPref);

                // Game end
                CheckBoxPreference endCheckboxPref = new CheckBoxPreference(context);
                endCheckboxPref.setKey(getSportsEventAlertTag(context, sport.getSportCode(), "FINAL"));
                endCheckboxPref.setTitle(R.string.settings_game_final_alert);
                endCheckboxPref.setOnPreferenceChangeListener(this);

                inlinePrefCat.addPreference(endCheckboxPref);
            }
        }
    }

    /**
     * Scans every section without stopping early. The context's application context must be a
     * GamedayApplication, because getSectionsForSportCode casts it.
     */
    public static Boolean hasAudio(Sport sport, Context context){
        List<Section> sectionList = new ArrayList<>(getSectionsForSportCode(sport.getSportCode(), context.getApplicationContext()));
        Boolean hasAudio = false;

        for (int i=0; i<sectionList.size(); i++){
            if(sectionList.get(i).getId().equalsIgnoreCase("media")){
                hasAudio = true;
            }
        }

        return hasAudio;
    }

    /**
     * Get a list of the sections to display for a given sport.
     *
     * @return The sections for the sport, or the default sections if it has none, or an empty
     *         list if there are no default sections either.
     */
    public static List<Section> getSectionsForSportCode(String sportCode, Context c) {
        // The passed context is cast directly, so callers must pass the application itself, as
        // hasAudio does.
        Map<String, List<Section>> map = new HashMap<>(((GamedayApplication) c).getAppState().getAppConfig().getSections());
        // A null or empty code looks up "all". Any code without its own entry falls back to
        // "default", which may itself be absent and yield an empty list.
        if (TextUtils.isEmpty(sportCode)) {
            sportCode = "all";
        }
        List<Section> sections = map.get(sportCode) == null ? map.get("default") : map.get(sportCode);
        return sections == null ? new ArrayList<Section>() : sections;
    }

    /**
     * Add a tag to Urban Airship for the changed preference if it was turned on.
     * Remove a tag from Urban Airship for the changed preference if it was turned off.
     *
     * @return true, so the UI state is updated.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The cast relies on this listener being attached only to CheckBoxPreferences, as
        // createAlertsPreferences does. The new value is read through its string form, so a
        // Boolean true or false maps directly.
        final CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;

        // Changes a local copy or an empty set when none is returned, then writes the whole set
        // back in one setTags call.
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        if (tags == null) {
            tags = new HashSet<>();
        }

        if (Boolean.parseBoolean(o.toString())) {
            if (!tags.contains(checkboxPreference.getKey())) {
                tags.add(checkboxPreference.getKey());
            }
        } else if (tags.contains(checkboxPreference.getKey())) {
            tags.remove(checkboxPreference.getKey());
        }
        UAirship.shared().getPushManager().setTags(tags);

        // Returning true lets the checkbox store and show the new state.
        return true;
    }

    /**
     * Builds the game start and final keys. Outside championship builds the format receives school
     * code, sport code and status; if either championship flag is set, the school code is left
     * out.
     */
    public static String getSportsEventAlertTag(Context context, String sportName, String status) {
        if (!context.getResources().getBoolean(R.bool.is_championship) && !context.getResources().getBoolean(R.bool.is_conference_championship)) {
            return String.format(context.getString(R.string.settings_gameday_event_alert_tag), context.getString(R.string.school_code), sportName, status);
        } else {
            return String.format(context.getString(R.string.settings_gameday_championship_event_alert_tag), sportName, status);
        }
    }

    /**
     * Builds the gameday key with the same argument shape as the event-alert tag, but from
     * different format strings.
     */
    public static String getEventAlertsTag(Context context, String sportName, String status) {
        if (!context.getResources().getBoolean(R.bool.is_championship) && !context.getResources().getBoolean(R.bool.is_conference_championship)) {
            return String.format(context.getString(R.string.settings_gameday_event_alerts_key), context.getString(R.string.school_code), sportName, status);
        } else {
            return String.format(context.getString(R.string.settings_gameday_championship_event_alerts_key), sportName, status);
        }
    }

    /**
     * Reuses the event-alerts formats with the breaking-news key string in the sport slot, so its
     * tag has the same shape as a gameday key.
     */
    public static String getBreakingNewsAlertsTag(Context context, String status) {
        if (!context.getResources().getBoolean(R.bool.is_championship) && !context.getResources().getBoolean(R.bool.is_conference_championship)) {
            return String.format(context.getString(R.string.settings_gameday_event_alerts_key), context.getString(R.string.school_code), context.getString(R.string.settings_gameday_breaking_news_alerts_key), status);
        } else {
            return String.format(context.getString(R.string.settings_gameday_championship_event_alerts_key), context.getString(R.string.settings_gameday_breaking_news_alerts_key), status);
        }
    }

    /**
     * Builds the live-media key from its own pair of formats, following the same school-code or
     * championship choice.
     */
    public static String getSportsMediaEventTag(Context context, String sportName, String status) {
        if (!context.getResources().getBoolean(R.bool.is_championship) && !context.getResources().getBoolean(R.bool.is_conference_championship)) {
            return String.format(context.getString(R.string.settings_gameday_live_media_start_key), context.getString(R.string.school_code), sportName, status);
        } else {
            return String.format(context.getString(R.string.settings_gameday_championship_live_media_start_key), sportName, status);
        }
    }

}
