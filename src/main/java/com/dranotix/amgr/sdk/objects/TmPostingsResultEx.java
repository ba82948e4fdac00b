/*
 * Result holding a collection of postings, which starts as an empty list.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Collection;

public class TmPostingsResultEx extends TmResultBase
{
	public Collection<TmPosting> postings;

	public TmPostingsResultEx()
	{
		super();

		postings = new ArrayList<TmPosting>();
	}
}
