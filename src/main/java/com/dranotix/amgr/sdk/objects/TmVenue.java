/*
 * Describes a venue: timezone, address, numeric id, a name that defaults to NO VENUE, and a
 * geolocation. Equality and hashing use only the id, name and address.
 */
package com.dranotix.amgr.sdk.objects;

public class TmVenue {
    public String timezone;
    public TmAddress address = new TmAddress();
    public int venue_id;
    public String name = "NO VENUE";
    public TmGeoLocation geolocation = new TmGeoLocation();

    @Override
    public int hashCode() {
        // Adds venue_id to the seed, then folds in name and address with multiplier 31, skipping
        // nulls. For example, id 3 with a null name and address hashes to 1150.
        int hash = 1147;

        hash += venue_id;
        if (name != null)
            hash = 31 * hash + name.hashCode();
        if (address != null)
            hash = 31 * hash + address.hashCode();

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;

        if (obj != null && obj instanceof TmVenue) {
            TmVenue other = (TmVenue) obj;
            // If either side has a null name or null address, the result is false whatever the ids
            // are.
            if (other.name != null &&
                    other.address != null &&
                    this.name != null &&
                    this.address != null) {
                if (other.venue_id == this.venue_id &&
                        other.name.equals(this.name) &&
                        other.address.equals(this.address))
                    eq = true;
            }
        }

        return eq;
    }
}
