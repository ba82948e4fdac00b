/*
 * Static wrappers that write debug and warning lines to Android's Log under the given tag.
 */
package com.dranotix.amgr.sdk.helpers;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }
}
