/*
 * Holds a username; the constant gives the key name for that field.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTempPasswordInfo {
	public static final String TEMP_PASSWORD_INFO_KEY_USERNAME = "username";

	public String username;
}
