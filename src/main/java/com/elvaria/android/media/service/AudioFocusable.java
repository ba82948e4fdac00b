package com.elvaria.android.media.service;

/**
 * Told by AudioFocusHelper when the audio focus comes back or goes away.
 */
public interface AudioFocusable {

    void focusGained();

    /**
     * @param transientFocus true when the loss is expected to be short
     * @param canDuck true when playback may go on at a lower volume
     */
    void focusLost(boolean transientFocus, boolean canDuck);
}
