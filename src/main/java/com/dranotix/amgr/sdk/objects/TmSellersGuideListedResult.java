/*
 * Listed price guide result: the guide starts non-null and empty, and groupPosition defaults to 0.
 */
package com.dranotix.amgr.sdk.objects;

public class TmSellersGuideListedResult extends TmErrorBase {
	public TmPostingPriceGuide posting_price_guide;
	public int groupPosition;

	public TmSellersGuideListedResult() {
		posting_price_guide = new TmPostingPriceGuide();
	}
}
