/*
 * Plain data holder for one what's-new slide, with an image resource id kept as a String, a title,
 * a description and a flag for the last slide.
 */
package com.elvaria.android.gameday.model;

public class WhatsNewItem {

    private String description;
    private String title;
    private String imageResourceId;
    /**
     * Boxed Boolean that stays null after the no-argument constructor. Unboxing a null value
     * throws NullPointerException.
     */
    private Boolean isLastSlide;

    public WhatsNewItem() {

    }

    /**
     * Parameter order is image, description, title, flag, which differs from the field declaration
     * order.
     */
    public WhatsNewItem(String imageResourceId, String description, String title, Boolean isLastSlide) {
        this.imageResourceId = imageResourceId;
        this.description = description;
        this.title = title;
        this.isLastSlide = isLastSlide;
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

    public Boolean getIsLastSlide() {
        return isLastSlide;
    }

    public void setIsLastSlide(Boolean isLastSlide) {
        this.isLastSlide = isLastSlide;
    }
}
