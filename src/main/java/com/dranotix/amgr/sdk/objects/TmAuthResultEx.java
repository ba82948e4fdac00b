/*
 * Authentication result adding session and member ids, both starting as empty strings rather than
 * null.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAuthResultEx extends TmResultBase {
    public String session_id;
    public String member_id;

    public TmAuthResultEx() {
        session_id = "";
        member_id = "";
    }
}
