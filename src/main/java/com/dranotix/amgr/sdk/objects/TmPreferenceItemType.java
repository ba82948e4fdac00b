/*
 * Kinds of preference item, with NA as the non-applicable entry.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPreferenceItemType
{
	NA,
	PricingMethod,
	SaleEnds,
	PaymentMethod,
	SplitsAllowed,
	SeatDetails
}
