/*
 * Holds the live state of one sporting event, mostly as strings: scores, line scores, period,
 * clock, and counts for individual sports such as downs, fouls, bonus flags, runs, hits, errors
 * and balls and strikes. Eight setters replace null or empty input with a default, so scores read
 * "--", line score labels and line scores read "", and game intervals read "0". The constructor
 * runs those setters on the defaults, so a new object already holds these placeholders. All other
 * fields stay null or zero until set.
 */
package com.elvaria.android.model.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Model for score detail for a live sporting event
 */
public class EventDetail {

    private String type;
    private String periodLabel;
    private String period;
    private String additionalInfo;
    private String clock;
    private String teamInPossession;
    private String gameIntervalLabels;
    private String gameIntervals;
    private String scoreAway;
    private String scoreAwayRaw;
    private String scoreHome;
    private String scoreHomeRaw;
    private String lineScoreLabels;
    private String lineScoreHome;
    private String lineScoreAway;
    private String yardline;
    private String down;
    private String distance;

    private String foulsAway;
    private String foulsHome;
    private String runsAway;
    private String runsHome;
    private String hitsAway;
    private String hitsHome;
    private String errorsAway;
    private String errorsHome;
    private String outs;
    private String strikes;
    private String balls;
    private String batterName;
    private String pitcherName;

    @SerializedName("tv-station")
    private String tvStations;

    private String tournamentName;

    /**
     * These instance fields are set before the constructor body runs, so the setters it calls
     * already see them; no method here assigns them again.
     */
    private String defaultScore = "--";
    private String defaultLineScoreLabels = "";
    private String defaultLineScores = "";
    private String defaultGameIntervals = "0";

    private String week;

    /**
     * Primitive ints, so an unset count reads 0, not null.
     */
    private int timeoutsHome;
    private int timeoutsAway;
    private int timeoutsTotal;

    private String baseRunners;

    /**
     * Boxed Booleans, so each can be null as well as true or false; the is-getters return them
     * unchanged, and unboxing a null one into a boolean throws NullPointerException.
     */
    private Boolean awayBonus;
    private Boolean awayDoubleBonus;
    private Boolean homeBonus;
    private Boolean homeDoubleBonus;

    public EventDetail() {
        // Routes the defaults through the setters, which store them unchanged: for example
        // setLineScoreLabels("") fails the length check and falls back to defaultLineScoreLabels,
        // the same empty string.
        super();

        setScoreAway(this.defaultScore);
        setScoreAwayRaw(this.defaultScore);

        setScoreHome(this.defaultScore);
        setScoreHomeRaw(this.defaultScore);

        setLineScoreLabels(this.defaultLineScoreLabels);
        setLineScoreHome(this.defaultLineScores);
        setLineScoreAway(this.defaultLineScores);
        setGameIntervals(this.defaultGameIntervals);
    }

    public String getScoreAway() {
        return scoreAway;
    }

    /**
     *
     * @param scoreAway the scoreAway to set
     */
    public void setScoreAway(String scoreAway) {
        // Null and "" both fall back to "--"; any other value, even a single space, is kept as
        // given.
        if (scoreAway != null && scoreAway.length() > 0) {
            this.scoreAway = scoreAway;
        } else {
            this.scoreAway = this.defaultScore;
        }
    }

    public String getScoreAwayRaw() {
        return scoreAwayRaw;
    }

    /**
     *
     * @param scoreAwayRaw the scoreAwayRaw to set
     */
    public void setScoreAwayRaw(String scoreAwayRaw) {
        // Same rule as setScoreAway, applied to its own field, so the raw and plain away scores
        // can hold different values.
        if (scoreAwayRaw != null && scoreAwayRaw.length() > 0) {
            this.scoreAwayRaw = scoreAwayRaw;
        } else {
            this.scoreAwayRaw = this.defaultScore;
        }
    }

    public String getScoreHome() {
        return scoreHome;
    }

