/*
 * Holds a username and password as plain strings.
 */
package com.dranotix.amgr.sdk.objects;

public class TmLoginInfo {
    public String username;
    public String password;
}
