package com.elvaria.android.event.view.state;

/**
 * The participant name field a team name view shows first. The int values match the
 * prioritizedNameField attribute; fromValue maps any unknown value to Unknown.
 */
public enum PrioritizedNameField {
    Unknown(0), SchoolName(1), SchoolAlias(2), SchoolAbbreviation(3), SchoolCode(4);

    public int value;

    private PrioritizedNameField(int value) {
        this.value = value;
    }

    public static PrioritizedNameField fromValue(int value) {
        for (PrioritizedNameField field : PrioritizedNameField.values()) {
            if (field.value == value) {
                return field;
            }
        }
        return Unknown;
    }
}
