/*
 * Data holder for a scheduled sports event, with participants, venue, networks, articles, plays
 * and untyped stats and assets maps. Its only logic classifies the event by eventType and orders
 * events. compareTo sorts by mediaStart, then by eventDate, comparing the raw strings. An event
 * missing a date sorts after one that has it.
 */
package com.elvaria.android.model.schedule;

import com.elvaria.android.model.news.Article;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Event implements Comparable<Event> {
    /**
     * eventType is matched against these case-insensitively; a null eventType matches neither.
     */
    private static final String EVENT_TYPE_HEAD_TO_HEAD = "HeadToHeadEvent";
    private static final String EVENT_TYPE_POLY_COMPETITOR = "PolyCompetitorEvent";

    private String id;
    private String name;
    private String description;
    private String sportCode;
    private String sportName;
    private String eventDate;
    private String dateTimeType;
    private EventStatus eventStatus;
    private String eventType;
    /**
     * Starts as an empty list, so unlike the other lists it is not null on a newly constructed
     * event.
     */
    private List<String> subTypes = new ArrayList<>();
    private EventDetail details;
    private List<Participant> participants;
    private Venue venue;
    private List<Network> networks;
    /**
     * Values are plain Objects, so callers have to check types and cast.
     */
    private Map<String, Object> assets;
    private List<Article> articles;
    private List<Tag> tags;
    private Show show;
    private List<Play> plays;
    private Map<String, Object> stats;
    /**
     * Another Event nested inside this one.
     */
    private Event lastMatchup;
    private boolean hasLiveStats;
    private boolean neutralSite;
    private String mediaStart;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSportCode() {
        return sportCode;
    }

    public String getSportName() {
        return sportName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getDateTimeType() {
        return dateTimeType;
    }

    public EventStatus getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getEventType() {
        return eventType;
    }

    public List<String> getSubTypes() {
        return subTypes;
    }

    public EventDetail getDetails() {
        return details;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public Venue getVenue() {
        return venue;
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public Map<String, Object> getAssets() {
        return assets;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Show getShow() {
        return show;
    }

    public List<Play> getPlays() {
        return plays;
    }

    public Map<String, Object> getStats() {
        return stats;
    }

    public Event getLastMatchup() {
        return lastMatchup;
    }

    public boolean getHasLiveStats() {
        return hasLiveStats;
    }

    public boolean getNeutralSite() {
        return neutralSite;
    }

    public String getMediaStart() {
        return mediaStart;
    }

    public boolean isHeadToHead() {
        return EVENT_TYPE_HEAD_TO_HEAD.equalsIgnoreCase(eventType);
    }

    public boolean isPolyCompetitor() {
        return EVENT_TYPE_POLY_COMPETITOR.equalsIgnoreCase(eventType);
    }

    @Override
    public int compareTo(Event another) {
        // Example: if both mediaStart values are null, this gives 0 and eventDate decides. If only
        // one mediaStart is null, that event sorts after the other.
        int comparison = compareDates(mediaStart, another.getMediaStart());
        if (comparison == 0) {
            comparison = compareDates(eventDate, another.getEventDate());
        }
        return comparison;
    }

    /**
     * Nulls sort after any value, and two nulls compare as equal. Otherwise plain string order is
     * used, which follows time order only when both strings share one fixed-width, year-first
     * format.
     */
    private static int compareDates(String first, String second) {
        if (first == null) {
            return second == null ? 0 : 1;
        } else if (second == null) {
            return -1;
        }
        return first.compareTo(second);
    }
}
