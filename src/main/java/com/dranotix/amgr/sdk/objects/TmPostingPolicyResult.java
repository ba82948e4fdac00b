/*
 * Result listing the payout methods allowed for posting and the policy for each posting group.
 * toString appends the TmErrorBase text at the end.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingPolicyResult extends TmErrorBase
{
	public List<TmPayoutMethod> allowed_payout_methods;
	public List<TmPostingGroupPolicy> posting_group_policies;

	public TmPostingPolicyResult()
	{
		allowed_payout_methods = new ArrayList<TmPayoutMethod>();
		posting_group_policies = new ArrayList<TmPostingGroupPolicy>();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("[").append(getClass().getSimpleName()).append(" ").append("allowed_payout_methods { ");
		int i = 0;
		// The closing " }, " is written only after the last entry. Two methods give "pm0:
		// account_credit, pm1: check }, ".
		for (TmPayoutMethod method : allowed_payout_methods)
		{
			result.append("pm").append(i).append(": ").append(method);
			if (i < allowed_payout_methods.size() - 1) result.append(", ");
			else result.append(" }, ");
			i++;
		}
		result.append("\nposting_group_policies { ");
		i = 0;
		for (TmPostingGroupPolicy posting_group_policy : posting_group_policies)
		{
			result.append("pgp").append(i).append(": ").append(posting_group_policy);
			if (i < posting_group_policies.size() - 1) result.append(", ");
			else result.append(" }, ");
			i++;
		}
		// The inherited TmErrorBase text comes last, just before the closing bracket.
		result.append(super.toString()).append("]");

		return result.toString();
	}
}
