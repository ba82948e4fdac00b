/*
 * Result that gives password length bounds, as minimum and maximum, and required and editable
 * flags.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPasswordPolicyResult extends TmResultBase
{
	public TmLinksEx _links;
	public boolean is_required;
	public boolean is_editable;
	public int minimum;
	public int maximum;
}
