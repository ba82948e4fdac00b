package com.elvaria.android.gameday.events;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.media.Media;

/**
 * {@link PlayAudioEvent} carries the {@link Media}, audio id and media event
 * of the audio to play.
 */
public class PlayAudioEvent {

    private EventWrapper mediaEvent;
    private String audioId;
    private Media media;

    /**
     * Stores the three references as given, without null checks, so each getter returns exactly
     * what was passed in.
     */
    public PlayAudioEvent(Media media, String audioId, EventWrapper eventWrapper) {
        this.media = media;
        this.audioId = audioId;
        this.mediaEvent = eventWrapper;
    }

    public EventWrapper getMediaEvent() {
        return mediaEvent;
    }

    public String getAudioId() {
        return audioId;
    }

    public Media getMedia() {
        return media;
    }
}
