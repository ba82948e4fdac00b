/*
 * Wraps a list of schedule events; the list is null when none was set.
 */
package com.elvaria.android.model.media;

import com.elvaria.android.model.schedule.Event;

import java.util.List;

public class MediaEvents {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}
