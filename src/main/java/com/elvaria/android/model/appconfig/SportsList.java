/*
 * Holds the sports and schools lists and moves the whole object through a Cursor as one JSON
 * string. getSportsListAsCursor serializes it with Gson into a single row with an _id and a
 * sports_list column. getSportsListFromCursor reads the first row's JSON back into a new object. A
 * null list gives an empty cursor, and a null or empty cursor gives null.
 */
package com.elvaria.android.model.appconfig;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SportsList {
    private static final String COLUMN_SPORTS_LIST = "sports_list";
    private static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            COLUMN_SPORTS_LIST
    };

    /**
     * Starts empty, so an object built with this constructor returns lists, not null.
     */
    private List<Sport> sports = new ArrayList<>();
    private List<School> schools = new ArrayList<>();

    public List<Sport> getSports() {
        return sports;
    }

    public List<School> getSchools() {
        return schools;
    }

    public static Cursor getSportsListAsCursor(SportsList sportsList) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (sportsList != null) {
            String sportsListJson = new Gson().toJson(sportsList);
            // The id is 0 because the cursor only ever holds this one row.
            Object[] row = {0, sportsListJson};
            cursor.addRow(row);
        }
        return cursor;
    }

    public static SportsList getSportsListFromCursor(Cursor cursor) {
        SportsList sportsList;
        if (cursor == null || cursor.getCount() == 0) {
            sportsList = null;
        } else {
            // Only the first row is read; any further rows are ignored.
            cursor.moveToFirst();
            String sportsListJson = cursor.getString(cursor.getColumnIndex(COLUMN_SPORTS_LIST));
            sportsList = new Gson().fromJson(sportsListJson, SportsList.class);
        }
        return sportsList;
    }
}
