// Stand-in for the Gimbal beacon SDK, which no registry serves: one stay at a place; a departure time of 0 means the visit is still going on.
package com.gimbal.android;

public class Visit {
    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private final long mDepartureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
        mDepartureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrivalTimeInMillis;
    }

    public long getDepartureTimeInMillis() {
        return mDepartureTimeInMillis;
    }

    public long getDwellTimeInMillis() {
        long end = mDepartureTimeInMillis > 0 ? mDepartureTimeInMillis : System.currentTimeMillis();
        return Math.max(0, end - mArrivalTimeInMillis);
    }

    @Override
    public String toString() {
        return "Visit[place=" + mPlace + ", arrival=" + mArrivalTimeInMillis + ", departure=" + mDepartureTimeInMillis + "]";
    }
}
