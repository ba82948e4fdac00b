/*
 * Basic member fields, each starting as TmObject.EMPTY_STRING rather than null.
 */
package com.dranotix.amgr.sdk.objects;

public class TmMemberBase
{
	public String member_id;
	public String first_name;
	public String last_name;
	public String email;

	public TmMemberBase()
	{
		member_id = TmObject.EMPTY_STRING;
		first_name = TmObject.EMPTY_STRING;
		last_name = TmObject.EMPTY_STRING;
		email = TmObject.EMPTY_STRING;
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();
		// The output ends with a trailing comma and space after email.
		result.append("member_id: ").append(member_id).append(", first_name: ").append(first_name).
				append(", last_name: ").append(last_name).append(", email: ").append(email).append(", ");
		return result.toString();
	}
}
