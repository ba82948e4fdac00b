package com.elvaria.android.model.schedule;

/**
 * Enum for denoting what team from a sporting event
 */
public enum EventTeamDesignator {
    Unknown("unknown"),
    Home("home"),
    Away("away");

    private String value;

    EventTeamDesignator(String value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup; returns Unknown when nothing matches.
     */
    public static EventTeamDesignator fromValue(String value) {

        // The comparison ignores case, so "HOME" gives Home. A null argument matches nothing
        // because equalsIgnoreCase(null) is false, so it gives Unknown.
        for (EventTeamDesignator type : EventTeamDesignator.values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }

        return EventTeamDesignator.Unknown;
    }
}
