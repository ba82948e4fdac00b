/*
 * Result for upcoming events: a links object and an events collection, both non-null from
 * construction.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Collection;

public class TmUpcomingEventsResult extends TmResultBase {

    public TmLinks links = new TmLinks();
    public Collection<TmEvent> events = new ArrayList<TmEvent>();
}
