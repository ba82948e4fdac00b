/*
 * Identifies the member a payout preference belongs to.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPayoutPreferenceInfo
{
	public String member_id;
}
