/*
 * Sold price guide result, shaped like the listed one; the guide starts non-null and empty.
 */
package com.dranotix.amgr.sdk.objects;

public class TmSellersGuideSoldResult extends TmErrorBase {
	public TmPostingPriceGuide posting_price_guide;
	public int groupPosition;

	public TmSellersGuideSoldResult() {
		posting_price_guide = new TmPostingPriceGuide();
	}
}
