/*
 * Account creation input holding a member id and a TmMember, which is created up front so it
 * starts non-null.
 */
package com.dranotix.amgr.sdk.objects;

public class TmCreateAccountInfo {
    public String member_id;
    public TmMember member;

    public TmCreateAccountInfo()
    {
        member = new TmMember();
    }
}