    /**
     *
     * @param scoreHome the scoreHome to set
     */
    public void setScoreHome(String scoreHome) {
        // Example: setScoreHome("") stores "--", while setScoreHome("14") stores "14".
        if (scoreHome != null && scoreHome.length() > 0) {
            this.scoreHome = scoreHome;
        } else {
            this.scoreHome = this.defaultScore;
        }
    }

    public String getScoreHomeRaw() {
        return scoreHomeRaw;
    }

    /**
     *
     * @param scoreHomeRaw the scoreHomeRaw to set
     */
    public void setScoreHomeRaw(String scoreHomeRaw) {
        // Null or "" stores "--", the same default as the plain home score.
        if (scoreHomeRaw != null && scoreHomeRaw.length() > 0) {
            this.scoreHomeRaw = scoreHomeRaw;
        } else {
            this.scoreHomeRaw = this.defaultScore;
        }
    }

    public String getLineScoreLabels() {
        return lineScoreLabels;
    }

    /**
     *
     * @param lineScoreLabels the lineScoreLabels
     */
    public void setLineScoreLabels(String lineScoreLabels) {
        // Because the fallback is itself "", this check only changes the outcome for null, which
        // is stored as "".
        if (lineScoreLabels != null && lineScoreLabels.length() > 0) {
            this.lineScoreLabels = lineScoreLabels;
        } else {
            this.lineScoreLabels = this.defaultLineScoreLabels;
        }
    }

    public String getLineScoreHome() {
        return lineScoreHome;
    }

    /**
     *
     * @param lineScoreHome the lineScoreHome to set
     */
    public void setLineScoreHome(String lineScoreHome) {
        // Null or "" stores "", the same default the away line score uses.
        if (lineScoreHome != null && lineScoreHome.length() > 0) {
            this.lineScoreHome = lineScoreHome;
        } else {
            this.lineScoreHome = this.defaultLineScores;
        }
    }

    public String getLineScoreAway() {
        return lineScoreAway;
    }

    /**
     *
     * @param lineScoreAway the lineScoreAway to set
     */
    public void setLineScoreAway(String lineScoreAway) {
        // Null or "" stores "", matching the home side.
        if (lineScoreAway != null && lineScoreAway.length() > 0) {
            this.lineScoreAway = lineScoreAway;
        } else {
            this.lineScoreAway = this.defaultLineScores;
        }
    }

    public String getGameIntervals() {
        return gameIntervals;
    }

    /**
     *
     * @param gameIntervals the gameIntervals to set
     */
    public void setGameIntervals(String gameIntervals) {
        // Null or "" stores "0", so the field holds "0" until a non-empty value arrives.
        if (gameIntervals != null && gameIntervals.length() > 0) {
            this.gameIntervals = gameIntervals;
        } else {
            this.gameIntervals = this.defaultGameIntervals;
        }
    }

    public String getPeriod() {
        return this.period;
    }

    public void setPeriod(String period) {
        // Unlike the score setters, this one stores null or "" as given.
        this.period = period;
    }

