/*
 * Names the fragment kinds as plain constants, with UNKNOWN as the last value.
 */
package com.dranotix.amgr.sdk.objects;

public enum FragmentType
{
    TEMP_PASSWORD,
    SET_YOUR_PRICE,
    UNKNOWN
}
