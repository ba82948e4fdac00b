/*
 * Carries a member id with the current and new passwords for validation. The constants hold the
 * two key names.
 */
package com.dranotix.amgr.sdk.objects;

import com.google.gson.annotations.SerializedName;

public class TmValidatePasswordInfo {
    public String member_id;
    public String current;
    /**
     * The field cannot be named new because new is a Java keyword, so Gson maps it to the JSON
     * name new.
     */
    @SerializedName("new") public String new_password;

    public static final String VP_INFO_KEY_CURRENT_PASSWORD = "current";
    public static final String VP_INFO_KEY_NEW_PASSWORD = "new";
}
