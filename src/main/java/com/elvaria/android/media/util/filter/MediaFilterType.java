package com.elvaria.android.media.util.filter;

/**
 * The filter a media icon uses. The order matches the mediaFilterType attribute, which is read as
 * an ordinal.
 */
public enum MediaFilterType {
    VELMENIX_VIDEO_ACTIVITY, AUDIO_SERVICE
}
