package com.elvaria.android.gameday.feed;

import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.LiveMediaUpdatedEvent;
import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Schedule;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * {@link LiveMediaFeedLoader} extends {@link BaseFeedLoader} so it can handle
 * managing the scheduling, refreshing of resources specifically related to live media.
 */
public class LiveMediaFeedLoader extends BaseFeedLoader<Schedule> {

    public LiveMediaFeedLoader(MainActivity activity) {
        super(activity, Schedule.class);
    }

    /**
     * Ignored, because getFeedByType() is overridden and the base class consults this only when
     * that returns -1.
     */
    @Override
    protected int getFeedBySectionId() {
        //Normally feeds are configured with sectionID in the AppConfig. This is a workaround for multiple feeds in the same section
        //Return the id of the feed type from strings.xml - see getFeedByType
        return -1;
    }

    @Override
    protected int getFeedByType() {
        return R.string.section_id_gameday_media_live;
    }

    /**
     * Filters and sorts the loaded events with live media and posts them
     * in a {@link LiveMediaUpdatedEvent}.
     */
    @Override
    protected void post() {

        // The producer returns an event with nothing set; only post() fills in events and header
        // type.
        LiveMediaUpdatedEvent mediaUpdatedEvent = createLiveMediaUpdatedEvent();
        filterAndSortMediaEvents(mediaUpdatedEvent);
        BusProvider.getInstance().post(mediaUpdatedEvent);
    }

    @Produce
    public LiveMediaUpdatedEvent createLiveMediaUpdatedEvent() {
        return new LiveMediaUpdatedEvent();
    }
    /**
     * Add an additional template keyValue for Media Feeds - pageSize
     *
     * @return - a String Array to append in the substitution. {fieldKey, value}
     */
    @Override
    public String[] getAdditionalTemplateKeyValues() {
        // Key/value pairs for the url template, here asking for a page size of 5.
        return new String[] {
                "pageSize", "5"
        };
    }


