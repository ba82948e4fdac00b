/*
 * Base for social posts that carry a type and two date strings and can travel through a Parcel.
 * One CREATOR serves every subclass: writeToParcel puts the concrete class name first, and
 * createFromParcel reads it back and calls that class's public Parcel constructor by reflection.
 * Each subclass therefore needs such a constructor, and it must call super(in) before reading any
 * fields of its own.
 */
package com.elvaria.android.model.social;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseSocialPost implements Parcelable {

    private String type;
    private String date;
    private String lastModDate;

    public BaseSocialPost() {}

    public BaseSocialPost(Parcel in) {
        type = in.readString();
        date = in.readString();
        lastModDate = in.readString();
    }

    public String getDate() {
        return date;
    }

    public String getLastModDate() {
        return lastModDate;
    }

    public abstract String getClassNameForParcel();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClassNameForParcel());
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(lastModDate);
    }

    public static final Parcelable.Creator<BaseSocialPost> CREATOR = new Parcelable.Creator<BaseSocialPost>() {
        @Override
        public BaseSocialPost createFromParcel(Parcel source) {
            String className = source.readString();
            try {
                // Throws IllegalStateException, wrapping the cause, if the class can't be loaded
                // or has no public constructor taking a Parcel.
                return (BaseSocialPost) Class.forName(className).getConstructor(Parcel.class).newInstance(source);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot unparcel social post " + className, e);
            }
        }

        @Override
        public BaseSocialPost[] newArray(int size) {
            return new BaseSocialPost[size];
        }
    };
}
