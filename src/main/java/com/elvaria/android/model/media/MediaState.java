/*
 * State of a media item. Gson reads each value from its lowercase name or from the uppercase
 * alternate, and writes the lowercase name.
 */
package com.elvaria.android.model.media;

import com.google.gson.annotations.SerializedName;

public enum MediaState {
    @SerializedName(value = "broadcasting", alternate = {"BROADCASTING"})
    BROADCASTING,
    @SerializedName(value = "upcoming", alternate = {"UPCOMING"})
    UPCOMING,
    @SerializedName(value = "finished", alternate = {"FINISHED"})
    FINISHED,
    @SerializedName(value = "unknown", alternate = {"UNKNOWN"})
    UNKNOWN
}
