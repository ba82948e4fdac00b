/*
 * Holds the configuration for one sport, filled through setters or rebuilt from an Android Parcel,
 * and carries it between components as a Parcelable. The Parcel constructor and writeToParcel
 * share one wire format, so both must keep the same order. That format is twelve strings, the
 * expected period count, seven booleans each as a one-element array, the school code list, the
 * venue, and the URL map as a JSON string. getBestName picks the first non-null of four name
 * fields and also backs toString.
 */
package com.elvaria.android.model.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.elvaria.android.model.schedule.Venue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contains all of the neccesary data for an sport
 */
public class Sport implements Parcelable {
    private String sportCode;
    private String displayName;
    private String abbreviation;
    private String sportName;
    private String programName;
    private String thumbnail;
    private String seasonStartDate;
    private String seasonEndDate;
    private String externalAudioUrl;
    private String season;
    private String webSchedule;
    private String imageSchedule;

    private boolean isAlertable;
    private boolean hidesScoreBoard;
    private boolean supportsAutoAlerts;
    private boolean hasGameCenter;
    private boolean usesSchoolScoresTab;
    private boolean usesConferenceScoresTab;
    private boolean usesTop25ScoresTab;

    /**
     * Starts at -1 for objects made with the no-arg constructor; the Parcel constructor overwrites
     * it with whatever int was written, so -1 also survives a round trip unchanged.
     */
    private int expectedPeriods = -1;

    /**
     * Initialized here so the Parcel constructor has a list for readStringList to fill, because
     * field initializers run before the constructor body. getSchoolCodes hands out this same list,
     * so edits by a caller change this object.
     */
    private List<String> schoolCodes = new ArrayList<>();
    private Venue venue;

    /**
     * Kept as a plain map; writeToParcel stores it as a JSON string and the Parcel constructor
     * parses it back with Gson.
     */
    private Map<String, String> urls;

    /**
     * Leaves every string, the venue and urls null, every flag false, expectedPeriods at -1 and
     * schoolCodes an empty list until setters fill them.
     */
    public Sport() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reading one field early or
     * late shifts every later value onto the wrong field.
     */
    public Sport(Parcel in) {
        this.sportCode = in.readString();
        this.displayName = in.readString();
        this.abbreviation = in.readString();
        this.sportName = in.readString();
        this.programName = in.readString();
        this.thumbnail = in.readString();
        this.seasonStartDate = in.readString();
        this.seasonEndDate = in.readString();
        this.externalAudioUrl = in.readString();
        this.season = in.readString();
        this.webSchedule = in.readString();
        this.imageSchedule = in.readString();
        this.expectedPeriods = in.readInt();

        // One scratch array serves all seven flags, since each readBooleanArray overwrites index
        // 0; its length of 1 must match the one-element arrays written on the other side.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);

        this.isAlertable = booleans[0];
        in.readBooleanArray(booleans);

        this.hidesScoreBoard = booleans[0];
        in.readBooleanArray(booleans);

        this.supportsAutoAlerts = booleans[0];
        in.readBooleanArray(booleans);

        this.hasGameCenter = booleans[0];
        in.readBooleanArray(booleans);

        this.usesSchoolScoresTab = booleans[0];

        in.readBooleanArray(booleans);
        this.usesConferenceScoresTab = booleans[0];

        in.readBooleanArray(booleans);
        this.usesTop25ScoresTab = booleans[0];

        // Fills the list created by the field initializer instead of assigning a new one.
        in.readStringList(this.schoolCodes);

        // Venue's own class loader is passed so the framework can find the Venue class when
        // rebuilding it.
        this.venue = in.readParcelable(Venue.class.getClassLoader());

        // A null map was written as the JSON literal null, which Gson parses back to null.
        String urlsJson = in.readString();
        this.urls = new Gson().fromJson(urlsJson, Map.class);
    }

    public boolean usesTop25ScoresTab() {
        return usesTop25ScoresTab;
    }

    public void setUsesTop25ScoresTab(boolean usesTop25ScoresTab) {
        this.usesTop25ScoresTab = usesTop25ScoresTab;
    }

    public boolean usesConferenceScoresTab() {
        return usesConferenceScoresTab;
    }

    public void setUsesConferenceScoresTab(boolean usesConferenceScoresTab) {
        this.usesConferenceScoresTab = usesConferenceScoresTab;
    }

    public boolean usesSchoolScoresTab() {
        return usesSchoolScoresTab;
    }

    public void setUsesSchoolScoresTab(boolean usesSchoolScoresTab) {
        this.usesSchoolScoresTab = usesSchoolScoresTab;
    }

    /**
     * @return the sportCode
     */
    public String getSportCode() {
        return this.sportCode;
    }

