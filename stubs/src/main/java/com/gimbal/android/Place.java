// Stand-in for the Gimbal beacon SDK, which no registry serves: a monitored place and its attributes.
package com.gimbal.android;

public class Place {
    private final String mName;
    private final Attributes mAttributes;

    public Place(String name, Attributes attributes) {
        mName = name;
        mAttributes = attributes;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }

    @Override
    public String toString() {
        return mName;
    }
}
