/*
 * Event that carries a visibility flag for the action bar, typed ACTION_BAR by its public
 * constructor.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkActionBarEvent extends AmgrSdkEvent {

    public boolean isVisible;

    public AmgrSdkActionBarEvent()
    {
        super( EVENT_TYPE.ACTION_BAR);
    }

    private AmgrSdkActionBarEvent( EVENT_TYPE eventType )
    {
        super( eventType);
    }

    @Override
    public String toString()
    {
        // The text is only the flag, e.g. "Visible = true"; the inherited message is left out.
        String ret = "Visible = " + Boolean.toString( isVisible);
        return ret;
    }
}
