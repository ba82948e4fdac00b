/*
 * Manages push-notification tags in the Urban Airship push manager, mirrored by boolean flags in
 * the default SharedPreferences. setDefaultAlerts turns on a default set of alert tags the first
 * time each is seen. A tag is enabled and added only if its preference key does not exist yet, so
 * later runs never undo a user's choice. The tag set is read once, changed in memory, and written
 * back in one setTags call at the end.
 */
package com.elvaria.android.gameday.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.settings.AlertsPreferenceHelper;
import com.elvaria.android.model.appconfig.Sport;
import com.urbanairship.UAirship;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlertUtils {

	public static void setDefaultAlerts(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// The context must be a MainActivity; any other Context throws ClassCastException.
		List<Sport> sports = ((MainActivity)context).getAppState().getSports();
		Set<String> primaryTags = UAirship.shared().getPushManager().getTags();
		// A null tag set is treated as empty so the adds below work.
		if (primaryTags == null) {
			primaryTags = new HashSet<>();
		}

		String customTag = AlertsPreferenceHelper.getBreakingNewsAlertsTag(context, "CUSTOMALERT");

		// The preference key is also the push tag. contains(), not the stored value, decides, so a
		// tag the user has turned off stays off.
		if (!prefs.contains(customTag)) {
				prefs.edit().putBoolean(customTag, true).commit();
				primaryTags.add(customTag);
			}

		if(sports != null) {

			for (Sport sport : sports) {
			    String rankingsTag;
			    // In championship builds the rankings tag is checked for every sport, but only the
			    // first pass adds it, because the commit makes the key present.
			    if (context.getResources().getBoolean(R.bool.is_championship)) {
				    rankingsTag = "all|all|CustomEvent|RANKINGS";
				    if (!prefs.contains(rankingsTag)) {
							    prefs.edit().putBoolean(rankingsTag, true).commit();
							    primaryTags.add(rankingsTag);
					    }
                }

				String allAlertsTag = AlertsPreferenceHelper.getEventAlertsTag(context, sport.getSportCode(), "CUSTOMALERT");

				if (!prefs.contains(allAlertsTag)) {
                    prefs.edit().putBoolean(allAlertsTag, true).commit();
                    primaryTags.add(allAlertsTag);
                }

				// Broadcast, in-progress and final alerts are defaulted only for sports that
				// shouldSelectAlert accepts. Broadcast also needs auto-alert support and audio.
				if(shouldSelectAlert(sport)) {
					if (sport.supportsAutoAlerts() && AlertsPreferenceHelper.hasAudio(sport, context)) {
						String broadcastTag = AlertsPreferenceHelper.getSportsMediaEventTag(context, sport.getSportCode(), "BROADCASTING");
						if (!prefs.contains(broadcastTag)) {
							prefs.edit().putBoolean(broadcastTag, true).commit();
							primaryTags.add(broadcastTag);
						}
					}

					String inProgressTag = AlertsPreferenceHelper.getSportsEventAlertTag(context, sport.getSportCode(), "IN_PROGRESS");
					if (!prefs.contains(inProgressTag)) {
						prefs.edit().putBoolean(inProgressTag, true).commit();
						primaryTags.add(inProgressTag);
					}

					String finalTag = AlertsPreferenceHelper.getSportsEventAlertTag(context, sport.getSportCode(), "FINAL");
					if (!prefs.contains(finalTag)) {
						prefs.edit().putBoolean(finalTag, true).commit();
						primaryTags.add(finalTag);
					}
				}
			}
		}

		// The tags are written only here, so an exception partway through leaves the push tags
		// unchanged, while preferences committed earlier stay set.
		UAirship.shared().getPushManager().setTags(primaryTags);
	}

	/**
	 * List of sports with audio and auto alerts by default
	 */
	private static boolean shouldSelectAlert(Sport sport){
		// The sport code is matched ignoring case against two fixed codes; for example, "M-FOOTBL"
		// returns true.
		List<String> audioSports = Arrays.asList(new String[]{"m-footbl", "m-baskbl"});

		for(String audioSport : audioSports){
			if(sport.getSportCode().equalsIgnoreCase(audioSport)){
				return true;
			}
		}
		return false;
	}

	public static void setNotificationTag(boolean shouldBeEnabled, String tag){
		Set<String> airshipTags = UAirship.shared().getPushManager().getTags();

		if(airshipTags == null){
			airshipTags = new HashSet<>();
		}

		// Adding a tag that is already present, or removing one that is absent, changes nothing,
		// but the set is still written back.
		if(shouldBeEnabled && !airshipTags.contains(tag)){
			airshipTags.add(tag);
		}else if(!shouldBeEnabled && airshipTags.contains(tag)){
			airshipTags.remove(tag);
		}

		UAirship.shared().getPushManager().setTags(airshipTags);
	}

    public static boolean isNotificationTagEnabled(String tag){
        Set<String> airshipTags = UAirship.shared().getPushManager().getTags();

        // A null tag set reads as not enabled.
        return airshipTags != null && airshipTags.contains(tag);
    }

}
