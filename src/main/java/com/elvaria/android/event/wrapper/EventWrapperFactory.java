/*
 * A stateless static lookup. A null event and any sport code that matches nothing fall through to
 * DefaultEventWrapper, so a wrapper is always returned.
 */
package com.elvaria.android.event.wrapper;

import com.elvaria.android.model.schedule.Event;

/**
 * Picks the wrapper that knows how to present an event: media events first, then by sport code.
 */
public class EventWrapperFactory {

    /**
     * Codes are compared ignoring case, so "M-BASEBL" also selects the baseball wrapper.
     */
    public static final String SPORT_CODE_BASEBALL = "m-basebl";
    public static final String SPORT_CODE_SOFTBALL = "w-softbl";
    public static final String SPORT_CODE_FOOTBALL = "m-footbl";
    public static final String SPORT_CODE_MENS_BASKETBALL = "m-baskbl";
    public static final String SPORT_CODE_WOMENS_BASKETBALL = "w-baskbl";

    private EventWrapperFactory() {
    }

    public static EventWrapper getEventWrapper(Event event) {
        if (event == null) {
            return new DefaultEventWrapper(null);
        }

        String eventType = event.getEventType();
        // The media check is a case-insensitive substring match on the event type and wins over
        // the sport code. A football event whose type contains a media marker therefore gets
        // MediaEventWrapper.
        if (eventType != null && (eventType.toLowerCase().contains(DefaultEventWrapper.MEDIA_EVENT) ||
                eventType.toLowerCase().contains(DefaultEventWrapper.AD_HOC_MEDIA_EVENT))) {
            return new MediaEventWrapper(event);
        }

        String sportCode = event.getSportCode();
        // equalsIgnoreCase is called on the constant, so a null sport code just fails every match
        // and reaches the default wrapper.
        if (SPORT_CODE_BASEBALL.equalsIgnoreCase(sportCode) || SPORT_CODE_SOFTBALL.equalsIgnoreCase(sportCode)) {
            return new BaseballEventWrapper(event);
        } else if (SPORT_CODE_FOOTBALL.equalsIgnoreCase(sportCode)) {
            return new FootballEventWrapper(event);
        } else if (SPORT_CODE_MENS_BASKETBALL.equalsIgnoreCase(sportCode) ||
                SPORT_CODE_WOMENS_BASKETBALL.equalsIgnoreCase(sportCode)) {
            return new BasketballEventWrapper(event);
        }
        return new DefaultEventWrapper(event);
    }
}
