/*
 * Holds one play from a game as plain fields, set and read through accessors with no checks or
 * defaults. Several accessors are named differently from their fields: participant goes through
 * getParticipantCode, the down, distance, possession and yardline fields through the getFootball
 * and setFootball methods, and abbreviation through getTeamNameAbbreviation.
 */
package com.elvaria.android.model.schedule;

/**
 * Class holding data about a play from a game
 */
public class Play {
    /**
     * Boxed Integer, so it stays null until set.
     */
    private Integer sequenceId;
    private String text;
    private String participant;
    private String time;
    private String scoreAway;
    private String scoreHome;
    /**
     * Boxed Boolean, so getIsScoringPlay can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean isScoringPlay;
    private String imageUrl;

    private String down;
    private String distance;
    private String possession;
    private String yardline;
    private String abbreviation;

    private String pitcherName;

    public String getPitcherName() {
        return pitcherName;
    }

    public void setPitcherName(String pitcherName) {
        this.pitcherName = pitcherName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the participant field; the setter stores any string, null included.
     */
    public String getParticipantCode() {
        return participant;
    }

    public void setParticipantCode(String participant) {
        this.participant = participant;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScoreAway() {
        return scoreAway;
    }

    public void setScoreAway(String scoreAway) {
        this.scoreAway = scoreAway;
    }

    public String getScoreHome() {
        return scoreHome;
    }

    public void setScoreHome(String scoreHome) {
        this.scoreHome = scoreHome;
    }

    public Boolean getIsScoringPlay() {
        return isScoringPlay;
    }

    public void setIsScoringPlay(Boolean isScoringPlay) {
        this.isScoringPlay = isScoringPlay;
    }

    public Integer getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFootballDown() {
        return this.down;
    }

    public void setFootballDown(String down) {
        this.down = down;
    }

    public String getFootballDistance() {
        return this.distance;
    }

    public void setFootballDistance(String distance) {
        this.distance = distance;
    }

    public String getFootballPossession() {
        return this.possession;
    }

    public void setFootballPossession(String possession) {
        this.possession = possession;
    }

    public String getFootballYardline() {
        return this.yardline;
    }

    public void setFootballYardline(String yardline) {
        this.yardline = yardline;
    }

    public String getTeamNameAbbreviation() {
        return this.abbreviation;
    }

    public void setTeamNameAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
