/*
 * Read-only list of Setting entries; null until the field is filled.
 */
package com.elvaria.android.model.settings;

import java.util.List;

public class Settings {
    private List<Setting> settings;

    public List<Setting> getSettings() {
        return settings;
    }
}