    /**
     * Events with a BROADCASTING live asset are listed. Meanwhile, the earliest-dated event having
     * a not-FINISHED live asset is tracked as a fallback. If nothing is broadcasting, the fallback
     * alone is shown as UPCOMING; otherwise LIVE_NOW is used, even for an empty list.
     */
    private void filterAndSortMediaEvents(LiveMediaUpdatedEvent mediaUpdatedEvent) {

        // With no result, the event is posted with neither events nor a header type set.
        if (getResult() == null || getResult().getEvents() == null) {
            return;
        }
        List<Event> events = getResult().getEvents();
        List<Event> mediaEvents = new ArrayList<Event>();

        // Retrieve media from each event
        Event mediaEventToAdd = null;
        for (Event event : events) {

            Date eventDate = SLUIDateUtil.parseUTC(event.getEventDate());

            // Re-parsed each pass from the current fallback candidate.
            Date mediaEventToAddDate = null;
            if (mediaEventToAdd != null)
                mediaEventToAddDate = SLUIDateUtil.parseUTC(mediaEventToAdd.getEventDate());

            // get assets data for event
            Map<String, Object> assetsMap = event.getAssets();


            /**
             * For each Event, we cycle through its assetsMap and check for:
             * - correct MediaType (LIVE_AUDIO, LIVE_VIDEO)
             * - correct media state (BROADCASTING)
             * If all matches, we add this event to the list of events has live media
             */
            if (assetsMap != null) {

                // Casts assume JSON parsed by Gson into lists of maps; any other shape throws
                // ClassCastException.
                List<Map<String, Object>> liveVideoAssets = (List<Map<String, Object>>) assetsMap.get("LIVE_VIDEO");
                List<Map<String, Object>> liveAudioAssets = (List<Map<String, Object>>) assetsMap.get("LIVE_AUDIO");
                // Video assets are checked before audio assets.
                List<Map<String, Object>> allLiveMediaAssets = new ArrayList<Map<String, Object>>();

                if (liveVideoAssets != null) {
                    allLiveMediaAssets.addAll(liveVideoAssets);
                }
                if (liveAudioAssets != null) {
                    allLiveMediaAssets.addAll(liveAudioAssets);
                }

                for (Map<String, Object> asset : allLiveMediaAssets) {
                    boolean isBroadcasting = false;

                    Map<String, Object> mediaSubAsset = (Map<String, Object>) asset.get("mediaAsset");

                    Map<String, Object> media = (Map<String, Object>) asset.get("sourceMedia");


                    // Premium content stops the scan of this event's assets
                    if (mediaSubAsset != null && hasPremiumContentDisplayTag(mediaSubAsset)) {
                        // Assets after a premium one are not examined at all for this event,
                        // neither as broadcasting nor as a fallback.
                        break;
                    }

                    boolean isMediaOver = false;

                    // The state in mediaAsset takes precedence; sourceMedia is read only when
                    // mediaAsset is absent. A missing state counts as not finished.
                    if (mediaSubAsset != null) {
                        String mediaState = (String) mediaSubAsset.get("mediaState");
                        isMediaOver = ("FINISHED".equalsIgnoreCase(mediaState));
                    } else if (media != null) {
                        String mediaState = (String) media.get("mediaState");
                        isMediaOver = ("FINISHED".equalsIgnoreCase(mediaState));
                    }

                    if (eventDate != null && !isMediaOver) {
                        // A strict before() keeps the first-seen event on equal dates. A candidate
                        // whose date fails to parse is always replaced.
                        if (mediaEventToAdd == null || mediaEventToAddDate == null || eventDate.before(mediaEventToAddDate)) {
                            mediaEventToAdd = event;
                        }
                    }

                    // mediaState must be broadcasting for audio to be present
                    if (mediaSubAsset != null && null != mediaSubAsset.get("mediaState")) {
                        String mediaState = (String) mediaSubAsset.get("mediaState");
                        isBroadcasting = ("BROADCASTING".equalsIgnoreCase(mediaState));
                    }

                    // Broadcasting if either mediaAsset or sourceMedia says BROADCASTING, ignoring
                    // case.
                    if (media != null && null != media.get("mediaState")) {
                        String mediaState = (String) media.get("mediaState");
                        isBroadcasting = ("BROADCASTING".equalsIgnoreCase(mediaState)) || isBroadcasting;
                    }

                    if (isBroadcasting) {
                        mediaEvents.add(event);
                        // Stop after the first broadcasting asset so each event is added at most
                        // once.
                        break;
                    }
                }
            }

        }
        if (mediaEvents.isEmpty() && mediaEventToAdd != null) {
            mediaEvents.add(mediaEventToAdd);
            mediaUpdatedEvent.setHeaderType(HeaderType.UPCOMING);
        } else {
            mediaUpdatedEvent.setHeaderType(HeaderType.LIVE_NOW);
        }

        // Sort via custom comparator for:
        // - non-media Events before media Events,
        // - if the event comparison result is 0, sort by eventDate
        Collections.sort(mediaEvents, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                EventWrapper wa = EventWrapperFactory.getEventWrapper(a);
                EventWrapper wb = EventWrapperFactory.getEventWrapper(b);

                int comparison = 0;

                // Media events go after non-media events
                if (wa.getIsMediaEvent() && !wb.getIsMediaEvent()) {
                    comparison = 1;
                } else if (!wa.getIsMediaEvent() && wb.getIsMediaEvent()) {
                    comparison = -1;
                }

                if (comparison == 0) {
                    // Compares the date strings lexically. This gives chronological order only
                    // when all of them share one sortable format, such as ISO-8601 with the same
                    // offset.
                    comparison = a.getEventDate().compareTo(b.getEventDate());
                }

                return comparison;
            }
        });

        mediaUpdatedEvent.setEvents(mediaEvents);
    }


    private boolean hasPremiumContentDisplayTag(Map<String, Object> asset) {
        List<Map> tags = null;

        if (asset != null && asset.containsKey("tags") && asset.get("tags") != null)
            tags = (List) asset.get("tags");

        if (tags != null) {
            for (Map mapEntry : tags) {
                // Matches "premium_content" ignoring case.
                String displayTag = (String) mapEntry.get("displayTag");
                if (displayTag.equalsIgnoreCase("premium_content"))
                    return true;
            }
        }

        return false;
    }

}
