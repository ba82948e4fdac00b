package com.elvaria.android.gameday.events;

import com.elvaria.android.gameday.utils.HeaderType;
import com.elvaria.android.model.schedule.Event;

import java.util.List;

/**
 * The events with live (or next upcoming) media, and the header the media list shows above them.
 */
public class LiveMediaUpdatedEvent {
    private List<Event> mEvents;
    private HeaderType mHeaderType;

    public List<Event> getEvents() {
        return mEvents;
    }

    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public HeaderType getHeaderType() {
        return mHeaderType;
    }

    public void setHeaderType(HeaderType headerType) {
        mHeaderType = headerType;
    }
}
