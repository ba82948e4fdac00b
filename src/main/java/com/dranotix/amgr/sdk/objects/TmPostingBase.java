/*
 * Lighter form of a posting that uses the base event and section types instead of the full ones.
 * It has the same price, policy and status fields as TmPosting.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.objects.base.TmEventBase;
import com.dranotix.amgr.sdk.objects.base.TmSectionBaseEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TmPostingBase
{
	public int posting_id;
	public Date add_datetime;
	public TmPayoutMethod payout_method;
	public TmAmount payout_price;
	public int expiration_offset;
	public List<TmSeatDescription> seat_descriptions;
	public boolean is_allow_splits;
	public TmPricingMethod pricing_model;
	public TmAmount minimum_declining_price;	
	public TmEventBase event;
	public List<TmSectionBaseEx> sections;
	public TmStatus status;

	public TmPostingBase()
	{
		super();
		
		// Prices, the seat list, the event and the section list all start non-null. Status, payout
		// method, pricing model and add_datetime start null.
		payout_price = new TmAmount();
		seat_descriptions = new ArrayList<TmSeatDescription>();
		event = new TmEventBase();
		sections = new ArrayList<TmSectionBaseEx>();
		minimum_declining_price = new TmAmount();
	}
}
