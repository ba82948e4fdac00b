package com.elvaria.android.gameday.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Utility class for Intent operations.
 */
public class IntentUtils
{

    /**
     * Determines if an {@link Intent} is available
     *
     * @param packageManager The package manager to resolve the {@code intent} against
     * @param intent The {@link Intent} to be resolved
     * @return {@code True} if the intent can be resolved, {@code False} otherwise
     */
    public static boolean isIntentAvailable(PackageManager packageManager, Intent intent)
    {
        // A null manager or null intent yields false. Otherwise the result is true only when some
        // activity resolves the intent.
        return (packageManager != null && intent != null && intent.resolveActivity(packageManager) != null);
    }
}
