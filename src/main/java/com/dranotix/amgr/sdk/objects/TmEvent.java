/*
 * Models an event with its date, venue, images, ticket-capability flags and related-event ids,
 * adding to TmEventBase. Equality and hashing use only event_id, which comes from the base class.
 * Sets and maps of events therefore treat two objects with the same id as one event, even if every
 * other field differs. Nested objects are created up front, so event_date, venue, both images and
 * related_event_ids start non-null.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.objects.base.TmEventBase;

import java.util.ArrayList;
import java.util.List;

public class TmEvent extends TmEventBase{

    public TmEventTicketsType eventTicketsType;

    public boolean isSelectedOnNextEventScreen;

    public boolean hasTransferableTickets       = false;
    public boolean hasSaleableTickets           = false;

    public boolean hasMobileEnabledTickets      = false;
    public boolean hasRenderableTickets         = false;

    public String line3Text;

    public String name;

    public boolean is_large;
    public TmEventDateTime event_date           = new TmEventDateTime();
    public TmVenue venue                        = new TmVenue();

    public TmImageInformation event_image       = new TmImageInformation();
    public TmImageInformation event_image_high_resolution = new TmImageInformation();

    public TmDisplayItemType display_item_type  = TmDisplayItemType.Data;
    public int parent_event_id;
    public boolean is_scheduled                 = true;
    public TmEventType event_type_name          = TmEventType.single_event;
    public TmLinksEx _links;
    public List<String> related_event_ids       = new ArrayList<>();
    public int sort_order;
    public String description;

    public boolean has_too_many_tickets_to_render_all;

    @Override
    public int hashCode() {
        // An event with a null event_id hashes to the fixed value 17.
        int hash = 17;
        if(event_id != null) {
            // This adds the constant 527 (17*31) to the id's hash. An id whose hash is 10 gives
            // 537. Equal ids always give equal hashes, matching equals.
            hash = event_id.hashCode() + 17 * 31;
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check also accepts subclasses of TmEvent, which are then compared by id
        // alone.
        if(o != null) {
            if (o instanceof TmEvent) {
                TmEvent other = (TmEvent)o;
                // Both ids must be non-null. If either is null, the method falls through to false,
                // even when o is this same object.
                if((other.event_id != null) && (this.event_id != null)) {
                    return other.event_id.equals(this.event_id);
                }
            }
        }
        return false;
    }
}
