/*
 * Shows a Settings feed as a list and sends each row tap to an overridable handler picked by the
 * row's action string. The adapter is created in onActivityCreated. A non-empty response makes
 * onAcceptedFeedResponse clear the adapter and refill it in feed order, passing intro-sound
 * entries to appendSoundState first. When prereleaseEnabled is set, it also appends an
 * environment-toggle row whose name comes from shared preferences. Taps on rows with a non-empty
 * action are matched against the action constants without regard to case, and every handler is
 * empty here so subclasses can fill them in.
 */
package com.elvaria.android.settings.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLFeedListFragment;
import com.elvaria.android.model.settings.Setting;
import com.elvaria.android.model.settings.Settings;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.settings.adapter.SLSettingsListAdapter;
import com.elvaria.core.R;

/**
 * Base class for Settings feeds
 */
public class SLSettingsFragment extends SLFeedListFragment<Settings> {

    /**
     * Action values compared case-insensitively with Setting.getAction in onAcceptedFeedResponse
     * and onListItemClick.
     */
    public static final String SETTINGS_ACTION_WHATS_NEW = "whatsNew";
    public static final String SETTINGS_ACTION_ALERTS = "alerts";
    public static final String SETTINGS_ACTION_MAIL = "mail";
    public static final String SETTINGS_ACTION_WEB = "web";
    public static final String SETTINGS_ACTION_ZOS = "zos";
    public static final String SETTINGS_ACTION_VERSION = "version";
    public static final String SETTINGS_ACTION_REVIEW = "review";
    public static final String SETTINGS_ACTION_TOGGLE_ENVIRONMENT = "toggleEnvironment";
    public static final String SETTINGS_ACTION_INTRO_SOUND = "introSound";

    /**
     * Null until onActivityCreated, so both onAcceptedFeedResponse and onListItemClick check it
     * before touching the list.
     */
    protected SLSettingsListAdapter mAdapter;
    /**
     * Environment name shown when the preference has no value; it is not assigned in this class.
     */
    protected String defaultEnvironment;
    /**
     * When true, each refilled list ends with an environment-toggle row; it is not set to true in
     * this class.
     */
    protected boolean prereleaseEnabled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = createListAdapter();
        setListAdapter(mAdapter);
    }

    @Override
    public Class<Settings> getResponseType() {
        return Settings.class;
    }

    @Override
    public void onFeedError(SLFeedLoaderError error) {
        super.onFeedError(error);
        // Reveals the list even after an error, so the loading state is not left on screen.
        setListShown(true);
    }

    @Override
    protected void onAcceptedFeedResponse(Settings feedResponse) {

        // A missing or empty response, or an adapter that does not exist yet, leaves the current
        // rows untouched and only reveals the list.
        if (feedResponse == null || feedResponse.getSettings() == null ||
                feedResponse.getSettings().isEmpty() || mAdapter == null) {
            setListShown(true);
        } else {
            // Clearing first makes each accepted response replace the rows rather than add to
            // them, so a reload does not duplicate entries.
            mAdapter.clear();
            for (Setting setting : feedResponse.getSettings()) {
                // The intro-sound setting goes to appendSoundState before it is added, so a
                // subclass can change that same object before it is shown.
                if (SETTINGS_ACTION_INTRO_SOUND.equalsIgnoreCase(setting.getAction())) {
                    appendSoundState(setting);
                }
                mAdapter.add(setting);
            }

            if (prereleaseEnabled) {
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Whatever writes this preference must use this exact key, or the row always shows
                // defaultEnvironment.
                String environment = p.getString("enironmentPreference", defaultEnvironment);
                Setting e = new Setting();
                // The extra row uses the toggle constant as its action, so a tap on it reaches
                // handleToggleEnvironmentAction.
                e.setAction(SETTINGS_ACTION_TOGGLE_ENVIRONMENT);
                e.setTitle("Environment '" + environment + "'");
                e.setType(SETTINGS_ACTION_TOGGLE_ENVIRONMENT);
                mAdapter.add(e);
            }

            // Tells the list the rows changed, now that every feed row and any extra row are in
            // place.
            mAdapter.notifyDataSetChanged();
            setListShown(true);
        }
    }

    @Override
    protected int getResIdMenu() {
        return 0;
    }

    @Override
    protected int getResIdRefreshMenuItem() {
        return 0;
    }

    @Override
    protected int getResIdListView() {
        return R.layout.fragment_settings;
    }

    @Override
    public String getSectionId() {
        return "settings";
    }

    @Override
    protected SLSettingsListAdapter createListAdapter() {
        return new SLSettingsListAdapter(getActivity());
    }

    @Override
    public String[] getAdditionalTemplateKeyValues() {
        return new String[0];
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    @Override
    public void clearAdapter() {
    }

    @Override
    public SLSettingsListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // A tap on a row that is null or has an empty action is ignored completely, including the
        // base class's click handling.
        if (mAdapter != null && mAdapter.getItem(position) != null && !TextUtils.isEmpty(mAdapter.getItem(position).getAction())) {
            super.onListItemClick(l, v, position, id);

            final Setting setting = mAdapter.getItem(position);

            // Only the first matching branch runs, and case is ignored, so an action of "Mail" or
            // "MAIL" both reach handleMailAction.
            if (SETTINGS_ACTION_ALERTS.equalsIgnoreCase(setting.getAction())) {
                handleAlertsAction(setting);
            } else if (SETTINGS_ACTION_MAIL.equalsIgnoreCase(setting.getAction())) {
                handleMailAction(setting);
            } else if (SETTINGS_ACTION_WEB.equalsIgnoreCase(setting.getAction())) {
                handleWebAction(setting);
            } else if (SETTINGS_ACTION_WHATS_NEW.equalsIgnoreCase(setting.getAction())) {
                handleWhatsNewAction(setting);
            } else if (SETTINGS_ACTION_ZOS.equalsIgnoreCase(setting.getAction())) {
                handleZosAction(setting);
            } else if (SETTINGS_ACTION_VERSION.equalsIgnoreCase(setting.getAction())) {
                handleVersionAction(setting);
            } else if (SETTINGS_ACTION_REVIEW.equalsIgnoreCase(setting.getAction())) {
                handleReviewAction(setting);
            } else if (SETTINGS_ACTION_TOGGLE_ENVIRONMENT.equalsIgnoreCase(setting.getAction())) {
                handleToggleEnvironmentAction(setting);
            } else if (SETTINGS_ACTION_INTRO_SOUND.equalsIgnoreCase(setting.getAction())) {
                handleToggleSplashAudio(setting);
            } else {
                // Any other non-empty action string ends up here.
                handleUnknownAction(setting);
            }
        }
    }

    protected void handleReviewAction(Setting setting) {
    }

    protected void handleAlertsAction(Setting setting) {
    }

    protected void handleMailAction(Setting setting) {
    }

    protected void handleWebAction(Setting setting) {
    }

    protected void handleZosAction(Setting setting) {
    }

    protected void handleWhatsNewAction(Setting setting) {

    }

    protected void handleVersionAction(Setting setting) {
    }

    protected void handleUnknownAction(Setting setting) {
    }

    protected void handleToggleEnvironmentAction(Setting setting) {
    }

    protected void handleToggleSplashAudio(Setting setting) {
    }

    /**
     * Called for each intro-sound setting before it is added to the adapter.
     */
    protected void appendSoundState(Setting setting) {
    }

}
