/*
 * Logout event with a success flag and member details as public fields, left null or false until
 * the caller assigns them.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkLogoutEvent extends AmgrSdkEvent
{
    public boolean isSuccess;

    public String clientId;
    public String accountNumber;
    public String email;
    public String firstName;

    public AmgrSdkLogoutEvent()
    {
        super( EVENT_TYPE.LOGIN);
    }

    private AmgrSdkLogoutEvent( EVENT_TYPE eventType )
    {
        super( eventType);
    }
}
