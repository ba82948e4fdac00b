/*
 * Read-only holder for one player card: name, number, position, years, bio and a drawable name.
 * Only getters exist, and every value, number and years included, is kept as a string.
 */
package com.elvaria.android.gameday.gimbal.roh;

/**
 * One Ring of Honor player card; imageAndroid names a drawable of the app.
 */
public class CardModel {

    private String firstname;
    private String lastname;
    private String number;
    private String position;
    private String years;
    private String bio;
    private String imageAndroid;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getNumber() {
        return number;
    }

    public String getPosition() {
        return position;
    }

    public String getYears() {
        return years;
    }

    public String getBio() {
        return bio;
    }

    public String getImageAndroid() {
        return imageAndroid;
    }
}
