/*
 * Holds the callback through which a sell adapter reports overall validity.
 */
package com.dranotix.amgr.sdk.adapter;

public class TmSellMainAdapter
{
	public interface ITmSellAdapterEvents
	{
		public void onSellAdapterEvent(boolean isValid);
	}
	
	TmSellSeatAndPriceAdapter mSeatAndPriceAdapter;
}
