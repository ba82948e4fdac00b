/*
 * Holds an error's title, user-facing message and developer message.
 */
package com.dranotix.amgr.sdk.objects;

public class TmErrorMessageDetails {
    public String mTitle;
    public String mMessage;
    public String mDevMessage;
}
