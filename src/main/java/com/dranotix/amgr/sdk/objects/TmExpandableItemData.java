/*
 * Holds one expandable item: an id plus one or two text lines.
 */
package com.dranotix.amgr.sdk.objects;

public class TmExpandableItemData {
    public String mId;
    public String mLine1;
    public String mLine2;

    public TmExpandableItemData(String id, String line1, String line2) {
        mId = id;
        mLine1 = line1;
        mLine2 = line2;
    }

    public TmExpandableItemData(String id, String line1) {

        mId = id;
        mLine1 = line1;
        // The single-line constructor sets the second line to "", not null, so readers need no
        // null check.
        mLine2 = "";
    }

    public String toString() {
        // Omits mLine2 and gives "'id' : 'line1'".
        return String.format("'%s' : '%s'", mId, mLine1);
    }
}
