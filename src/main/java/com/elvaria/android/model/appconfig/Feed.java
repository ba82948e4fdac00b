/*
 * Describes one configured feed: section id, type, URL, paging flag, max age and two page sizes.
 * It converts the feed to and from a Parcel, a MatrixCursor row and a debug string. Each stored
 * form keeps isPageable as 1 or 0 and the sizes as plain ints. writeToParcel and the Parcel
 * constructor must keep the same field order, and toCursorRow must follow the order of COLUMNS.
 */
package com.elvaria.android.model.appconfig;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Feed implements Parcelable {

    private static final String COLUMN_SECTION_ID = "sectionId";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_IS_PAGEABLE = "isPageable";
    private static final String COLUMN_MAX_AGE = "maxAge";
    private static final String COLUMN_PAGE_SIZE = "pageSize";
    private static final String COLUMN_PAGE_SIZE_ALT = "pageSizeAlt";

    /**
     * Column layout used by toCursor. toCursorRow fills values by position in this order, while
     * the Cursor constructor looks columns up by name.
     */
    public static final String[] COLUMNS = new String[]{
            BaseColumns._ID,
            COLUMN_SECTION_ID,
            COLUMN_TYPE,
            COLUMN_URL,
            COLUMN_IS_PAGEABLE,
            COLUMN_MAX_AGE,
            COLUMN_PAGE_SIZE,
            COLUMN_PAGE_SIZE_ALT
    };

    public static Creator<Feed> CREATOR = new Creator<Feed>() {
        public Feed createFromParcel(Parcel source) {
            return new Feed(source);
        }

        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    private String sectionId;
    private String type;
    private String url;
    private boolean isPageable;
    private int maxAge;
    private int pageSize;
    private int pageSizeAlt;

    public Feed() {
    }

    public Feed(String url) {
        this.url = url;
    }

    /**
     * Reads in the order writeToParcel writes: three strings, the paging flag as an int, then
     * three ints.
     */
    public Feed(Parcel parcel) {
        sectionId = parcel.readString();
        type = parcel.readString();
        url = parcel.readString();
        // Any positive value means true; writeToParcel writes only 1 or 0.
        isPageable = parcel.readInt() > 0;
        maxAge = parcel.readInt();
        pageSize = parcel.readInt();
        pageSizeAlt = parcel.readInt();
    }

    /**
     * Reads the cursor's current row, so the caller must move the cursor to a row first. Columns
     * are found by name, so their order in the cursor does not matter.
     */
    public Feed(Cursor cursor) {
        sectionId = cursor.getString(cursor.getColumnIndex(COLUMN_SECTION_ID));
        type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
        isPageable = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PAGEABLE)) > 0;
        maxAge = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_AGE));
        pageSize = cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_SIZE));
        pageSizeAlt = cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_SIZE_ALT));
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsPageable() {
        return isPageable;
    }

    public void setIsPageable(boolean isPageable) {
        this.isPageable = isPageable;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionId);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeInt(isPageable ? 1 : 0);
        dest.writeInt(maxAge);
        dest.writeInt(pageSize);
        dest.writeInt(pageSizeAlt);
    }

    @Override
    public String toString() {
        return toString("");
    }

    /**
     * Builds one name=value line per field, each prefixed by indent, with no trailing newline; a
     * null indent acts as empty. Example: toString with two spaces gives lines that start with two
     * spaces and then feed.sectionId= followed by the id.
     */
    public String toString(String indent) {
        indent = indent == null ? "" : indent;
        StringBuilder feed = new StringBuilder();
        feed.append(indent).append("feed.sectionId=").append(getSectionId()).append("\n")
                .append(indent).append("feed.type=").append(getType()).append("\n")
                .append(indent).append("feed.url=").append(getUrl()).append("\n")
                .append(indent).append("feed.isPageable=").append(getIsPageable()).append("\n")
                .append(indent).append("feed.maxAge=").append(getMaxAge()).append("\n")
                .append(indent).append("feed.pageSize=").append(getPageSize()).append("\n")
                .append(indent).append("feed.pageSizeAlt=").append(getPageSizeAlt());
        return feed.toString();
    }

    /**
     * Wraps this feed in a new cursor whose single row has _ID 0.
     */
    public Cursor toCursor() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = toCursorRow(0);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Appends this feed to an existing cursor and returns that same cursor. The current row count
     * becomes the _ID, so the third feed added gets _ID 2.
     */
    public Cursor toCursor(MatrixCursor cursor) {
        Object[] row = toCursorRow(cursor.getCount());
        cursor.addRow(row);
        return cursor;
    }

    /**
     * rowCount becomes the _ID value; the other values follow COLUMNS order, with isPageable as 1
     * or 0.
     */
    public Object[] toCursorRow(int rowCount) {
        Object[] row = new Object[]{
                rowCount,
                sectionId,
                type,
                url,
                isPageable ? 1 : 0,
                maxAge,
                pageSize,
                pageSizeAlt
        };
        return row;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSizeAlt() {
        return pageSizeAlt;
    }

    public void setPageSizeAlt(int pageSizeAlt) {
        this.pageSizeAlt = pageSizeAlt;
    }
}
