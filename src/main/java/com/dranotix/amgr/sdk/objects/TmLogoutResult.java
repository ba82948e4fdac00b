/*
 * Renders a logout result as "[TmLogoutResult " followed by the base class text and "]".
 */
package com.dranotix.amgr.sdk.objects;

public class TmLogoutResult extends TmErrorBase {
    public String toString() {
        String msg = "";
        msg += "[";
        msg += this.getClass().getSimpleName();
        msg += " ";
        msg += super.toString();
        msg += "]";

        return msg;
    }
}
