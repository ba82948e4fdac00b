/*
 * Settings entry with settable title, action and type, and read-only image and link URLs; the
 * no-argument constructor leaves every field null until set.
 */
package com.elvaria.android.model.settings;

public class Setting {
    private String title;
    private String action;
    private String type;
    private String imageUrl;
    private String url;

    public Setting() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