    public String getClock() {
        return clock;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public String getTeamInPossession() {
        return teamInPossession;
    }

    public void setTeamInPossession(String teamInPossession) {
        this.teamInPossession = teamInPossession;
    }

    public String getGameIntervalLabels() {
        return gameIntervalLabels;
    }

    public void setGameIntervalLabels(String gameIntervalLabels) {
        this.gameIntervalLabels = gameIntervalLabels;
    }

    public String getPeriodLabel() {
        return this.periodLabel;
    }

    public void setPeriodLabel(String periodLabel) {
        this.periodLabel = periodLabel;
    }

    public String getYardline() {
        return yardline;
    }

    public void setYardline(String yardline) {
        this.yardline = yardline;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    /**
     * @return tournamentName
     */
    public String getTournamentName() {
        return this.tournamentName;
    }

    /**
     * @param tournamentName - name of Tournament
     */
    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setTimeoutsAway(int timeoutsAway) {
        // Timeout counts are stored as given, with no relation enforced to timeoutsTotal.
        this.timeoutsAway = timeoutsAway;
    }

    public int getTimeoutsAway() {
        return this.timeoutsAway;
    }

    public void setTimeoutsHome(int timeoutsHome) {
        this.timeoutsHome = timeoutsHome;
    }

    public int getTimeoutsHome() {
        return this.timeoutsHome;
    }

    public void setTimeoutsTotal(int timeoutsTotal) {
        this.timeoutsTotal = timeoutsTotal;
    }

    public int getTimeoutsTotal() {
        return this.timeoutsTotal;
    }

    public String getTvStations() {
        return tvStations;
    }

    public void setTvStations(String tvStations) {
        this.tvStations = tvStations;
    }

    public String getFoulsHome() {
        return foulsHome;
    }

    public void setFoulsHome(String foulsHome) {
        this.foulsHome = foulsHome;
    }

    public String getFoulsAway() {
        return this.foulsAway;
    }

    public void setFoulsAway(String foulsAway) {
        this.foulsAway = foulsAway;
    }

    public Boolean isAwayBonus() {
        return awayBonus;
    }

    public void setAwayBonus(Boolean awayBonus) {
        this.awayBonus = awayBonus;
    }

    public Boolean isAwayDoubleBonus() {
        return awayDoubleBonus;
    }

    public void setAwayDoubleBonus(Boolean awayDoubleBonus) {
        this.awayDoubleBonus = awayDoubleBonus;
    }

    public Boolean isHomeBonus() {
        return homeBonus;
    }

    public void setHomeBonus(Boolean homeBonus) {
        this.homeBonus = homeBonus;
    }

    public Boolean isHomeDoubleBonus() {
        return homeDoubleBonus;
    }

    public void setHomeDoubleBonus(Boolean homeDoubleBonus) {
        this.homeDoubleBonus = homeDoubleBonus;
    }

    public String getErrorsAway() {
        return this.errorsAway;
    }

    public void setErrorsAway(String errorsAway) {
        this.errorsAway = errorsAway;
    }

    public String getErrorsHome() {
        return this.errorsHome;
    }

    public void setErrorsHome(String errorsHome) {
        this.errorsHome = errorsHome;
    }

    public String getHitsAway() {
        return this.hitsAway;
    }

    public void setHitsAway(String hitsAway) {
        this.hitsAway = hitsAway;
    }

    public String getHitsHome() {
        return this.hitsHome;
    }

    public void setHitsHome(String hitsHome) {
        this.hitsHome = hitsHome;
    }

    public String getRunsAway() {
        return this.runsAway;
    }

    public void setRunsAway(String runsAway) {
        this.runsAway = runsAway;
    }

    public String getRunsHome() {
        return this.runsHome;
    }

    public void setRunsHome(String runsHome) {
        this.runsHome = runsHome;
    }

    public String getBaseRunners() {
        return baseRunners;
    }

    public void setBaseRunners(String baseRunners) {
        this.baseRunners = baseRunners;
    }

    public String getStrikes() {
        // Balls, strikes and outs are strings like the other stats, so comparing them as numbers
        // needs parsing first.
        return this.strikes;
    }

    public void setStrikes(String strikes) {
        this.strikes = strikes;
    }

    public String getBalls() {
        return this.balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getOuts() {
        return this.outs;
    }

    public void setOuts(String outs) {
        this.outs = outs;
    }

    public String getBatterName() {
        return this.batterName;
    }

    public void setBatterName(String batterName) {
        this.batterName = batterName;
    }

    public String getPitcherName() {
        return this.pitcherName;
    }

    public void setPitcherName(String pitcherName) {
        this.pitcherName = pitcherName;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        // type and additionalInfo have no setters, so they stay null unless something writes the
        // fields directly, for example through reflection.
        return type;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
