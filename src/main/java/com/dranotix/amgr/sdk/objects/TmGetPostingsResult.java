/*
 * Postings list result; the list starts empty, not null, so callers can iterate.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmGetPostingsResult extends TmErrorBase
{
	public List<TmPosting> postings;

	public TmGetPostingsResult()
	{
		postings = new ArrayList<TmPosting>();
	}
}
