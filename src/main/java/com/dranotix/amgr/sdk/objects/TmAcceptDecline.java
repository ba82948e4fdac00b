/*
 * Accept or decline answer; state starts null, not unknown, while recipient starts as a new
 * TmMemberBase.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAcceptDecline {
    public TmAcceptDeclineState state;
    public String note;
    public TmMemberBase recipient = new TmMemberBase();

    public enum TmAcceptDeclineState {
        unknown,
        accepted,
        declined
    }
}
