// Stand-in for the Gimbal beacon SDK, which no registry serves: the key/value attributes set on a place or communication.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Attributes {
    private final Map<String, String> mValues;

    public Attributes(Map<String, String> values) {
        mValues = new LinkedHashMap<>(values);
    }

    public List<String> getAllKeys() {
        return new ArrayList<>(mValues.keySet());
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
