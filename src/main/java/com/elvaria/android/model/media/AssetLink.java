/*
 * Holds one URL string that can be read but is never set by this class.
 */
package com.elvaria.android.model.media;

public class AssetLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
