// Stand-in for the Gimbal beacon SDK, which no registry serves: a message set up in the beacon console.
package com.gimbal.android;

public class Communication {
    private final String mTitle;
    private final String mDescription;
    private final Attributes mAttributes;

    public Communication(String title, String description, Attributes attributes) {
        mTitle = title;
        mDescription = description;
        mAttributes = attributes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Attributes getAttributes() {
        return mAttributes;
    }

    @Override
    public String toString() {
        return "Communication[" + mTitle + "]";
    }
}
