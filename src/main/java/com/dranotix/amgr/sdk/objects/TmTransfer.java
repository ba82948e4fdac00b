/*
 * Describes a ticket transfer: the event, sender and recipient, a note, a pending-action state,
 * and the sections being sent, where sections hold rows and rows hold tickets. Price display
 * defaults to true, and sections start as an empty list.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.objects.base.TmEventBase;
import com.dranotix.amgr.sdk.objects.base.TmSectionBaseEx;

import java.util.ArrayList;
import java.util.List;

public class TmTransfer {
    public TmEventBase event;
    public boolean is_display_price = true;
    public TmPerson sender;
    public TmPerson recipient;
    public String note;
    public TmPendingActionState state;
    public List<TmSectionBaseEx> sections = new ArrayList<TmSectionBaseEx>();
}
