/*
 * Read-only list of events; getEvents hands back the stored list itself, or null.
 */
package com.elvaria.android.model.schedule;

import java.util.List;

public class Schedule {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}
