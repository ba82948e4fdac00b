/*
 * Result of an authentication call: session and member ids, empty until set.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAuthResult extends TmErrorBase {
    public String session_id;
    public String member_id;

    public TmAuthResult() {
        session_id = "";
        member_id = "";
    }
}
