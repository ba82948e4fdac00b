/*
 * Builds content URIs for one authority; each getter appends one path segment, and these three are
 * the only segments the config provider's getTable accepts.
 */
package com.elvaria.android.application.provider;

import android.net.Uri;

/**
 * Content URIs of the config provider for one authority.
 */
public class SLConfigContract {

    public static final String PATH_APP_CONFIG = "app_config";
    public static final String PATH_SPORTS_LIST = "sports_list";
    public static final String PATH_STATS_CONFIG = "stats_config";

    private final Uri mBaseUri;

    public SLConfigContract(String authority) {
        // The base holds scheme and authority only; the getters never change it.
        mBaseUri = new Uri.Builder().scheme("content").authority(authority).build();
    }

    public Uri getAppConfigContentUri() {
        return Uri.withAppendedPath(mBaseUri, PATH_APP_CONFIG);
    }

    public Uri getSportsListContentUri() {
        return Uri.withAppendedPath(mBaseUri, PATH_SPORTS_LIST);
    }

    public Uri getStatsConfigContentUri() {
        return Uri.withAppendedPath(mBaseUri, PATH_STATS_CONFIG);
    }
}
