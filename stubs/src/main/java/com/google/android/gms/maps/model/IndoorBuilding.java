// Stands in for play-services-maps' IndoorBuilding: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IndoorBuilding {

    private final List<IndoorLevel> mLevels;
    private int mActiveLevelIndex;

    IndoorBuilding(List<String> levelShortNames, int activeLevelIndex) {
        List<IndoorLevel> levels = new ArrayList<IndoorLevel>();
        for (String shortName : levelShortNames) {
            levels.add(new IndoorLevel(this, shortName));
        }
        mLevels = Collections.unmodifiableList(levels);
        mActiveLevelIndex = activeLevelIndex;
    }

    public List<IndoorLevel> getLevels() {
        return mLevels;
    }

    public int getActiveLevelIndex() {
        return mActiveLevelIndex;
    }

    void activate(IndoorLevel level) {
        mActiveLevelIndex = mLevels.indexOf(level);
    }
}
