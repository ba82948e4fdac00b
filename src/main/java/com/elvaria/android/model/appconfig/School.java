/*
 * Carries one school code and can travel in an Intent or Bundle as a Parcelable. The code is
 * written and read as a single string. If fields are added, writeToParcel and the Parcel
 * constructor must handle them in the same order.
 */
package com.elvaria.android.model.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class School implements Parcelable {
    private String schoolCode;

    public School() {
    }

    public School(Parcel in) {
        this.schoolCode = in.readString();
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schoolCode);
    }

    /**
     * Parcelable requires this static creator; it rebuilds School objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            return new School(source);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
}
