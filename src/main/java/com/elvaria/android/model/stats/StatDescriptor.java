/*
 * Holds one statistic's descriptive fields as strings and converts them between a Parcel, a
 * database Cursor row and a MatrixCursor row. Parcel reading and writing share one fixed field
 * order. Cursor reads look columns up by name. Rows built for a MatrixCursor follow the COLUMNS
 * order, with a leading _id.
 */
package com.elvaria.android.model.stats;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

public class StatDescriptor implements Parcelable {

    /**
     * Column order for MatrixCursor rows; toCursorRow must produce its values in exactly this
     * order, with the row id first.
     */
    public static final String[] COLUMNS = {"_id", "key", "label", "parentKey", "priority", "shortLabel", "type", "totalType", "chartType", "isTeamStatsCategory"};

    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_LABEL = "label";
    private static final String COLUMN_PARENT_KEY = "parentKey";
    private static final String COLUMN_PRIORITY = "priority";
    private static final String COLUMN_SHORT_LABEL = "shortLabel";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TOTAL_TYPE = "totalType";
    private static final String COLUMN_CHART_TYPE = "chartType";
    private static final String COLUMN_IS_TEAM_STATS_CATEGORY = "isTeamStatsCategory";

    public String key;
    public String label;
    public String parentKey;
    public String priority;
    public String shortlabel;
    public String type;
    public String totalType;
    public String chartType;
    public String isTeamStatsCategory;

    public StatDescriptor() {};

    /**
     * Reads the nine strings in the same order writeToParcel writes them; changing one order
     * without the other shifts every field into the wrong slot.
     */
    public StatDescriptor(Parcel in) {
        key = in.readString();
        label = in.readString();
        parentKey = in.readString();
        priority = in.readString();
        shortlabel = in.readString();
        type = in.readString();
        totalType = in.readString();
        chartType = in.readString();
        isTeamStatsCategory = in.readString();

    }

    /**
     * Reads the cursor's current row by column name, so the cursor must be positioned on a row and
     * must carry every named column.
     */
    public StatDescriptor(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
        label = cursor.getString(cursor.getColumnIndex(COLUMN_LABEL));
        parentKey = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_KEY));
        priority = cursor.getString(cursor.getColumnIndex(COLUMN_PRIORITY));
        shortlabel = cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_LABEL));
        type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        totalType = cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_TYPE));
        chartType = cursor.getString(cursor.getColumnIndex(COLUMN_CHART_TYPE));
        isTeamStatsCategory = cursor.getString(cursor.getColumnIndex(COLUMN_IS_TEAM_STATS_CATEGORY));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeString(parentKey);
        dest.writeString(priority);
        dest.writeString(shortlabel);
        dest.writeString(type);
        dest.writeString(totalType);
        dest.writeString(chartType);
        dest.writeString(isTeamStatsCategory);

    }

    public static Creator<StatDescriptor> CREATOR = new Creator<StatDescriptor>() {
        @Override
        public StatDescriptor createFromParcel(Parcel in) {
            return new StatDescriptor(in);
        }

        @Override
        public StatDescriptor[] newArray(int size) {
            return new StatDescriptor[size];
        }
    };

    /**
     * Wraps this descriptor in a new one-row MatrixCursor whose _id is 0.
     */
    public Cursor toCursor() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(this.toCursorRow(0));
        return cursor;
    }

    /**
     * Appends this descriptor to an existing cursor that was built with COLUMNS, using the current
     * row count as the _id, so descriptors appended in turn get ids 0, 1, 2 and so on.
     */
    public Cursor toCursor(MatrixCursor cursor) {
        cursor.addRow(this.toCursorRow(cursor.getCount()));
        return cursor;
    }

    public Object[] toCursorRow(int id) {

        return new Object[] {id,
                key,
                label,
                parentKey,
                priority,
                shortlabel,
                type,
                totalType,
                chartType,
                isTeamStatsCategory};
    }

    /**
     * Returns null for a null cursor and otherwise an array sized to the row count, so an empty
     * cursor gives an empty array. Each row is stored at the index of its cursor position, and the
     * cursor is left moved past its last row.
     */
    public static StatDescriptor[] getStatDescriptorsFromCursor(Cursor cursor) {
        StatDescriptor[] statDescriptors = null;
        if (cursor != null) {
            statDescriptors = new StatDescriptor[cursor.getCount()];
            if (cursor.moveToFirst()) {
                statDescriptors[cursor.getPosition()] = new StatDescriptor(cursor);
                while (cursor.moveToNext()) {
                    statDescriptors[cursor.getPosition()] = new StatDescriptor(cursor);
                }
            }
        }
        return statDescriptors;
    }
}
