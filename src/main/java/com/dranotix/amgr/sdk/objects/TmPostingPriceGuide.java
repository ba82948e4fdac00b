/*
 * Price guide whose line item list starts empty rather than null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingPriceGuide {
	public List<TmPostingPriceGuideLineItem> posting_price_guide_line_items = new ArrayList<TmPostingPriceGuideLineItem>();
}
