/*
 * Holds a point's latitude and longitude as floats, both 0 by default.
 */
package com.dranotix.amgr.sdk.objects;

public class TmGeoLocation {
    public float latitude;
    public float longitude;
}
