package com.elvaria.android.gameday.model;

import java.util.List;

/**
 * Root of the school colors feed.
 */
public class SchoolColors {

    private List<SchoolColorsItem> schoolColors;

    public List<SchoolColorsItem> getSchoolColors() {
        return schoolColors;
    }
}
