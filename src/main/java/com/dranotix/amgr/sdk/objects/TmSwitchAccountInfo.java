/*
 * Carries a single member_id, which stays null until it is assigned.
 */
package com.dranotix.amgr.sdk.objects;

public class TmSwitchAccountInfo {
	public String member_id;
}
