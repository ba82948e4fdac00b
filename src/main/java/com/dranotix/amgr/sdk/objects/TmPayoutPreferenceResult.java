/*
 * Payout preference result holding a non-null default preference object from construction.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPayoutPreferenceResult extends TmErrorBase
{
	public TmPayoutPreference payout_preference;

	public TmPayoutPreferenceResult()
	{
		payout_preference = new TmPayoutPreference();
	}
}
