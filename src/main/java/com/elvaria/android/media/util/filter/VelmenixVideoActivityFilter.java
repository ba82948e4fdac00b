package com.elvaria.android.media.util.filter;

import android.text.TextUtils;

import com.elvaria.android.media.util.MediaUtils;
import com.elvaria.android.model.media.Media;

/**
 * Accepts media that VelmenixVideoActivity can play: an velmenix asset, started by its uid as the
 * embed code.
 */
public class VelmenixVideoActivityFilter implements MediaFilter {

    @Override
    public boolean accept(Media media) {
        return isPlayable(media) && isCompatibleWithDevice(media);
    }

    @Override
    public boolean isPlayable(Media media) {
        return MediaUtils.isVelmenixMedia(media) && !TextUtils.isEmpty(media.getUid());
    }

    @Override
    public boolean isCompatibleWithDevice(Media media) {
        return media != null;
    }
}
