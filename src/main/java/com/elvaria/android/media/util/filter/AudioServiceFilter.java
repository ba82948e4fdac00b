/*
 * Filters media items for audio playback. accept passes an item only when isPlayable and
 * isCompatibleWithDevice both hold. isPlayable needs a non-null item with a non-empty stream list
 * in which AssetUtils finds an icecast or an hls stream, while isCompatibleWithDevice only rejects
 * null.
 */
package com.elvaria.android.media.util.filter;

import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.model.media.Media;

public class AudioServiceFilter implements MediaFilter {

    public static final String MEDIA_FORMAT_HLS = "hls";
    public static final String MEDIA_FORMAT_ICECAST = "icecast";

    @Override
    public boolean accept(Media media) {
        return isPlayable(media) && isCompatibleWithDevice(media);
    }

    @Override
    public boolean isPlayable(Media media) {

        // The null and empty checks run first, so AssetUtils is only asked about media that has
        // streams.
        return !(media == null || media.getStreams() == null || media.getStreams().size() == 0)
                && !(AssetUtils.getStreamByStreamType(media, MEDIA_FORMAT_ICECAST) == null
                && AssetUtils.getStreamByStreamType(media, MEDIA_FORMAT_HLS) == null);

    }

    @Override
    public boolean isCompatibleWithDevice(Media media) {
        return media != null;
    }
}
