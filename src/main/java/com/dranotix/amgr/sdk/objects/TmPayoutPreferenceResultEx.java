/*
 * Result wrapping one payout preference, which starts as an empty TmPayoutPreference.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPayoutPreferenceResultEx extends TmResultBase
{
	public TmPayoutPreference payout_preference;

	public TmPayoutPreferenceResultEx()
	{
		payout_preference = new TmPayoutPreference();
	}
}
