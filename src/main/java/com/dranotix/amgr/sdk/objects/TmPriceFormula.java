/*
 * Price formula with a multiplier and an addend kept as strings; rounding defaults to
 * truncate_decimals.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPriceFormula
{
	public String multiplier;
	public String addend;
	public TmPriceRoundingStrategy rounding_strategy;

	public TmPriceFormula()
	{
		rounding_strategy = TmPriceRoundingStrategy.truncate_decimals;
	}
}
