/*
 * Holds a venue's name, place, coordinates and category, plus an optional list of related venues,
 * and can travel through an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order: seven strings, then a 1 or 0 flag, then the related list only
 * when the flag is 1. Related venues are written and rebuilt with this same CREATOR, so nesting is
 * handled recursively.
 */
package com.elvaria.android.model.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Venue implements Parcelable {
    private String name;
    private String city;
    private String state;
    /**
     * Coordinates are kept as strings, not parsed numbers.
     */
    private String latitude;
    private String longitude;
    private String category;
    private String subcategory;
    private List<Venue> related;

    public Venue() {
    }

    public Venue(Parcel in) {
        this.name = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.category = in.readString();
        this.subcategory = in.readString();
        // A flag of 0 means related was null when written, and it stays null here. An empty list
        // writes flag 1 and comes back empty, so round trips keep null and empty apart.
        if (in.readInt() > 0) {
            this.related = new ArrayList<>();
            in.readTypedList(this.related, Venue.CREATOR);
        }
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public List<Venue> getRelated() {
        return related;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.category);
        dest.writeString(this.subcategory);
        dest.writeInt(this.related != null ? 1 : 0);
        if (this.related != null) {
            dest.writeTypedList(this.related);
        }
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
