// Stand-in for the Urban Airship push SDK's analytics, which no registry serves: counts the started activities to know whether the app is in the foreground; no events are sent.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
    private static int sStartedActivities;

    public static synchronized void activityStarted(Activity activity) {
        sStartedActivities++;
    }

    public static synchronized void activityStopped(Activity activity) {
        if (sStartedActivities > 0) {
            sStartedActivities--;
        }
    }
}
