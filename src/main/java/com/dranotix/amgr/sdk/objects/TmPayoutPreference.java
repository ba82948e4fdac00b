/*
 * Payout target for a member: a method, the payee's first and last names, bank details and an
 * address. The constructor fills the names with empty strings and the nested objects with empty
 * instances.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPayoutPreference
{
	public TmPayoutMethod payout_method;
	public String first_name;
	public String last_name;
	public TmBankAccount bank_account_information;
	public TmAddress address;

	public TmPayoutPreference()
	{
		super();

		// payout_method is not set here, so it stays null until assigned. toString does not read
		// payout_method, so a null value is never dereferenced there.
		first_name = TmObject.EMPTY_STRING;
		last_name = TmObject.EMPTY_STRING;
		bank_account_information = new TmBankAccount();
		address = new TmAddress();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("[").append(getClass().getSimpleName()).append(" ")
				.append("first_name: ").append(first_name)
				.append(", last_name: ").append(last_name)
				.append(", bank_account_information: ").append(bank_account_information)
				.append(", address: ").append(address).append("]");

		return result.toString();
	}
}
