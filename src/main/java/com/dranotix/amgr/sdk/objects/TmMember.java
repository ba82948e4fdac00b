/*
 * Holds one member's profile: text details, permission and state flags, a country and an optional
 * array of related accounts. Every text field starts as the shared empty string and the country
 * starts as an empty TmCountry, while the flags start false and the related-account array starts
 * null. toString first prints the TmMemberBase text and then these fields, and it is the only
 * method here.
 */
package com.dranotix.amgr.sdk.objects;

public class TmMember extends TmMemberBase
{
	public String member_type;
	public String middle_name;
	public String phone;
	public String company_name;
	public String postal_code;
	public String birth_date;
	public String gender;
	public String title;
	public String terms_of_use_version;
	
	public boolean can_edit;
	public boolean is_terms_of_use_acceptance_required;
	public boolean can_transfer;
	public boolean can_resale;
	public boolean can_render;
	public boolean can_upgrade_in_venue;
	public boolean can_return_ticket_in_venue;
	public boolean can_sit_with_friends_in_venue;
	public boolean has_inventory;
	public boolean is_using_temporary_password;
	public boolean can_edit_password;	

	public TmCountry    country;
	public TmMemberRelatedAccount[] member_related_accounts;

	public TmMember()
	{
		// Text fields are set to TmObject.EMPTY_STRING rather than left null, so toString prints
		// an empty value instead of "null" for any field that was never filled in;
		// member_related_accounts is not set and stays null.
		member_type = TmObject.EMPTY_STRING;
		middle_name = TmObject.EMPTY_STRING;
		phone = TmObject.EMPTY_STRING;
		company_name = TmObject.EMPTY_STRING;
		postal_code = TmObject.EMPTY_STRING;
		birth_date = TmObject.EMPTY_STRING;
		gender = TmObject.EMPTY_STRING;
		title = TmObject.EMPTY_STRING;
		terms_of_use_version = TmObject.EMPTY_STRING;
		country = new TmCountry();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("[").append(getClass().getSimpleName()).append(" ").append(super.toString()).append("member_type: ").append(member_type).
				append(", middle_name: ").append(middle_name).append(", phone: ").append(phone).append(", company_name: ").append(company_name).
				append(", postal_code: ").append(postal_code).append(", birth_date: ").append(birth_date).append(", gender: ").append(gender).
				append(", title: ").append(title).append(", terms_of_use_version: ").append(terms_of_use_version).
				append(", can_edit: ").append(can_edit).append(", is_terms_of_use_acceptance_required: ").append(is_terms_of_use_acceptance_required).
				append(", can_transfer: ").append(can_transfer).append(", can_resale: ").append(can_resale).append(", can_render: ").append(can_render).
				append(", can_upgrade_tickets_in_veune: ").append(can_upgrade_in_venue).append(", can_return_tickets_in_venue: ").append(can_return_ticket_in_venue).
				append(", can_sit_with_friends_in_venue: ").append(can_sit_with_friends_in_venue).append(", has_inventory: ").append(has_inventory).
				append(", is_using_temporary_password: ").append(is_using_temporary_password).append(", country: ").append(country).
					append(", ");
		// The array is null after construction, so this branch is needed to print
		// "member_related_accounts: { }" instead of looping over nothing. Otherwise each entry is
		// numbered and a comma goes between entries; two accounts give "member_related_account 0:
		// [...], member_related_account 1: [...]".
		if(member_related_accounts != null)
		{
			int i = 0;
			for(TmMemberRelatedAccount account : member_related_accounts)
			{
				result.append("member_related_account ").append(i).append(": ").append(account);
				if(i < member_related_accounts.length - 1) result.append(", ");
				i++;
			}
		}
		else result.append("member_related_accounts: { }");
		result.append("]");
		return result.toString();
	}
}
