// Stands in for play-services-maps' IndoorLevel: the served maps builds don't fit this app's play services 8.4.0.
package com.google.android.gms.maps.model;

public final class IndoorLevel {

    private final IndoorBuilding mBuilding;
    private final String mShortName;

    IndoorLevel(IndoorBuilding building, String shortName) {
        mBuilding = building;
        mShortName = shortName;
    }

    public String getShortName() {
        return mShortName;
    }

    public void activate() {
        mBuilding.activate(this);
    }
}
