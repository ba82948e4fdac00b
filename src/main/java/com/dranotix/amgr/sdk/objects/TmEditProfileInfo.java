/*
 * Profile edit input pairing a member id with a TmMember, both starting null.
 */
package com.dranotix.amgr.sdk.objects;

public class TmEditProfileInfo {
    public String member_id;
    public TmMember member;
}
