package com.elvaria.android.gameday.utils;

import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.AudioServiceFilter;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaEvents;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.schedule.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUtils
{
    /**
     * Check to see if media event is broadcasting.
     *
     * @param event event
     * @return true if event is broadcasting
     */
    public static boolean isBroadcasting(Event event)
    {
        return isBroadcasting(event, false);
    }

    /**
     * Check to see if media event is broadcasting.
     *
     * @param event event
     * @param externalMetaData external meta data state
     * @return true if event is broadcasting
     */
    public static boolean isBroadcasting(Event event, boolean externalMetaData)
    {
        // externalMetaData is the fallback. It is returned unchanged when the event is null or its
        // primary audio asset is not valid media.
        boolean broadcasting = externalMetaData;

        if (event != null)
        {
            Media mediaAsset = AssetUtils.getPrimaryMediaAssetByFilter(event.getAssets(), new AudioServiceFilter());
            if (isValidMedia(mediaAsset))
            {
                broadcasting = AssetUtils.isBroadcastingMediaAsset(mediaAsset);
            }

        }
        return broadcasting;
    }

    /**
     * Valid means non-null, a state other than UNKNOWN, and at least one "hls" or "icecast"
     * stream.
     */
    private static boolean isValidMedia(Media media)
    {
        return !(media == null ||
                MediaState.UNKNOWN.equals(media.getMediaState()) ||
                !(AssetUtils.getStreamByStreamType(media, "hls") != null ||
                        AssetUtils.getStreamByStreamType(media, "icecast") != null));

    }

    /**
     * Determines which event should be displayed by the media player. If neither of the events are broadcasting nor yet
     * to broadcast, then it returns the current sport event. TODO: note, this is regardless of whether there is an
     * associated broadcast, which needs to be checked elsewhere
     *
     * @param currentSportEvent current sport event
     * @param mediaEvents list of media events
     * @return media event to be displayed
     */
    public static Event determineProperEvent(Event currentSportEvent, MediaEvents mediaEvents)
    {
        // Returns currentSportEvent, which may be null, unless one of the branches below picks the
        // first sorted media event.
        Event playerEvent = currentSportEvent;

        // We have media events, so lets try to get the best event to display, depending on game state
        if (mediaEvents != null && mediaEvents.getEvents() != null && mediaEvents.getEvents().size() != 0)
        {
            // Is the current sport event broadcasting? not need to change
            if (playerEvent == null || !MediaUtils.isBroadcasting(playerEvent))
            {
                // Sort events to get most recent event as listed in medialink
                List<Event> sortedMediaEvents = new ArrayList<>(mediaEvents.getEvents());
                // Sorts a copy, so the caller's list keeps its order. Index 0 is taken as the most
                // recent event under Event's natural ordering.
                Collections.sort(sortedMediaEvents);
                Event mediaEvent = sortedMediaEvents.get(0);

                // Is the latest/most recent event broadcasting?
                if (mediaEvent != null && MediaUtils.isBroadcasting(mediaEvent))
                {
                    playerEvent = mediaEvent;
                }

                // No sport event, or the sport event has no media start time?
                else if (playerEvent == null || playerEvent.getMediaStart() == null)
                {
                    playerEvent = mediaEvent;
                }

                // Is the sport event complete and latest/most recent event is yet to broadcasting?
                else
                {
                    // Sport event is either complete or the sport event did not have broadcast
                    Media sportEventMedia = AssetUtils.getPrimaryMediaAssetByFilter(playerEvent.getAssets(), new AudioServiceFilter());
                    boolean isSportEventComplete = false;
                    // Media that is not valid counts as complete, so an event without a usable
                    // audio stream is treated as finished.
                    if (!isValidMedia(sportEventMedia) || AssetUtils.isFinishedMediaAsset(sportEventMedia))
                    {
                        isSportEventComplete = true;
                    }

                    // Media event is either complete or the media event did not have broadcast
                    Media mediaEventMedia = AssetUtils.getPrimaryMediaAssetByFilter(mediaEvent.getAssets(), new AudioServiceFilter());
                    boolean isMediaEventComplete = false;
                    if (!isValidMedia(mediaEventMedia) || AssetUtils.isFinishedMediaAsset(mediaEventMedia))
                    {
                        isMediaEventComplete = true;
                    }

                    // Sport event complete + media event not broadcasting
                    if (isSportEventComplete && !isMediaEventComplete)
                    {
                        playerEvent = mediaEvent;
                    }

                    // Media event not broadcasting + before sport event
                    else if (!isMediaEventComplete && (mediaEvent.getMediaStart() != null &&
                            mediaEvent.getMediaStart().compareTo(playerEvent.getMediaStart()) < 0))
                    {
                        playerEvent = mediaEvent;
                    }
                }
            }
        }
        return playerEvent;
    }
}
