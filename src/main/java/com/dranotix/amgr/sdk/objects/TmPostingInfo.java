/*
 * Posting details sent for a member: a payout method and a list of full TmPosting groups. toString
 * walks each posting down through its sections, rows and tickets. Because of this, each posting's
 * payout_price, event, sections, rows and tickets must be non-null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingInfo
{
	public String member_id;
	public TmPayoutMethod payout_method;
	public List<TmPosting> posting_groups;

	public TmPostingInfo()
	{
		posting_groups = new ArrayList<TmPosting>();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();
		int i;
		result.append("[").append(getClass().getSimpleName()).append(" ").append("member_id: ").append(member_id).append(", payout_method: ").append(payout_method);
		i = 0;
		for (TmPosting posting : posting_groups)
		{
			// Only selected posting fields are printed, and seat descriptions are replaced by a
			// fixed placeholder. posting.event is read directly, so a posting whose event was set
			// to null would throw here.
			result.append("\n\nposting ").append(i).append(" -\n ").append("payout_price: ").append(posting.payout_price.value).append(", ").append(posting.payout_price.currency).
					append(", expiration_offset: ").append(posting.expiration_offset).append(", is_allow_splits: ").append(posting.is_allow_splits).append(", pricing_model: ").append(posting.pricing_model).
					append(", event_id: ").append(posting.event.event_id).
					append(", seat_descriptions: [omitted for brevity]").
					append(", sections { ");
			// The three nested loops index sections with j, rows with k and tickets with l, each
			// counted from 0 within its parent. One section with two rows of one ticket each
			// prints section 0, then row_name 0 and ticket_id 0, then row_name 1 and ticket_id 0.
			for (int j = 0; j < posting.sections.size(); j++)
			{
				result.append(", section ").append(j).append(" - ").append(" section_name: ").append(posting.sections.get(j).section_name);
				for (int k = 0; k < posting.sections.get(j).rows.size(); k++)
				{
					result.append(", row_name ").append(k).append(": ").append(posting.sections.get(j).rows.get(k).row_name);
					for (int l = 0; l < posting.sections.get(j).rows.get(k).tickets.size(); l++)
					{
						result.append(", ticket_id ").append(l).append(": ").append(posting.sections.get(j).rows.get(k).tickets.get(l).ticket_id);
					}
				}
			}
			i++;
		}
		result.append("]");
		return result.toString();
	}
}
