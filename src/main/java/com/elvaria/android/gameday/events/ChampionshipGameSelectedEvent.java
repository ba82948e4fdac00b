package com.elvaria.android.gameday.events;

import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Tag;

/**
 * A game picked on the championship bracket, with the bracket tag it was picked under.
 */
public class ChampionshipGameSelectedEvent {
    public final Event event;
    public final Tag tag;

    public ChampionshipGameSelectedEvent(Event event, Tag tag) {
        this.event = event;
        this.tag = tag;
    }
}
