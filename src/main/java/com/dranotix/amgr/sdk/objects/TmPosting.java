/*
 * One sale posting for an event: an id, payout method and price, expiry offset, seat descriptions,
 * a splits flag, a pricing model, a declining-price floor and a status. The event and sections
 * fields come from TmEventAndSections and are set by this constructor. toString walks the
 * seat-description list and the section list, so both must be non-null when it runs.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TmPosting extends TmEventAndSections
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
	public TmStatus status;

	public TmPosting()
	{
		// Every object field that toString dereferences or iterates starts non-null here,
		// including the inherited event and sections. Without this, a fresh posting would throw
		// from the seat-description or section loop.
		payout_price = new TmAmount();
		seat_descriptions = new ArrayList<TmSeatDescription>();
		event = new TmEvent();
		sections = new ArrayList<TmSection>();
		minimum_declining_price = new TmAmount();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();

		// A null add_datetime prints as a single space. The Object cast sends both branches of the
		// conditional through append(Object).
		result.append("[").append(getClass().getSimpleName()).append(" ")
				.append("posting_id: ").append(posting_id).append(", add_datetime: ").append((add_datetime != null ? (Object) add_datetime : " ")).append(", payout_method: ").append(payout_method).append(", payout_price: ").append(payout_price)
				.append(", expiration_offset: ").append(expiration_offset);
		int i = 0;
		// Each seat description is numbered from 0, and a comma goes between entries but not after
		// the last one.
		for (TmSeatDescription description : seat_descriptions)
		{
			result.append("seat description ").append(i).append(": ").append(description);
			if(i < seat_descriptions.size()-1) result.append(", ");
			i++;
		}
		// The counter is reset here so that sections are numbered from 0, separately from the seat
		// descriptions.
		result.append(", is_allow_splits: ").append(is_allow_splits).append(", single_event: ").append((event != null ? (Object) event : " "));
		i = 0;
		for (TmSection section : sections)
		{
			result.append("section ").append(i).append(": ").append(section);
			if(i < sections.size()-1) result.append(", ");
			i++;
		}
		result.append(", pricing_model: ").append(pricing_model).append(", minimum_declining_price: ").append(minimum_declining_price)
				.append(", status: ").append(status).append("]");

		return result.toString();
	}
}
