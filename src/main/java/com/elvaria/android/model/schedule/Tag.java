/*
 * Read-only pair of a tag's display text and its type string.
 */
package com.elvaria.android.model.schedule;

public class Tag {
    private String displayTag;
    private String type;

    public String getDisplayTag() {
        return displayTag;
    }

    public String getType() {
        return type;
    }
}
