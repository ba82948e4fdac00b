/*
 * Plain holder for a list of schedule events, read and written directly.
 */
package com.elvaria.android.model.schedule;

import java.util.List;

public class EventList {
    public List<Event> events;
}
