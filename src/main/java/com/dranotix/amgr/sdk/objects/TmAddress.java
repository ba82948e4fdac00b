/*
 * Postal address with phone numbers, every field starting as an empty string rather than null.
 * toString shows the type and location fields but no phones. hashCode and equals use only postal
 * code, both lines, city, unit and country, so type_name, region and the phones never affect
 * equality or hashing.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAddress {
    public String type_name = "";
    public String postal_code = "";
    public String line_1 = "";
    public String line_2 = "";
    public String city = "";
    public String unit = "";
    public String country = "";
    public String region = "";
    public String home_phone = "";
    public String mobile_phone = "";

    public TmAddress() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append("type_name: ").append(type_name);
        builder.append(", postal_code: ").append(postal_code);
        builder.append(", line_1: ").append(line_1);
        builder.append(", line_2: ").append(line_2);
        builder.append(", city: ").append(city);
        builder.append(", unit: ").append(unit);
        builder.append(", country: ").append(country);
        builder.append(", region: ").append(region);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Folds six fields in fixed order, starting from 11 and multiplying by 31 before each add;
        // int overflow wraps silently, as usual for hash codes.
        int hash = 11;
        hash = hash * 31 + postal_code.hashCode();
        hash = hash * 31 + line_1.hashCode();
        hash = hash * 31 + line_2.hashCode();
        hash = hash * 31 + city.hashCode();
        hash = hash * 31 + unit.hashCode();
        hash = hash * 31 + country.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof TmAddress) {
            TmAddress address = (TmAddress) obj;
            // Requires postal code, line_1, city and country to be non-null on both sides, and
            // line_2 and unit each to be null on both sides or set on both; any other mix leaves
            // the result false.
            if (address.postal_code != null && address.line_1 != null && address.city != null && address.country != null &&
                    postal_code != null && line_1 != null && city != null && country != null &&
                    (address.line_2 != null || line_2 == null) && (address.line_2 == null || line_2 != null) &&
                    (address.unit != null || unit == null) && (address.unit == null || unit != null)) {
                ret = true;
                // The guard makes nullness match, so testing only the argument's line_2 and unit
                // picks one of four comparisons, each skipping fields that are null on both sides.
                // For example, units null on both sides with line_2 set on both leads to the
                // second branch, which compares five fields.
                if (address.line_2 != null && address.unit != null) {
                    ret = address.postal_code.equals(postal_code)
                            && address.line_1.equals(line_1)
                            && address.line_2.equals(line_2)
                            && address.city.equals(city)
                            && address.unit.equals(unit)
                            && address.country.equals(country);
                } else if (address.line_2 != null) {
                    ret = address.postal_code.equals(postal_code)
                            && address.line_1.equals(line_1)
                            && address.line_2.equals(line_2)
                            && address.city.equals(city)
                            && address.country.equals(country);
                } else if (address.unit != null) {
                    ret = address.postal_code.equals(postal_code)
                            && address.line_1.equals(line_1)
                            && address.city.equals(city)
                            && address.unit.equals(unit)
                            && address.country.equals(country);
                } else {
                    ret = address.postal_code.equals(postal_code)
                            && address.line_1.equals(line_1)
                            && address.city.equals(city)
                            && address.country.equals(country);
                }
            }
        }
        return ret;
    }
}
