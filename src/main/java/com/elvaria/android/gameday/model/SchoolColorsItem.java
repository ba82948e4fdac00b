package com.elvaria.android.gameday.model;

/**
 * A school's primary colour, as hex digits without the leading '#' (e.g. "0055A2").
 */
public class SchoolColorsItem {

    private String schoolCode;
    private String primary;

    public String getSchoolCode() {
        return schoolCode;
    }

    public String getPrimary() {
        return primary;
    }
}
