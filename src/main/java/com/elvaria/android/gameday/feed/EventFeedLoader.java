/*
 * Loads the game day event feed and posts each outcome on the bus as an EventUpdateEvent.
 * getFeedBySectionId picks the event-specific or live section and records whether the featured
 * event is being loaded, getAdditionalTemplateKeyValues supplies the event id and season for the
 * feed template, and post runs after every success or failure to hand the stored result off once.
 */
package com.elvaria.android.gameday.feed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.fragment.ScheduleDetailFragment;
import com.elvaria.android.model.schedule.Event;
import com.squareup.otto.Produce;

public class EventFeedLoader extends BaseFeedLoader<Event> {
    public static final String TAG_CONTENT_CONTAINER = "content_fragment";
    private boolean isLoadingFeaturedEvent;

    public EventFeedLoader(MainActivity activity) {
        super(activity, Event.class);
    }
    @Override
    protected int getFeedBySectionId() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_CONTAINER);
        int sectionKey = 0;
        // Reset on each feed choice so the flag reflects only the section picked by this call.
        isLoadingFeaturedEvent = false;
        if (fragment instanceof ScheduleDetailFragment
            && !((ScheduleDetailFragment)fragment).isFeaturedEvent()) {
            sectionKey = R.string.section_id_gameday_event_specific;
        } else if (!TextUtils.isEmpty(((GamedayApplication)getActivity().getApplication()).getSelectedEventId())){
            sectionKey = R.string.section_id_gameday_event_specific;
        }
        else {
            isLoadingFeaturedEvent = true;
            sectionKey = R.string.section_id_gameday_live;
        }
        return sectionKey;
    }

    @Override
    public String[] getAdditionalTemplateKeyValues() {
        GamedayApplication application = (GamedayApplication) getActivity().getApplication();
        String additionalId = application.getSelectedEventId();
        String season = "";
        if(application.getAppState() != null && application.getAppState().getCurrentSport()!= null && application.getAppState().getCurrentSport().getSeason() != null){
            season = application.getAppState().getCurrentSport().getSeason();
        }
        // With no sport or season set, the season falls back to "CURRENT", giving {"season",
        // "CURRENT"} when no id is known either.
        if(season == null || season.equals("")){
            season = "CURRENT";
        }
        // The selected event id wins; the schedule event id is used only when it is empty.
        if(TextUtils.isEmpty(additionalId) ){
            additionalId = ((GamedayApplication) getActivity().getApplication()).getSelectedScheduleEventId();
        }
        if (!TextUtils.isEmpty(additionalId)) {
            return new String[]{"eventUid", additionalId, "season", season};
        }
        return new String[]{"season", season};
    }

    @Override
    protected void post() {
        BusProvider.getInstance().post(createEventUpdatedEvent());
    }

    @Produce
    public EventUpdateEvent createEventUpdatedEvent() {
        EventUpdateEvent eventUpdatedEvent = null;

        // A null result, left by a failed load or by an earlier call, becomes a failed update
        // event.
        if (getResult() == null) {
            eventUpdatedEvent = new EventUpdateEvent(true);
        } else {
            eventUpdatedEvent = new EventUpdateEvent(getResult());
            // Clearing the result means a later call, such as Otto invoking this producer for a
            // new subscriber, yields a failed event until the next successful load.
            setResult(null);
            if (isLoadingFeaturedEvent){
                eventUpdatedEvent.setFeaturedEvent(true);
            }
            isLoadingFeaturedEvent = false;
        }
        return eventUpdatedEvent;
    }
}
