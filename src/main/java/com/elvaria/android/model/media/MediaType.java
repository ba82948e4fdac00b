/*
 * Kinds of media, covering live, on-demand and object variants of video and audio.
 */
package com.elvaria.android.model.media;

public enum MediaType {
    VIDEO,
    AUDIO,
    LIVE_VIDEO,
    LIVE_AUDIO,
    OD_VIDEO,
    OD_AUDIO,
    AUDIOOBJECT,
    VIDEOOBJECT
}
