/*
 * Result form of the posting policy, holding allowed payout methods and group policies as
 * collections.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Collection;

public class TmPostingPolicyResultEx extends TmResultBase
{
	public Collection<TmPayoutMethod> allowed_payout_methods;
	public Collection<TmPostingGroupPolicy> posting_group_policies;

	public TmPostingPolicyResultEx()
	{
		super();

		// Both collections start as empty lists so a result with no data can still be iterated.
		allowed_payout_methods = new ArrayList<TmPayoutMethod>();
		posting_group_policies = new ArrayList<TmPostingGroupPolicy>();
	}
}
