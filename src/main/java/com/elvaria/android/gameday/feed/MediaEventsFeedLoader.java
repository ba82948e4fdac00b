package com.elvaria.android.gameday.feed;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.MediaEventsUpdateEvent;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.media.MediaEvents;
import com.squareup.otto.Produce;

import java.util.List;
import java.util.Map;

/**
 * {@link MediaEventsFeedLoader} extends {@link BaseFeedLoader} so it can handle
 * managing the scheduling, refreshing of resources specifically related to the audio page.
 */
public class MediaEventsFeedLoader extends BaseFeedLoader<MediaEvents> {

    public MediaEventsFeedLoader(MainActivity activity) {
        super(activity, MediaEvents.class);
    }

    @Override
    public void load() {
        if (shouldLoad()) {
            super.load();
        }
    }

    @Override
    public void scheduleRefresh() {
        if (shouldLoad()) {
            super.scheduleRefresh();
        }
    }

    /** Loads only when the current sport's sections (or the default ones) include "audio". */
    private boolean shouldLoad() {
        SLAppState appState = ((GamedayApplication)getActivity().getApplication()).getAppState();
        Map<String, List<Section>> sectionMap = null;
        List<Section> sections = null;

        if (appState != null && appState.getAppConfig() != null && appState.getAppConfig().getSections() != null) {
            sectionMap = appState.getAppConfig().getSections();
            if (appState.getCurrentSport() != null) {
                sections = sectionMap.get(appState.getCurrentSport().getSportCode());
            }
        }

        // Falls back to the "default" section list when the current sport has no entry or an empty
        // list.
        if ((sections == null || sections.isEmpty()) && sectionMap != null) {
            sections = sectionMap.get("default");
        }

        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                // Section ids are compared to "audio" ignoring case.
                if (sections.get(i).getId().equalsIgnoreCase("audio")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected int getFeedBySectionId() {
        return R.string.section_id_gameday_media_events;
    }


    /**
     * Posts the result of the load in a {@link MediaEventsUpdateEvent}.
     */
    @Override
    protected void post() {
        BusProvider.getInstance().post(createMediaEventsUpdatedEvent());
    }

    /**
     * Unlike EventFeedLoader, the result is not cleared here, so every call repeats the last
     * successful result. A failure event is produced only when no result is held, for example
     * after onSportSelectedEvent().
     */
    @Produce
    public MediaEventsUpdateEvent createMediaEventsUpdatedEvent() {
        if (getResult() == null) {
            return new MediaEventsUpdateEvent(true);
        } else {
            return new MediaEventsUpdateEvent(getResult());
        }
    }


    /** {@inheritDoc}.  We do not need to implement any additional template key values
     * in the {@link MediaEventsFeedLoader}
     */
    @Override
    public String[] getAdditionalTemplateKeyValues() {
        // An empty array adds no template key/value pairs.
        return new String[] {};
    }
}
