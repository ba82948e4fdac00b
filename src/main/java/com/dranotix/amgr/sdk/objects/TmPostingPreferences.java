/*
 * A user's posting settings: whether splits are allowed, seat descriptions, pricing method,
 * payment preference, an end-of-sale id and flags for saved, default and linked-account states.
 * getPayoutMethod reads the payout method through the payment preference and its wrapped method
 * object.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingPreferences
{
	public boolean mAllowSplits;
	public List<TmSeatDescription> mSeatDescriptions;
	public TmPricingMethod mPricingMethod = null;
	public TmPaymentPreference mPaymentPreference = null;
	public String mWhenToEndSaleId = null;
   public boolean mLinkAccountRequired = false;
   public boolean mIsSaved = false;
	public boolean mIsDefault;

	public TmPostingPreferences()
	{
		// The defaults are splits allowed, default flag on, fixed pricing, an empty seat list, the
		// end-of-sale id "DAY1" and a payment preference whose payout method is account_credit.
		mAllowSplits = true;
		mIsDefault = true;
		mPricingMethod = TmPricingMethod.fixed;
		mSeatDescriptions = new ArrayList<TmSeatDescription>();
		mAllowSplits = true;
		mPaymentPreference =  new TmPaymentPreference();
		mWhenToEndSaleId = "DAY1";
	}

	/**
	 * Throws if mPaymentPreference has been set to null. The constructor sets it to a non-null
	 * value.
	 */
	public TmPayoutMethod getPayoutMethod()
	{
		return mPaymentPreference.getPayoutMethod();
	}

	public String toString()
	{
		// mPricingMethod.toString() requires a non-null pricing method. The defaults give
		// "IsDefault : true, Pricing :fixed, EndIn : DAY1, SplitsAllowed : true".
		return String.format("IsDefault : %s, Pricing :%s, EndIn : %s, SplitsAllowed : %s", Boolean.toString(mIsDefault), mPricingMethod.toString(), mWhenToEndSaleId, Boolean.toString(mAllowSplits));
	}
}
