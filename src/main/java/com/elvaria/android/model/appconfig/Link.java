/*
 * Read-only pair of rel and name strings; nothing in this class sets them.
 */
package com.elvaria.android.model.appconfig;

public class Link {
    private String rel;
    private String name;

    public String getRel() {
        return rel;
    }

    public String getName() {
        return name;
    }
}
