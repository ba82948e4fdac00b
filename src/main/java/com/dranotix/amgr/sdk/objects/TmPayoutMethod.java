package com.dranotix.amgr.sdk.objects;

/**
 * TmPaymentMethodBase defaults to account_credit, not to unknown.
 */
public enum TmPayoutMethod {
	unknown,
	account_credit,
	check,
	ach,
	bank_account,
}
