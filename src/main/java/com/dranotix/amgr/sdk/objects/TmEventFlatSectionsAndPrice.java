/*
 * Pairs an event with flattened section/row/seat entries that carry prices. The list starts empty
 * and mEvent starts null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmEventFlatSectionsAndPrice {
    public TmEvent mEvent;
    public List<TmFlattenedSectionRowSeatAndPrice> mSectionsAndPrice;

    public TmEventFlatSectionsAndPrice() {
        mSectionsAndPrice = new ArrayList<>();
    }
}
