/*
 * Each table is a JSON array of row objects, keyed by its path segment. getTable checks a URI and
 * names its table; getRows loads a table lazily, from preferences on first access and from the
 * mTables cache after; setRows is the single write path, updating cache, preferences and observers
 * in that order. putValues converts ContentValues to JSON on the way in, toValue converts back on
 * the way out.
 */
package com.elvaria.android.application.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the app config, the sports list and the stats config as the cursor rows that
 * AppConfig, SportsList and StatDescriptor write and read (see {@link SLConfigContract}).
 * Insert and bulk insert replace what a URI holds; delete clears it. The rows are kept in memory
 * and in private preferences, so a later process start finds them. Every change notifies the
 * URI, so cursor loaders reload.
 */
public abstract class SLAbstractConfigProvider extends ContentProvider {

    /**
     * Joined with the authority in getPreferences, so providers with different authorities keep
     * separate files.
     */
    private static final String PREFERENCES_NAME = "sl_config_provider";

    /**
     * Loaded tables by name; read and written only from the synchronized methods, which guard it.
     */
    private final Map<String, JsonArray> mTables = new HashMap<>();

    public abstract String getContentAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        JsonArray rows = getRows(getTable(uri));
        // Without a projection the columns are the union of all rows' keys in first-seen order,
        // and a row lacking one gets null there. selection, selectionArgs and sortOrder are not
        // used; all rows come back in stored order.
        String[] columns = projection != null ? projection : getColumns(rows);
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = toValue(row.get(columns[i]));
            }
            cursor.addRow(values);
        }
        // Lets loaders holding this cursor hear the notifyChange that setRows sends for the same
        // URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + getContentAuthority() + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Replaces the whole table with this one row and returns the table URI itself, with no row
        // id appended.
        bulkInsert(uri, new ContentValues[]{values});
        return uri;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        // A fresh array replaces the old table rather than adding to it: bulk inserts of 3 then 2
        // rows leave 2; an empty array empties the table and returns 0.
        JsonArray rows = new JsonArray();
        for (ContentValues row : values) {
            JsonObject object = new JsonObject();
            putValues(object, row);
            rows.add(object);
        }
        setRows(uri, table, rows);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTable(uri);
        // Counted before clearing, so the result is how many rows were removed; the selection is
        // not used.
        int count = getRows(table).size();
        setRows(uri, table, new JsonArray());
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
                                   String[] selectionArgs) {
        String table = getTable(uri);
        JsonArray rows = getRows(table);
        for (JsonElement row : rows) {
            // Sets or overwrites the given keys on every row in place, then persists; an empty
            // table stays empty and 0 is returned.
            putValues(row.getAsJsonObject(), values);
        }
        setRows(uri, table, rows);
        return rows.size();
    }

    private String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Accepts only this provider's authority with exactly one path segment naming a known
        // table; a path with an extra id segment throws.
        if (getContentAuthority().equals(uri.getAuthority()) && segments.size() == 1) {
            String table = segments.get(0);
            if (SLConfigContract.PATH_APP_CONFIG.equals(table)
                    || SLConfigContract.PATH_SPORTS_LIST.equals(table)
                    || SLConfigContract.PATH_STATS_CONFIG.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES_NAME + "_" + getContentAuthority(), Context.MODE_PRIVATE);
    }

    private JsonArray getRows(String table) {
        JsonArray rows = mTables.get(table);
        if (rows == null) {
            String json = getPreferences().getString(table, null);
            // A missing preference means the table was never written, so it starts empty.
            rows = json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
            mTables.put(table, rows);
        }
        return rows;
    }

    private void setRows(Uri uri, String table, JsonArray rows) {
        mTables.put(table, rows);
        // commit writes synchronously, so the data is on disk before observers are notified; false
        // for syncToNetwork keeps the change from requesting a sync.
        getPreferences().edit().putString(table, rows.toString()).commit();
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    private static String[] getColumns(JsonArray rows) {
        Set<String> columns = new LinkedHashSet<>();
        for (JsonElement row : rows) {
            for (Map.Entry<String, JsonElement> entry : row.getAsJsonObject().entrySet()) {
                columns.add(entry.getKey());
            }
        }
        return columns.toArray(new String[columns.size()]);
    }

    private static void putValues(JsonObject object, ContentValues values) {
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value == null) {
                object.add(key, JsonNull.INSTANCE);
            } else if (value instanceof Number) {
                object.add(key, new JsonPrimitive((Number) value));
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 and 0, so they read back as numbers.
                object.add(key, new JsonPrimitive(((Boolean) value) ? 1 : 0));
            } else {
                object.add(key, new JsonPrimitive(value.toString()));
            }
        }
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        // Numbers come back as Number and every other primitive as a string.
        return primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
}
