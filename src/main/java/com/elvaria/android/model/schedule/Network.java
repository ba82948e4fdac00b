/*
 * Read-only pair of a network's name and code, with no setters.
 */
package com.elvaria.android.model.schedule;

public class Network {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
