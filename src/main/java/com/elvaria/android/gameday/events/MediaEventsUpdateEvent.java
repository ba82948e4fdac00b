package com.elvaria.android.gameday.events;

import com.elvaria.android.model.media.MediaEvents;

/**
 * {@link MediaEventsUpdateEvent} contains the {@link MediaEvents} object that was just loaded.
 */
public class MediaEventsUpdateEvent {
    private boolean mMediaEventsUpdateFailed = false;
    private MediaEvents mMediaEvents;

    /**
     * Creates an {@link MediaEventsUpdateEvent} instance with media events
     * @param mMediaEvents
     */
    public MediaEventsUpdateEvent(MediaEvents mMediaEvents) {
        this.mMediaEvents = mMediaEvents;
        // Always reports success, even when the given object is null.
        mMediaEventsUpdateFailed = false;
    }

    /**
     * Creates an {@link MediaEventsUpdateEvent} instance
     */
    public MediaEventsUpdateEvent(boolean eventUpdateFailed) {
        // Failure constructor: mMediaEvents stays null, so getMediaEvents() returns null on this
        // path.
        mMediaEventsUpdateFailed = eventUpdateFailed;
    }

    /**
     * @return The {@link MediaEvents} object
     */
    public MediaEvents getMediaEvents() {
        return mMediaEvents;
    }

    /**
     * @return A {@link Boolean} determining if the {@link MediaEvents} failed to update
     */
    public boolean getMediaEventsUpdateFailed() {
        return mMediaEventsUpdateFailed;
    }
}
