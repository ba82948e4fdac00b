package com.dranotix.amgr.sdk.objects;

/**
 * A ticket group being priced for sale. Payouts are in currency units; policy limits are divided
 * by 100 to match.
 */
public class TmTicketGroupForSale extends TmTicketGroup {

	public TmPostingGroupPolicy mPostingGroupPolicy;
	public double mStartingPayout;
	public double mMinimumPayout;
	
	private boolean mIsMaster;
	private boolean isValid=false;
	
	public double mBuyerPays1, mBuyerPays2; 
	

	public TmPricingMethod mPricingMethod;
	
	public void setIsMaster(boolean isMaster) {
		mIsMaster = isMaster;
	}
	
	public boolean isMaster() {
		return mIsMaster;
	}
	
	public void setIsValid(boolean isValid) {
		this.isValid=isValid;
	}
	
	
	/**
	 * Each setter re-checks validity using the pricing method it is given.
	 */
	public void setStartingPayout(TmPricingMethod pricingMethod, double amount) {
		mStartingPayout=amount;
		updateAmountValidity(pricingMethod);
	}
	
	public void setMinimumPayout(TmPricingMethod pricingMethod, double amount) {
		mMinimumPayout=amount;
		updateAmountValidity(pricingMethod);		
	}
	
	/**
	 * Recomputes isValid from scratch. The starting payout must be positive and within the policy
	 * limits; for declining pricing, the minimum payout must be within them too.
	 * mPostingGroupPolicy and both limits must be set.
	 */
	public void updateAmountValidity(TmPricingMethod pricingMethod) {
		// If the amount is between the minimum and the maximum for the group, then it can be considered 'valid'
		// isValid reset when controls change (enter pricing, entering min/max)
		isValid=true;
		if (mStartingPayout<=0) {
			isValid=false;
		}
		
		if (isValid==true) {
			// A policy value of 2500 becomes a limit of 25.0.
			double maxPrice = mPostingGroupPolicy.posting_policy.maximum_price.value/100.0;
			double minPrice = mPostingGroupPolicy.posting_policy.minimum_price.value/100.0;
			if (mStartingPayout>maxPrice || mStartingPayout<minPrice)
				isValid=false;
			
			if (pricingMethod==TmPricingMethod.declining)
				if (mMinimumPayout>maxPrice || mMinimumPayout<minPrice)
					isValid=false;
			
		}
	}
	
	/**
	 * Can only lower isValid, never raise it. It also requires, for declining pricing, that the
	 * starting payout is not below the minimum. A non-positive starting payout gives false.
	 */
	public boolean isValidAmount(TmPricingMethod pricingMethod) {
		boolean result=false;
		// If the amount is between the minimum and the maximum for the group, then it can be considered 'valid'
		
		if (mStartingPayout<=0) {
			isValid=false;
		} else {
			if (isValid==true) {
				double maxPrice = mPostingGroupPolicy.posting_policy.maximum_price.value/100.0;
				double minPrice = mPostingGroupPolicy.posting_policy.minimum_price.value/100.0;
				if (mStartingPayout>maxPrice || mStartingPayout<minPrice)
					isValid=false;
				
				if (pricingMethod==TmPricingMethod.declining) {
					if (mMinimumPayout>maxPrice || mMinimumPayout<minPrice)
						isValid=false;
					
					if (mStartingPayout<mMinimumPayout)
						isValid=false;
				}
			}
			// Also reflects earlier checks, since only updateAmountValidity and setIsValid set
			// isValid back to true.
			result=isValid;
		}
		
		return result;
	}

}
