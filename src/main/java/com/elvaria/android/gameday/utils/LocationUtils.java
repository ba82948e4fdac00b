package com.elvaria.android.gameday.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvaria.android.gameday.gimbal.GimbalAdapter;
import com.elvaria.android.gameday.gimbal.SLGimbalFactory;

/**
 * Utility class for Location Services.
 */
public class LocationUtils
{

    /**
     * Starts or stops the Gimbal adapter based on the user's opt in preference.
     *
     * @param context The context for the application
     * @param shouldOptIn {@code True} will start the Gimbal adapter, {@code False} will stop it
     */
    public static void setGimbalOptIn(Context context, boolean shouldOptIn)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref != null)
        {
            // Set the user opt in preference for location services
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null)
            {
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so the read below sees the new value.
                editor.putBoolean("shared_preference_enable_location_services", shouldOptIn);
                editor.apply();
            }
        }

        // The preference is stored either way. Gimbal is started or stopped only when enableGimbal
        // allows it.
        if (SLGimbalFactory.enableGimbal(context))
        {
            // Reads back the stored value rather than using shouldOptIn directly.
            if (sharedPref.getBoolean("shared_preference_enable_location_services", false))
            {
                // Start the Gimbal adapter
                SLGimbalFactory.getGimbal(context);
                GimbalAdapter.shared().start();
            }
            else
            {
                SLGimbalFactory.removeGimbal();
                GimbalAdapter.shared().stop();
            }
        }
    }
}
