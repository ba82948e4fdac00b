/*
 * Ways a computed price is rounded.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPriceRoundingStrategy
{
	truncate_decimals,
	round_up_dollar
}
