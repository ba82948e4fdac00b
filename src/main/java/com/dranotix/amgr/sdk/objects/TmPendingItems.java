/*
 * One pending item for an event and its sections: who sent it, who receives it, a note, an expiry
 * time, a state, a display price and the display kind. The constructor sets defaults so that code
 * reading it can use sender, recipient and display kind without checking for null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Date;

public class TmPendingItems extends TmEventAndSections
{
	public Date add_datetime;
	public String title;
	public TmPerson recipient;
	public TmPerson sender;
	public String note;
	public Date expiration_datetime;
	public TmPendingActionState state;
	public int display_price;
	public TmDisplayItemType display_item_type;
	public String transfer_id;
	public TmPendingItemsType pendingItemsType;

	public TmPendingItems()
	{
		// Sender and recipient start as empty TmPerson objects, display_item_type starts as Data
		// and transfer_id starts empty; pendingItemsType stays null.
		recipient = new TmPerson();
		sender = new TmPerson();
		display_item_type = TmDisplayItemType.Data;
		transfer_id = TmObject.EMPTY_STRING;
	}
}
