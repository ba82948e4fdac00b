/*
 * Holds what one event-info call needs: the event ids, ticket system, user, app config and
 * endpoint, all set only by the constructor. The constructor stores each argument as given, so the
 * caller's eventIds list is shared rather than copied, and later changes to it show through
 * getEventIds.
 */
package com.zenritor.android.model;

import java.util.List;

public class EventInfoRequest {
    private List<String> eventIds;
    private TicketSystem ticketSystem;
    private UserInfo userInfo;
    private ExpappConfig config;
    private ApiEndpoint endpoint;

    public EventInfoRequest(List<String> eventIds, TicketSystem ticketSystem, UserInfo userInfo, ExpappConfig config, ApiEndpoint endpoint) {
        this.eventIds = eventIds;
        this.ticketSystem = ticketSystem;
        this.userInfo = userInfo;
        this.config = config;
        this.endpoint = endpoint;
    }

    public List<String> getEventIds() {
        return eventIds;
    }

    public TicketSystem getTicketSystem() {
        return ticketSystem;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ExpappConfig getConfig() {
        return config;
    }

    public ApiEndpoint getEndpoint() {
        return endpoint;
    }
}
