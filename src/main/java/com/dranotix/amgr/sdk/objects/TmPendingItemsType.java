/*
 * The three groups that pending items are sorted into.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPendingItemsType
{
	PostedForSale,
	IncomingOffers,
	OutgoingOffers
}
