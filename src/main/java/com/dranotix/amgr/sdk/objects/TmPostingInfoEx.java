/*
 * Same shape as TmPostingInfo but holds base-type postings; the list starts empty.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingInfoEx
{
	public String member_id;
	public TmPayoutMethod payout_method;
	public List<TmPostingBase> posting_groups;

	public TmPostingInfoEx()
	{
		super();

		posting_groups = new ArrayList<TmPostingBase>();
	}
}
