/*
 * One price guide entry; section and row default empty, datetime null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Date;

public class TmPostingPriceGuideLineItem {
	public String section = "";
	public String row = "";
	public int quantity;
	public double price;
	public Date datetime;
}
