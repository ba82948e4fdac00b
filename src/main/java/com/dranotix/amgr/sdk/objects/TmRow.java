/*
 * Adds the list of tickets to the row fields from TmRowBase.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.objects.base.TmRowBase;

import java.util.List;

public class TmRow extends TmRowBase {
	public List<TmTicket> tickets;	
}
