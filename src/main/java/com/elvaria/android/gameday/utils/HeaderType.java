package com.elvaria.android.gameday.utils;

/**
 * The header shown above the media list rows.
 */
public enum HeaderType {
    LIVE_NOW,
    UPCOMING,
    ON_DEMAND
}
