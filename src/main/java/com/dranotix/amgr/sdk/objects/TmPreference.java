/*
 * The five preference kinds. PREFERENCE_COUNT is a hand-written 5 that must match the number of
 * constants.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPreference
{
	PRICING_METHOD,
	END_SALE_TIME,
	PAYOUT_METHOD,
	SPLITS_ALLOWED,
	SEAT_DETAILS;
	
	public static final int PREFERENCE_COUNT = 5;
	
}
