package com.elvaria.android.gameday.events;

import com.elvaria.android.model.schedule.Event;

/**
 * {@link EventUpdateEvent} contains the {@link Event} that was just loaded
 * and desires to be passed to the game day content fragments.
 */
public class EventUpdateEvent {
    private boolean mEventUpdateFailed = false;
    private Event mEvent;
    /**
     * False unless setFeaturedEvent(true) is called; neither constructor sets it.
     */
    private boolean isFeaturedEvent;

    /**
     * Getter for the flag set when the loaded event is the featured event
     */
    public boolean isFeaturedEvent() {
        return isFeaturedEvent;
    }

    /**
     * Setter for the flag set when the loaded event is the featured event
     * @param featuredEvent
     */
    public void setFeaturedEvent(boolean featuredEvent) {
        isFeaturedEvent = featuredEvent;
    }

    /**
     * Creates an {@link EventUpdateEvent} instance with an event
     * @param event
     */
    public EventUpdateEvent(Event event) {
        mEvent = event;
        // This constructor always reports success, even when the given event is null.
        mEventUpdateFailed = false;
    }

    /**
     * Creates an {@link EventUpdateEvent} instance
     */
    public EventUpdateEvent(boolean eventUpdateFailed) {
        // Failure constructor: mEvent stays null, so getEvent() returns null whenever this path is
        // used, whether the flag is true or false.
        mEventUpdateFailed = eventUpdateFailed;
    }

    /**
     * @return An {@link Event}
     */
    public Event getEvent() {
        return mEvent;
    }

    /**
     * @return A {@link Boolean} determining if the {@link Event} failed to update
     */
    public boolean getEventUpdateFailed() {
        return mEventUpdateFailed;
    }
}
