/*
 * Two constants choosing the recently sold or recently listed view.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmSellersGuideTab {
	
	RECENTLY_SOLD,
	RECENTLY_LISTED
}
