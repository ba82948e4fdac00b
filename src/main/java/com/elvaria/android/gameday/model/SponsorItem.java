package com.elvaria.android.gameday.model;

/**
 * One entry of the sponsors feed: where it shows (type), whose it is, its image and its link.
 */
public class SponsorItem {

    private String type;
    private String sponsorName;
    private String imgUrl;
    private String clickUrl;

    public String getType() {
        return type;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
