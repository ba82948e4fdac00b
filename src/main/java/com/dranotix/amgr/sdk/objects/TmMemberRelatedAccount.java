/*
 * Describes one account linked to a member, with flags marking the default account and the current
 * account, and renders all four fields as one bracketed line.
 */
package com.dranotix.amgr.sdk.objects;

public class TmMemberRelatedAccount
{
	public String member_id;
	public String name;
	public boolean is_default;
	public boolean is_current;
	
	public TmMemberRelatedAccount()
	{
		// Both ids start as the empty string; the two flags start false.
		member_id = TmObject.EMPTY_STRING;
		name = TmObject.EMPTY_STRING;
	}
	
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		
		result.append("[").append(getClass().getSimpleName()).append(" ").
			append("member_id: ").append(member_id).append(", name: ").append(name).append(", is_default: ").append(is_default).
			append(", is_current: ").append(is_current).append("]");
		
		return result.toString();
	}
}
