/*
 * Wraps an external experience SDK. The constructor fetches the shared SDK instance for a config
 * and builds a UserInfo holding the user's email, which later calls reuse. getEventInfos runs the
 * SDK lookup on a new background thread and hands either the results or the exception message to
 * the listener, so callbacks arrive off the caller's thread. isEligible is a static time-window
 * test, and logout calls the SDK's static logout.
 */
package com.dranotix.amgr.sdk.sal;

import android.app.Activity;

import com.zenritor.android.core.ExperienceSDK;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.Door;
import com.zenritor.android.model.EventInfoResponse;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.Navigation;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.dranotix.amgr.sdk.helpers.MiscUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExperienceService {

    private static final String TAG = MiscUtils.makeLogTag(ExperienceService.class);

    private ExperienceSDK experienceSDK;
    private UserInfo userInfo;
    /**
     * Receives every result and error from getEventInfos, so it must be non-null before that call
     * runs.
     */
    private ExperienceServiceListener listener;

    public interface ExperienceServiceListener {
        public void onEventInfosResult(List<EventInfoResponse> eventInfos);
        public void onExperienceError(String exception);
    }

    /**
     * Because this constructor is private, the three-argument constructor is the only way to build
     * an instance from outside.
     */
    private ExperienceService() {

    }

    public ExperienceService(ExpappConfig exappConfig, String userEmail, ExperienceServiceListener listener) {
        experienceSDK = ExperienceSDK.sharedExperienceSDK(exappConfig);

        userInfo = new UserInfo();
        userInfo.setEmail(userEmail);

        this.listener = listener;
    }

    /**
     * Returns immediately, and the worker thread reads eventIds later, so callers should leave the
     * list unchanged after calling.
     */
    public void getEventInfos(final List<String> eventIds) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    List<EventInfoResponse> results = experienceSDK.getEventInfos(eventIds, TicketSystem.TICKETMASTER, userInfo);
                    listener.onEventInfosResult(results);
                } catch (ExperienceException e) {
                    // On failure the listener gets only the exception message, not the exception
                    // itself.
                    listener.onExperienceError(e.getMessage());
                }
            }
        };
        thread.start();
    }

    /**
     * True only when both dates are set and the current time lies strictly between them. Eligible
     * yesterday and expiring tomorrow gives true; either date null gives false.
     */
    public static boolean isEligible(Date eligibleDate, Date expiresDate) {
        boolean retval = false;
        if (eligibleDate != null && expiresDate != null) {
            // Create a Date object for current date/time
            Date now = Calendar.getInstance(Locale.US).getTime();

            if (now.after(eligibleDate) && now.before(expiresDate)) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Uses the SDK instance for the config passed in, not the one stored at construction, but does
     * pass the stored UserInfo; navigation is fixed to headless.
     */
    public void launchExperienceActivity(Activity activity, ExpappConfig config, Door door, String gameId) {

        // launch Experience activity
        ExperienceSDK.sharedExperienceSDK(config).launchExperienceActivity(activity, door, userInfo, gameId, Navigation.HEADLESS);
    }

    public static void logout() {
        ExperienceSDK.logout();
    }
}
