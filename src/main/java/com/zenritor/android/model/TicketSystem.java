/*
 * Ticket systems, each mapped to the lowercase string getValue returns.
 */
package com.zenritor.android.model;

public enum TicketSystem {
    TICKETMASTER("ticketmaster");

    private final String value;

    TicketSystem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
