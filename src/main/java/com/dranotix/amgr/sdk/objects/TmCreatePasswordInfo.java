/*
 * Password change input of member id, current and new password, all starting null.
 */
package com.dranotix.amgr.sdk.objects;

public class TmCreatePasswordInfo {
    public String member_id;
    public String current;
    public String new_password;
}
