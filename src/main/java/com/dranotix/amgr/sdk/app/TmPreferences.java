/*
 * Keeps one process-wide TmPreferences that holds the application context. Because getPreferences
 * is synchronized, concurrent first calls create only one instance, and later calls ignore their
 * context.
 */
package com.dranotix.amgr.sdk.app;

import android.content.Context;

public class TmPreferences {
    private static TmPreferences msPreferences;

    private Context mContext;

    public static synchronized TmPreferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        if (msPreferences == null) {
            msPreferences = new TmPreferences(app);
        }
        return msPreferences;
    }

    private TmPreferences(Context context) {
        mContext = context;
    }
}
