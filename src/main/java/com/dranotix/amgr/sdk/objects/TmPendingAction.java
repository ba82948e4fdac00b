/*
 * One pending transfer or posting: the recipient's details, its type, the posted price, an expiry
 * time and its state.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Date;

public class TmPendingAction
{
	public String action_id;
	public String recipient_first_name;
	public String recipient_last_name;
	public String recipient_email;
	public TmPendingActionType type;
	public TmAmount posted_price;
	public Date expiration_datetime;
	public TmPendingActionState state;
}
