/*
 * Holds a member list; hasMembers is false when the list is null or empty.
 */
package com.elvaria.android.model.group;

import java.util.List;

public class Group {
    private List<Object> members;

    public boolean hasMembers() {
        return members != null && !members.isEmpty();
    }
}
