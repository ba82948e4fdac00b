package com.elvaria.android.media.util.filter;

import com.elvaria.android.model.media.Media;

/**
 * Decides which media a player can take. Every method must accept a null media.
 */
public interface MediaFilter {

    /**
     * @return true when the media can be played here, normally playable and compatible with the device
     */
    boolean accept(Media media);

    /**
     * @return true when the player knows how to play the media
     */
    boolean isPlayable(Media media);

    /**
     * @return true when the media can be played on this device
     */
    boolean isCompatibleWithDevice(Media media);
}
