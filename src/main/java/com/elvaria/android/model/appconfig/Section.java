/*
 * Describes one app section: ids, titles, URLs, display flags, free-form metadata and a list of
 * Tab objects. It converts the section to and from a Parcel, a MatrixCursor row and separate
 * constructor arguments. In the parcel and cursor forms, metadata and tabs are stored as Gson JSON
 * strings, and tabs are rebuilt with a TypeToken so they come back as Tab objects. Equality and
 * hashing look only at id and title, and hasDifferentSections uses that equality to compare two
 * ordered section lists.
 */
package com.elvaria.android.model.appconfig;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Section implements Parcelable {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_IMAGE_NAME = "imageName";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_IS_SELECTED_FIRST = "isSelectedFirst";
    private static final String COLUMN_IS_FILTERABLE_BY_SPORT = "isFilterableBySport";
    private static final String COLUMN_USE_ON_HOME = "useOnHome";
    private static final String COLUMN_HAS_SEPARATOR = "hasSeparator";
    private static final String COLUMN_URL_FIELD = "urlField";
    private static final String COLUMN_DEFAULT_URL = "defaultUrl";
    private static final String COLUMN_METADATA = "metadata";
    private static final String COLUMN_TABS = "tabs";

    /**
     * Column layout used by toCursor. toCursorRow must give values in this order, while the Cursor
     * constructor looks columns up by name.
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_TITLE,
            COLUMN_IMAGE_NAME,
            COLUMN_URL,
            COLUMN_IS_SELECTED_FIRST,
            COLUMN_IS_FILTERABLE_BY_SPORT,
            COLUMN_USE_ON_HOME,
            COLUMN_HAS_SEPARATOR,
            COLUMN_URL_FIELD,
            COLUMN_DEFAULT_URL,
            COLUMN_METADATA,
            COLUMN_TABS
    };

    public static Creator<Section> CREATOR = new Creator<Section>() {
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    private String id;
    private String type;
    private String title;
    private String imageName;
    private String url;
    private boolean isSelectedFirst;
    private boolean isFilterableBySport;
    private boolean useOnHome;
    private boolean hasSeparator;
    private String urlField;
    private String defaultUrl;
    private Map<String, Object> metadata;
    /**
     * Held as model objects in memory but stored as JSON text in parcels and cursor rows.
     */
    private List<Tab> tabs;

    public Section() {
    }

    /**
     * Reads in writeToParcel's order: seven strings, a four-element boolean array, then the
     * metadata JSON and the tabs JSON.
     */
    public Section(Parcel parcel) {
        id = parcel.readString();
        type = parcel.readString();
        title = parcel.readString();
        imageName = parcel.readString();
        url = parcel.readString();
        urlField = parcel.readString();
        defaultUrl = parcel.readString();

        // The length must be 4 to match what writeToParcel wrote; Parcel.readBooleanArray rejects
        // a stored array of a different length.
        boolean[] booleans = new boolean[4];
        parcel.readBooleanArray(booleans);
        isSelectedFirst = booleans[0];
        isFilterableBySport = booleans[1];
        useOnHome = booleans[2];
        hasSeparator = booleans[3];

        String metadataJson = parcel.readString();
        metadata = new Gson().fromJson(metadataJson, Map.class);

        String tabsJson = parcel.readString();
        // The TypeToken keeps the element type, so Gson builds Tab objects instead of generic
        // maps.
        Type tabsType = new TypeToken<ArrayList<Tab>>() {
        }.getType();
        tabs = new Gson().fromJson(tabsJson, tabsType);
    }

    /**
     * metadata and tabs come in as JSON strings and are parsed here, unlike the typed setters.
     */
    public Section(String id, String type, String title, String imageName, String url, boolean isSelectedFirst, boolean isFilterableBySport, boolean useOnHome, boolean hasSeparator, String urlField, String defaultUrl, String metadata, String tabs) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.imageName = imageName;
        this.url = url;
        this.isSelectedFirst = isSelectedFirst;
        this.isFilterableBySport = isFilterableBySport;
        this.useOnHome = useOnHome;
        this.hasSeparator = hasSeparator;
        this.urlField = urlField;
        this.defaultUrl = defaultUrl;

        // A parse failure is swallowed and leaves the field null, so a malformed string is not
        // reported to the caller.
        try {
            this.metadata = new Gson().fromJson(metadata, Map.class);
        } catch (Exception e) {
        }

        try {
            Type tabsType = new TypeToken<ArrayList<Tab>>() {
            }.getType();
            this.tabs = new Gson().fromJson(tabs, tabsType);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the cursor's current row, which the caller must position first. Unlike the JSON-string
     * constructor, a malformed metadata or tabs column is not caught here.
     */
    public Section(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
        type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
        imageName = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_NAME));
        url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
        isSelectedFirst = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SELECTED_FIRST)) > 0;
        isFilterableBySport = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FILTERABLE_BY_SPORT)) > 0;
        useOnHome = cursor.getInt(cursor.getColumnIndex(COLUMN_USE_ON_HOME)) > 0;
        hasSeparator = cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_SEPARATOR)) > 0;
        urlField = cursor.getString(cursor.getColumnIndex(COLUMN_URL_FIELD));
        defaultUrl = cursor.getString(cursor.getColumnIndex(COLUMN_DEFAULT_URL));

        // Metadata
        String metadataJson = cursor.getString(cursor.getColumnIndex(COLUMN_METADATA));
        metadata = new Gson().fromJson(metadataJson, Map.class);

        // Tabs
        String tabsJson = cursor.getString(cursor.getColumnIndex(COLUMN_TABS));
        Type tabsType = new TypeToken<ArrayList<Tab>>() {
        }.getType();
        tabs = new Gson().fromJson(tabsJson, tabsType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public boolean isSelectedFirst() {
        return isSelectedFirst;
    }

    public void setSelectedFirst(boolean selectedFirst) {
        isSelectedFirst = selectedFirst;
    }

    public boolean isFilterableBySport() {
        return isFilterableBySport;
    }

    /**
     * False for both a null list and an empty list.
     */
    public boolean hasTabs() {
        return tabs != null && !tabs.isEmpty();
    }

    public void setFilterableBySport(boolean filterableBySport) {
        isFilterableBySport = filterableBySport;
    }

    public boolean isUseOnHome() {
        return useOnHome;
    }

    public void setUseOnHome(boolean useOnHome) {
        this.useOnHome = useOnHome;
    }

    public boolean hasSeparator() {
        return hasSeparator;
    }

    public void setHasSeparator(boolean hasSeparator) {
        this.hasSeparator = hasSeparator;
    }

    public String getUrlField() {
        return urlField;
    }

    public void setUrlField(String urlField) {
        this.urlField = urlField;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public void setMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    public void setTabs(List<Tab> tabs) {
        this.tabs = tabs;
    }

    /**
     * True when the lists differ in nullness, in size, or in the section at any position. Both
     * null gives false, and exactly one null gives true. For equal sizes, sections are compared
     * pairwise with equals, so only id and title count. Example: news with id 1 against news with
     * id 1 and another URL is no difference. A null entry in oldSections always counts as a
     * difference.
     */
    public static boolean hasDifferentSections(List<Section> oldSections, List<Section> newSections) {
        boolean hasDiff = false;
        if (oldSections != null || newSections != null) {
            if (((oldSections != null) || (newSections == null))
                    && ((oldSections == null) || (newSections != null))
                    && (oldSections.size() == newSections.size())) {
                Section oldSection;
                Section newSection;
                int size = oldSections.size();
                for (int i = 0; i < size; i++) {
                    oldSection = oldSections.get(i);
                    newSection = newSections.get(i);
                    if (oldSection == null || !oldSection.equals(newSection)) {
                        hasDiff = true;
                        break;
                    }
                }
            } else {
                hasDiff = true;
            }
        }
        return hasDiff;
    }

    @Override
    public boolean equals(Object o) {
        // Two sections are equal only when both ids and both titles are non-null and match; type,
        // URLs, flags, metadata and tabs are ignored.
        boolean equals = false;
        if (o != null && o instanceof Section) {
            Section section = (Section) o;
            if (id != null && id.equals(section.getId())
                    && title != null && title.equals(section.getTitle())) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, because equal sections share a non-null id. The id's hash is used
        // when the id is set, the title's hash when only the title is set, and -1 when both are
        // null.
        return (id == null && title == null) ? -1
                : id == null ? title.hashCode() : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(imageName);
        dest.writeString(url);
        dest.writeString(urlField);
        dest.writeString(defaultUrl);

        // Flag order here must match the indices the Parcel constructor reads.
        boolean[] booleans = new boolean[4];
        booleans[0] = isSelectedFirst;
        booleans[1] = isFilterableBySport;
        booleans[2] = useOnHome;
        booleans[3] = hasSeparator;
        dest.writeBooleanArray(booleans);

        Gson gson = new Gson();

        String metadataJson = gson.toJson(metadata);
        dest.writeString(metadataJson);

        // Tabs are written as JSON so the Parcel constructor can rebuild them with its TypeToken.
        String tabsJson = gson.toJson(tabs);
        dest.writeString(tabsJson);
    }

    /**
     * Wraps this section in a new cursor whose single row has _ID 0.
     */
    public Cursor toCursor() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = toCursorRow(0);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Appends to an existing cursor with the current row count as _ID, so the first row added to
     * an empty cursor gets 0.
     */
    public Cursor toCursor(MatrixCursor cursor) {
        Object[] row = toCursorRow(cursor.getCount());
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Flags become 1 or 0 and metadata and tabs become JSON strings, matching what the Cursor
     * constructor reads back. Values follow COLUMNS order, with rowCount as the _ID.
     */
    public Object[] toCursorRow(int rowCount) {
        String metadataJson = new Gson().toJson(metadata);
        String tabsJson = new Gson().toJson(tabs);
        Object[] row = new Object[]{
                rowCount,
                id,
                type,
                title,
                imageName,
                url,
                isSelectedFirst ? 1 : 0,
                isFilterableBySport ? 1 : 0,
                useOnHome ? 1 : 0,
                hasSeparator ? 1 : 0,
                urlField,
                defaultUrl,
                metadataJson,
                tabsJson
        };
        return row;
    }
}
