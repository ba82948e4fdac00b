/*
 * Wraps one TmPaymentMethodBase and passes the payout-method and validity questions on to it. With
 * the default wrapped object, the method is account_credit and isValid returns false.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPaymentPreference
{
	public TmPaymentMethodBase mPaymentInfo;
	
	public TmPaymentPreference()
	{
		mPaymentInfo = new TmPaymentMethodBase();
	}

	public TmPayoutMethod getPayoutMethod()
	{
		return mPaymentInfo.mPayoutMethod;
	}

	public boolean isValid()
	{
		return mPaymentInfo.isValid();
	}

	public String toString()
	{
		// With the default wrapped object this gives "IsValid = false, Method = account_credit, "
		// followed by that object's own toString text.
		return String.format("IsValid = %s, Method = %s, %s", Boolean.toString(isValid()),getPayoutMethod().toString(), mPaymentInfo.toString());
	}
}
