/*
 * Groups pending items as a list of transfer-id pairs plus one header item; the list starts empty
 * and the header starts null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPendingItemsEx
{
	public List<TmTransferIdAndPendingItems> data;
	public TmPendingItems headerItem;

	public TmPendingItemsEx()
	{
		data = new ArrayList<TmTransferIdAndPendingItems>();
	} 
}
