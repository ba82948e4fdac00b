// Stand-in for the Gimbal beacon SDK, which no registry serves: a device service, so it only keeps the API key and push sender it is given.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {
    private static String sApiKey;
    private static String sPushSenderId;

    private Gimbal() {
    }

    public static void setApiKey(Application application, String apiKey) {
        sApiKey = apiKey;
    }

    public static void registerForPush(String senderId) {
        sPushSenderId = senderId;
    }
}
