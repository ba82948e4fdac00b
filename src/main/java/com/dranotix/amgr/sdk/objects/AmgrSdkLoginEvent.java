/*
 * Login event typed LOGIN whose public fields, the success flag and member details, stay unset
 * until the caller fills them.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkLoginEvent extends AmgrSdkEvent
{
    public boolean isSuccess;

    public String clientId;
    public String accountNumber;
    public String email;
    public String firstName;

    public AmgrSdkLoginEvent()
    {
        super( EVENT_TYPE.LOGIN);
    }

    private AmgrSdkLoginEvent( EVENT_TYPE eventType )
    {
        super( eventType);
    }
}
