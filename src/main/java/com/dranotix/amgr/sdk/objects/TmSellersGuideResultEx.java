/*
 * Result that adds a list of price guide line items, which starts empty.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmSellersGuideResultEx extends TmResultBase {
	public List<TmPostingPriceGuideLineItem> posting_price_guide_line_items = new ArrayList<TmPostingPriceGuideLineItem>();
}
