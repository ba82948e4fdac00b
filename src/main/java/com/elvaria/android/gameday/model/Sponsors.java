/*
 * Holds a list of sponsor entries and finds the first one whose type matches a given string,
 * ignoring case.
 */
package com.elvaria.android.gameday.model;

import android.text.TextUtils;

import java.util.List;

public class Sponsors {

    private List<SponsorItem> sponsors;

    public List<SponsorItem> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<SponsorItem> sponsors) {
        this.sponsors = sponsors;
    }

    public SponsorItem getSponsorByType(String type) {

        // A null or empty list, or an empty type, yields null without scanning.
        if (sponsors != null && !sponsors.isEmpty() && !TextUtils.isEmpty(type)) {
            for (SponsorItem sponsor : sponsors) {
                if (type.equalsIgnoreCase(sponsor.getType())) {
                    return sponsor;
                }
            }
        }

        return null;
    }
}
