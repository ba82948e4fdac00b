/*
 * One stream of a media item: its mixing format and URL, both read-only here.
 */
package com.elvaria.android.model.media;

public class MediaStream {
    private String mixingFormat;
    private String url;

    public String getMixingFormat() {
        return mixingFormat;
    }

    public String getUrl() {
        return url;
    }
}
