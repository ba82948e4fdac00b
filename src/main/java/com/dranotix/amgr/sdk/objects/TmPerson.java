/*
 * A person's name and email, with a display name that falls back from full name to email.
 */
package com.dranotix.amgr.sdk.objects;

import android.text.TextUtils;

public class TmPerson
{
	public String first_name;
	public String last_name;
	public String email;
	
	public TmPerson()
	{
		first_name = TmObject.EMPTY_STRING;
		last_name = TmObject.EMPTY_STRING;
		email = TmObject.EMPTY_STRING;
	}

	public String toString()
	{
		return getDisplayName();
	}

	public String getDisplayName()
	{
		// TextUtils.isEmpty treats both null and "" as empty. First "A" and last "B" give "A B".
		// Only a last name "B" gives "B" with no leading space. Both names empty give the email,
		// or "" if that is also empty.
		String result = "";

		if (!TextUtils.isEmpty(first_name)) result = first_name;
		if (!TextUtils.isEmpty(last_name))
		{
			if (!TextUtils.isEmpty(result)) result += " ";
			result += last_name;
		}
		if (TextUtils.isEmpty(result))
		{
			if(TextUtils.isEmpty(email)) result = "";
			else result = email;
		}

		return result;
	}
}
