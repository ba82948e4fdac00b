/*
 * Posting rules for a group of tickets: the ticket ids, the TmPostingPolicy that applies to them,
 * their seat descriptions and an expiration cutoff. toString prints the ids on one line, then the
 * policy, then one seat description per line.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingGroupPolicy
{
	public List<String> ticket_ids;
	public TmPostingPolicy posting_policy;
	public List<TmSeatDescription> seat_descriptions;

	public int expiration_cutoff;

	public TmPostingGroupPolicy()
	{
		ticket_ids = new ArrayList<String>();
		posting_policy = new TmPostingPolicy();
		seat_descriptions = new ArrayList<TmSeatDescription>();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("[").append(getClass().getSimpleName()).append(" ");
		result.append("ticket_ids - ");
		int i = 0;
		// Two ids give "ticket_id 0: x, ticket_id 1: y". An empty list leaves nothing after
		// "ticket_ids - ". A null list would throw, and the constructor's empty list avoids that.
		for (String ticket_id : ticket_ids)
		{
			result.append("ticket_id ").append(i).append(": ").append(ticket_id);
			if (i < ticket_ids.size() - 1) result.append(", ");
			i++;
		}
		result.append("\ntm_posting_policy - ").append(posting_policy);
		result.append("\nseat_descriptions - \n");
		i = 0;
		// Each seat description gets its own line. A comma ends every line except the last, which
		// ends with a bare newline, so the closing bracket lands on a new line.
		for (TmSeatDescription seat_description : seat_descriptions)
		{
			result.append("sd").append(i).append(": ").append(seat_description);
			if (i < seat_descriptions.size() - 1) result.append(",\n");
			else result.append("\n");
			i++;
		}
		result.append("]");

		return result.toString();
	}
}
