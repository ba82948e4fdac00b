/*
 * Data holder for one media item: its identity, display text, links, state, type and list of
 * streams. Some fields have both getters and setters, others only getters, and shareUrl has only a
 * setter. Every field starts null.
 */
package com.elvaria.android.model.media;

import java.util.List;

public class Media {
    private String uid;
    private String title;
    /**
     * A free-form string kept separately from the mediaType enum; nothing here keeps the two in
     * agreement.
     */
    private String type;
    private String url;
    /**
     * Can be set but not read back through this class.
     */
    private String shareUrl;
    private String thumbnail;
    private String description;
    private String date;
    private String source;
    /**
     * Has no setter, so it stays null unless filled from outside this class.
     */
    private MediaState mediaState;
    private MediaType mediaType;
    /**
     * May be null; check it before iterating.
     */
    private List<MediaStream> streams;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public List<MediaStream> getStreams() {
        return streams;
    }
}
