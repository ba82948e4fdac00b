/*
 * Result holding a list of pending items, which starts empty.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPendingItemsResult extends TmResultBase
{
	public List<TmPendingItems> data;

	public TmPendingItemsResult()
	{
		data = new ArrayList<TmPendingItems>();
	}
}
