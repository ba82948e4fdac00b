/*
 * Holds the app configuration and carries it across process boundaries, either as a Parcel or as a
 * one-row MatrixCursor that stores the whole object as Gson JSON. Sections arrive as untyped JSON
 * lists. getSections turns them into Section objects on its first call, resolves string entries
 * against the shared dependencies list, and caches the result. The map returned by
 * getSectionDependencies is filled only as a side effect of that first getSections call, so
 * callers must call getSections before reading it.
 */
package com.elvaria.android.model.appconfig;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig implements Parcelable {
    private static final String COLUMN_APP_CONFIG = "app_config";
    private static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            COLUMN_APP_CONFIG
    };
    /**
     * Key in the raw sections map whose list holds shared Section definitions that other keys
     * refer to by id; getSections never returns it as a section list of its own.
     */
    private static final String DEPENDENCIES = "dependencies";
    public static Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };
    private String version;
    private Map<String, Object> metadata;
    private List<Feed> feeds;
    private Map<String, List<Object>> sections;
    /**
     * Lazy cache built by getSections; null means not yet built. Once built it is never rebuilt,
     * so later changes to sections do not show up in it.
     */
    private Map<String, List<Section>> parsedSections = null;
    /**
     * Dependency sections keyed by type rather than id, filled by getSections; when two
     * dependencies share a type, the later one in the list wins.
     */
    private Map<String, Section> mSectionDependencies;
    private List<String> schools;
    private List<Sport> sports;

    public AppConfig() {
        feeds = new ArrayList<Feed>();
        sections = new HashMap<String, List<Object>>();
        schools = new ArrayList<String>();
        sports = new ArrayList<Sport>();
        mSectionDependencies = new HashMap<String, Section>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with metadata and sections
     * carried as JSON strings. parsedSections stays null here, so getSections parses the sections
     * again after unparcelling.
     */
    public AppConfig(Parcel parcel) {
        mSectionDependencies = new HashMap<String, Section>();

        version = parcel.readString();

        feeds = new ArrayList<Feed>();
        parcel.readTypedList(feeds, Feed.CREATOR);

        schools = new ArrayList<String>();
        parcel.readStringList(schools);

        sports = new ArrayList<Sport>();
        parcel.readTypedList(sports, Sport.CREATOR);

        String metadataJson = parcel.readString();
        // Gson parses into an untyped map, so JSON numbers come back as Double and nested objects
        // as maps rather than model types.
        metadata = new Gson().fromJson(metadataJson, Map.class);

        String sectionsJson = parcel.readString();
        sections = new Gson().fromJson(sectionsJson, Map.class);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    public Map<String, List<Section>> getSections() {
        if (parsedSections == null) {
            parsedSections = new HashMap<String, List<Section>>();
            if (sections != null) {
                Gson gson = new Gson();
                Section section;
                List<Object> objects;
                List<Section> sectionIds;

                // Populate section dependencies
                Map<String, Section> sectionDependencies = new HashMap<String, Section>();
                objects = sections.get(DEPENDENCIES);
                if (objects != null) {
                    for (Object o : objects) {
                        // Gson yields generic maps for untyped lists, so each element is written
                        // back to JSON and read again as a Section.
                        section = gson.fromJson(gson.toJson(o), Section.class);
                        sectionDependencies.put(section.getId(), section);
                        mSectionDependencies.put(section.getType(), section);
                    }
                }

                for (String key : sections.keySet()) {
                    if (!key.equals(DEPENDENCIES)) {
                        sectionIds = new ArrayList<Section>();
                        objects = sections.get(key);
                        if (objects != null) {
                            for (Object o : objects) {
                                // A string entry is an id into the dependencies list, and an
                                // unknown id is dropped. Example: with dependencies holding ids a
                                // and c, the list ["a", "b", {id c}] becomes sections a and c.
                                if (o instanceof String) {
                                    section = sectionDependencies.get(String.valueOf(o));
                                    if (section != null) {
                                        sectionIds.add(section);
                                    }
                                } else {
                                    section = gson.fromJson(gson.toJson(o), Section.class);
                                    sectionIds.add(section);
                                }
                            }
                        }
                        // Every non-dependency key gets an entry; a null list there becomes an
                        // empty list.
                        parsedSections.put(key, sectionIds);
                    }
                }
            }
        }
        return parsedSections;
    }

    public List<String> getSchools() {
        return schools;
    }

    public void setSchools(List<String> schools) {
        this.schools = schools;
    }

    public List<Sport> getSports() {
        return sports;
    }

    public void setSports(List<Sport> sports) {
        this.sports = sports;
    }

    public Map<String, Section> getSectionDependencies() {
        return mSectionDependencies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeTypedList(feeds);
        dest.writeStringList(schools);
        dest.writeTypedList(sports);

        String metadataJson = new Gson().toJson(metadata);
        dest.writeString(metadataJson);
        // The raw sections map is written, not parsedSections, so inline and referenced entries
        // keep their original JSON form.
        String sectionsJson = new Gson().toJson(sections);
        dest.writeString(sectionsJson);
    }

    /**
     * Builds a cursor with the COLUMNS layout and one row, _ID 0, holding the whole object as Gson
     * JSON; a null config gives an empty cursor.
     */
    public static Cursor getAppConfigAsCursor(AppConfig appConfig) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (appConfig != null) {
            String appConfigJson = new Gson().toJson(appConfig);
            Object[] row = {0, appConfigJson};
            cursor.addRow(row);
        }
        return cursor;
    }

    public static AppConfig getAppConfigFromCursor(Cursor cursor) {
        AppConfig appConfig;
        // A null or empty cursor gives null. Otherwise only the first row is read, whatever the
        // cursor's position was.
        if (cursor == null || cursor.getCount() == 0) {
            appConfig = null;
        } else {
            cursor.moveToFirst();
            String appConfigJson = cursor.getString(cursor.getColumnIndex(COLUMN_APP_CONFIG));
            appConfig = new Gson().fromJson(appConfigJson, AppConfig.class);
        }
        return appConfig;
    }
}
