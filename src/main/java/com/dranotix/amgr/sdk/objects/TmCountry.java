/*
 * Country entry with id, name and sort order; equality and hashing use only id and name, so
 * sort_order never makes two entries differ.
 */
package com.dranotix.amgr.sdk.objects;

public class TmCountry {
    public String name;
    public String country_id;
    public int sort_order;

    public TmCountry() {
        name = "";
        country_id = "";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append("country_id: ").append(country_id);
        builder.append(", name: ").append(name);
        builder.append(", sort_order").append(sort_order);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Starts from 31 times 13, which is 403, adds the id hash, then multiplies by 31 and adds
        // the name hash.
        int hash = 31 * 13 + country_id.hashCode();
        hash = hash * 31 + name.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof TmCountry) {
            TmCountry country = (TmCountry) obj;
            // Gives false whenever any of the four strings is null, even when both sides hold the
            // same nulls.
            ret = (country.country_id != null && country.name != null && this.country_id != null && this.name != null) &&
                    (country.country_id.equals(this.country_id) && country.name.equals(this.name));
        }
        return ret;
    }
}
