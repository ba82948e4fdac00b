// Stand-in for the Urban Airship push SDK, which no registry serves: takeOff keeps the application and options; no push service is reached.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship sShared;
    private static Application sApplication;

    private final AirshipConfigOptions mConfigOptions;
    private final PushManager mPushManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        mConfigOptions = options;
        mPushManager = new PushManager(application);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        // A second takeOff with a different application rebuilds the shared instance here, while
        // Urban Airship ignores any repeat takeOff and logs an error.
        if (sShared == null || sApplication != application) {
            sApplication = application;
            sShared = new UAirship(application, options);
        }
    }

    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("TakeOff must be called first.");
        }
        return sShared;
    }

    public static Context getApplicationContext() {
        if (sApplication == null) {
            throw new IllegalStateException("TakeOff must be called first.");
        }
        return sApplication.getApplicationContext();
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
