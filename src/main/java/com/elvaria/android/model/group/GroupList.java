/*
 * Wraps a list of Group objects and answers whether the list is non-empty and whether any non-null
 * group in it reports hasMembers.
 */
package com.elvaria.android.model.group;

import java.util.ArrayList;
import java.util.List;

public class GroupList {
    private List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public boolean hasGroups() {
        // A null list counts the same as an empty one.
        return groups != null && groups.size() > 0;
    }

    /**
     * @return true if any group has members
     */
    public boolean hasPerson() {
        if (hasGroups()) {
            for (Group group : getGroups()) {
                if (group != null && group.hasMembers()) {
                    return true;
                }
            }
        }

        return false;
    }
}
