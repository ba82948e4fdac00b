/*
 * Member lookup result; member stays null unless something assigns it.
 */
package com.dranotix.amgr.sdk.objects;

public class TmGetMemberResult extends TmErrorBase {
    public TmMember member;
}
