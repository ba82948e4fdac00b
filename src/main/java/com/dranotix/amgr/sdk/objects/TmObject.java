package com.dranotix.amgr.sdk.objects;

/**
 * Holder for constants shared by the data object classes in this package.
 */
public class TmObject
{
	public static final String EMPTY_STRING = "";	// This value is assigned to member variables that are declared as type String in the data objects.
}
