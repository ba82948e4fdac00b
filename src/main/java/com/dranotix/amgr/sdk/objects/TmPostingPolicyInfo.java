/*
 * Holds a list of ticket ids; the list starts as null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.List;

public class TmPostingPolicyInfo
{
	public List<String> ticketIds;
}
