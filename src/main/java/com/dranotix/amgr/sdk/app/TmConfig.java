package com.dranotix.amgr.sdk.app;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds configuration values; use the getConfigXXX methods to retrieve them.
 */
public class TmConfig {

    private static final String TAG = "AmgrConfig";
    private static final String msConfigFileName = "amgr_sdk_config.xml";
    private static final String msEnvKey = "Env";
    private static final String msOptionTagName = "option";
    private static final String msRootTagName = "configuration";

    /***
     * Map to store all the config strings based on the chosen env mode
     */
    HashMap<String, String> mConfigValues = new HashMap<>();

    public void init(Context context) {
    }

    /***
     * Retrieve the configuration string value for your current dev env
     **/
    public String getConfigStringValue(String name) {
        // Null for any name not in the map.
        return mConfigValues.get(name);
    }

    public int getConfigIntValue(String name) {
        // A missing (null) or non-numeric value throws NumberFormatException.
        return Integer.parseInt(getConfigStringValue(name));
    }

    public Boolean getConfigBooleanValue(String name) {
        // A missing value, or any text other than "true" in any case, gives false.
        return Boolean.parseBoolean(getConfigStringValue(name));
    }
}
