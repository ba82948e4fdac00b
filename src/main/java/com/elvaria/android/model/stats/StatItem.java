/*
 * One player's first and last name, uid and a row of stat strings, passable through a Parcel. The
 * constructor reads the three strings and then the array in exactly the order writeToParcel writes
 * them, so changing one order without the other scrambles the fields.
 */
package com.elvaria.android.model.stats;

import android.os.Parcel;
import android.os.Parcelable;

public class StatItem implements Parcelable {

    public String firstName;
    public String lastName;
    public String playerUid;
    public String[] stats;

    public StatItem() {}

    public StatItem(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        playerUid = in.readString();
        // createStringArray returns null when a null array was written, so stats may be null after
        // a round trip.
        stats = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(playerUid);
        parcel.writeStringArray(stats);
    }

    public static Parcelable.Creator<StatItem> CREATOR = new Parcelable.Creator<StatItem>() {

        @Override
        public StatItem createFromParcel(Parcel parcel) {
            return new StatItem(parcel);
        }

        @Override
        public StatItem[] newArray(int i) {
            return new StatItem[i];
        }
    };
}
