/*
 * Bundles a group's column labels, their total types and one StatItem row per player under a key,
 * title and priority, and passes them through a Parcel.
 */
package com.elvaria.android.model.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StatGrouping implements Parcelable {

    public String key;
    public String title;
    public int priority;
    public String[] labels;
    public String[] totalTypes;
    public List<StatItem> statItems = new ArrayList<>();

    public StatGrouping() {}

    /**
     * Reads in the order writeToParcel writes: key, title, priority, label count and labels, stat
     * items, then totalTypes. The count written before the labels sizes the array that
     * readStringArray fills.
     */
    public StatGrouping(Parcel in){
        key = in.readString();
        title = in.readString();
        priority = in.readInt();
        int labelSize = in.readInt();
        labels = new String[labelSize];
        in.readStringArray(labels);
        in.readTypedList(statItems, StatItem.CREATOR);
        totalTypes = in.createStringArray();
    }

    public static final Creator<StatGrouping> CREATOR = new Creator<StatGrouping>() {
        @Override
        public StatGrouping createFromParcel(Parcel in) {
            return new StatGrouping(in);
        }

        @Override
        public StatGrouping[] newArray(int size) {
            return new StatGrouping[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(title);
        parcel.writeInt(priority);
        parcel.writeInt(labels.length);
        parcel.writeStringArray(labels);
        parcel.writeTypedList(statItems);
        parcel.writeStringArray(totalTypes);
    }
}
