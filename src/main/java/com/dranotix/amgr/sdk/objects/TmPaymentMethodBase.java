/*
 * Base payment holder; its method defaults to account_credit and isValid always returns false.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPaymentMethodBase
{
	public TmPayoutMethod mPayoutMethod = TmPayoutMethod.account_credit;

	public boolean isValid()
	{
		return false;
	}
}
