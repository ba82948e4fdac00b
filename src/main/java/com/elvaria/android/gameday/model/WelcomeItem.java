/*
 * Plain data holder for one welcome-screen slide, with an image resource id kept as a String, a
 * title, a description and a first-slide flag.
 */
package com.elvaria.android.gameday.model;

public class WelcomeItem {

    private String description;
    private String title;
    private String imageResourceId;
    /**
     * Boxed Boolean, so it can be null. Unboxing a null result of getIsFirstSlide into a boolean
     * throws NullPointerException.
     */
    private Boolean isFirstSlide;

    /**
     * Leaves every field null, for callers that fill the item through setters.
     */
    public WelcomeItem() {

    }

    public WelcomeItem(String imageResourceId, String description, String title) {
        this.imageResourceId = imageResourceId;
        this.description = description;
        this.title = title;
        this.isFirstSlide = isFirstSlide;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(String imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public Boolean getIsFirstSlide() {
        return isFirstSlide;
    }

    public void setIsFirstSlide(Boolean isFirstSlide) {
        this.isFirstSlide = isFirstSlide;
    }
}
