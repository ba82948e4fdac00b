/*
 * Holds the session id and member id of a signed-in user.
 */
package com.dranotix.amgr.sdk.objects;

import android.text.TextUtils;

public class TmUser {

    /**
     * True only when both ids are non-null and non-empty; for example, a session id with an empty
     * member id gives false.
     */
    public boolean isValid() {
        boolean ret = true;

        if(TextUtils.isEmpty(mSessionId) || TextUtils.isEmpty(mMemberId)) {
            ret = false;
        }

        return ret;
    }

    public String mSessionId;
    public String mMemberId;
}
