/*
 * Holds a result page's links and its event-and-section items. Both are initialised, so neither is
 * null unless reassigned.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Collection;

public class TmEventsResult  extends TmResultBase {

    public TmLinks links                                    = new TmLinks();
    public Collection<TmEventAndSections> inventory_items   = new ArrayList<>();
}
