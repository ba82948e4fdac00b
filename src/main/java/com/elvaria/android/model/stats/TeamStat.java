/*
 * Pairs one statistic's away and home values with its display title, chart type, own priority and
 * parent category data, all held as strings. It passes through a Parcel with a fixed field order
 * that the Parcel constructor and writeToParcel share.
 */
package com.elvaria.android.model.stats;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamStat implements Parcelable {

    public String title;
    public String awayTeamStat;
    public String homeTeamStat;
    public String chartType;
    public String parentKey;
    public String category;
    public String priority;
    public String parentPriority;
    public String parentLabel;

    public TeamStat() {}

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; a new field must go
     * at the same position in both methods or later fields are read into the wrong slots.
     */
    public TeamStat(Parcel in){
        title = in.readString();
        awayTeamStat = in.readString();
        homeTeamStat = in.readString();
        chartType = in.readString();
        parentKey = in.readString();
        category = in.readString();
        priority = in.readString();
        parentPriority = in.readString();
        parentLabel = in.readString();


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(title);
        parcel.writeString(awayTeamStat);
        parcel.writeString(homeTeamStat);
        parcel.writeString(chartType);
        parcel.writeString(parentKey);
        parcel.writeString(category);
        parcel.writeString(priority);
        parcel.writeString(parentPriority);
        parcel.writeString(parentLabel);

    }

    public static Parcelable.Creator<TeamStat> CREATOR = new Parcelable.Creator<TeamStat>() {

        @Override
        public TeamStat createFromParcel(Parcel parcel) {
            return new TeamStat(parcel);
        }

        @Override
        public TeamStat[] newArray(int i) {
            return new TeamStat[i];
        }
    };
}
