/*
 * Groups expandable list items under a heading. A new group starts collapsed with an empty item
 * list. Items are read by position.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmExpandableGroupData {
    public String mHeading;
    public boolean isExpanded;

    public List<TmExpandableItemData> mItems;

    public TmExpandableGroupData(String heading) {
        mItems = new ArrayList<>();
        isExpanded = false;
        mHeading = heading;
    }

    public TmExpandableItemData get(int i) {
        // Delegates to ArrayList.get, so an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mItems.get(i);
    }

}