    public void setSportCode(String sportCode) {
        this.sportCode = sportCode;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the abbreviation
     */
    public String getAbbreviation() {
        return this.abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * @return the sportName
     */
    public String getSportName() {
        return this.sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    /**
     * @return the programName
     */
    public String getProgramName() {
        return this.programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * @return the thumbnail
     */
    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @return the seasonStartDate
     */
    public String getSeasonStartDate() {
        return this.seasonStartDate;
    }

    public void setSeasonStartDate(String seasonStartDate) {
        this.seasonStartDate = seasonStartDate;
    }

    /**
     * @return the seasonEndDate
     */
    public String getSeasonEndDate() {
        return this.seasonEndDate;
    }

    public void setSeasonEndDate(String seasonEndDate) {
        this.seasonEndDate = seasonEndDate;
    }

    /**
     * @return the isAlertable
     */
    public boolean isAlertable() {
        return this.isAlertable;
    }

    public void setAlertable(boolean isAlertable) {
        this.isAlertable = isAlertable;
    }

    /**
     * @return the hidesScoreBoard
     */
    public boolean hidesScoreBoard() {
        return this.hidesScoreBoard;
    }

    public void setHidesScoreBoard(boolean hidesScoreBoard) {
        this.hidesScoreBoard = hidesScoreBoard;
    }

    /**
     * @return the supportsAutoAlerts
     */
    public boolean supportsAutoAlerts() {
        return this.supportsAutoAlerts;
    }

    public void setSupportsAutoAlerts(boolean supportsAutoAlerts) {
        this.supportsAutoAlerts = supportsAutoAlerts;
    }

    /**
     * @return the hasGameCenter
     */
    public boolean hasGameCenter() {
        return hasGameCenter;
    }

    public void setHasGameCenter(boolean hasGameCenter) {
        this.hasGameCenter = hasGameCenter;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public List<String> getSchoolCodes() {
        return schoolCodes;
    }

    public void setSchoolCodes(List<String> schoolCodes) {
        this.schoolCodes = schoolCodes;
    }

    public void setExternalAudioUrl(String externalAudioUrl) {
        this.externalAudioUrl = externalAudioUrl;
    }

    public String getExternalAudioUrl() {
        return this.externalAudioUrl;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getSeason() {
        return this.season;
    }

    /**
     * @return the webSchedule
     */
    public String getWebSchedule() {
        return this.webSchedule;
    }

    public void setWebSchedule(String webSchedule) {
        this.webSchedule = webSchedule;
    }

    /**
     * @return the imageSchedule
     */
    public String getImageSchedule() {
        return this.imageSchedule;
    }

    public void setImageSchedule(String imageSchedule) {
        this.imageSchedule = imageSchedule;
    }

    public int getExpectedPeriods() {
        return expectedPeriods;
    }

    public void setExpectedPeriods(int expectedPeriods) {
        this.expectedPeriods = expectedPeriods;
    }

    /**
     * Falls back from display name to program name, sport name and sport code.
     */
    public String getBestName() {
        // Example: with displayName null and programName "Football", the first check swaps in
        // "Football" and the later checks do nothing because bestName is no longer null. An empty
        // string counts as a name and is returned, and if all four fields are null the result is
        // null.
        String bestName = this.getDisplayName();
        if (bestName == null)
            bestName = this.getProgramName();
        if (bestName == null)
            bestName = this.getSportName();
        if (bestName == null)
            bestName = this.getSportCode();
        return bestName;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public void setUrls(Map<String, String> urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        // Returns getBestName, so it can be null when all four name fields are null.
        return getBestName();
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: any field added, removed or reordered
        // here needs the same change there.
        dest.writeString(this.sportCode);
        dest.writeString(this.displayName);
        dest.writeString(this.abbreviation);
        dest.writeString(this.sportName);
        dest.writeString(this.programName);
        dest.writeString(this.thumbnail);
        dest.writeString(this.seasonStartDate);
        dest.writeString(this.seasonEndDate);
        dest.writeString(this.externalAudioUrl);
        dest.writeString(this.season);
        dest.writeString(this.webSchedule);
        dest.writeString(this.imageSchedule);
        dest.writeInt(this.expectedPeriods);

        // Each flag goes out as its own one-element array, matching the separate readBooleanArray
        // call for each flag on the read side.
        dest.writeBooleanArray(new boolean[]
                {this.isAlertable});
        dest.writeBooleanArray(new boolean[]
                {this.hidesScoreBoard});
        dest.writeBooleanArray(new boolean[]
                {this.supportsAutoAlerts});
        dest.writeBooleanArray(new boolean[]
                {this.hasGameCenter});
        dest.writeBooleanArray(new boolean[]
                {this.usesSchoolScoresTab});
        dest.writeBooleanArray(new boolean[]
                {this.usesConferenceScoresTab});
        dest.writeBooleanArray(new boolean[]
                {this.usesTop25ScoresTab});
        dest.writeStringList(this.schoolCodes);
        // The flags passed in are handed on, so the venue writes itself under the same parcelable
        // flags as this object.
        dest.writeParcelable(this.venue, flags);

        // Gson turns the map into a JSON object string, or into the literal null when urls is
        // null.
        String urlsJson = new Gson().toJson(this.urls);
        dest.writeString(urlsJson);
    }

    /**
     * The Android framework calls createFromParcel to rebuild a Sport from a parcel and newArray
     * to allocate typed arrays when Sport arrays are parcelled.
     */
    public static final Parcelable.Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel source) {
            return new Sport(source);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
