/*
 * Extends a row with its tickets, in a list that starts empty.
 */
package com.dranotix.amgr.sdk.objects.base;

import java.util.ArrayList;
import java.util.List;

public class TmRowBaseEx extends TmRowBase {
    public List<TmTicketBase> tickets = new ArrayList<TmTicketBase>();
}
