/*
 * Holds one page of Media items together with an element count, a type string and a next-page
 * token string; it only stores values and does no checks of its own.
 */
package com.elvaria.android.model.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for holding a list of {@link com.elvaria.android.model.media.Media} objects
 */
public class Media2List {

    private List<Media> media = new ArrayList<>();
    /**
     * Boxed Integer, so it stays null until set, unlike the media list, which starts empty.
     */
    private Integer numberOfElements;
    private String nextPageToken;
    private String type;

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public Integer getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(Integer numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
