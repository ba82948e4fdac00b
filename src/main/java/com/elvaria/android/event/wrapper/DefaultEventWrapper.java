package com.elvaria.android.event.wrapper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.view.state.IconType;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.media.AssetLink;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.news.ArticleType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Network;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.model.schedule.Venue;
import com.elvaria.android.model.utils.OrdinalValueUtil;
import com.elvaria.android.model.utils.SummaryText;
import com.elvaria.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Convenience class for accessing hydrated event attributes.
 */
public class DefaultEventWrapper implements EventWrapper {

    // Default Event wrapper hard-coded text values
    public static final String AD_HOC_MEDIA_EVENT = "adhocmediaevent";
    public static final String MEDIA_EVENT = "mediaevent";
    public static final String DATE_TIME_TYPE_N_A = "n/a";
    public static final String DATE_TIME_TYPE_TBA = "tba";
    public static final String DATE_TIME_TYPE_ALL_DAY = "all_day";
    public static final String DATE_TIME_TYPE_DATE_TIME = "date_time";
    public static final String DATE_TIME_TYPE_NA = "na";
    public static final String EMPTY_LINE_SCORE_FILLER = " ";
    public static final String TV_STATION_SEPARATOR = ", ";
    public static final String INVALID_DATE = "";

    /**
     * The event date hard-coded default format
     */
    private static final String DEFAULT_EVENT_DATE_FORMAT = "EEE, MMM d";

    /**
     * The date time type value for TBA events
     */
    private static final String DEFAULT_EVENT_TBA_FORMAT = "tba";

    /**
     * The event in-progress clock hard-coded default format
     */
    private static final String DEFAULT_IN_PROGRESS_CLOCK_FORMAT = "h:mm a";

    /**
     * The Event associated with this wrapper
     */
    protected Event mEvent;

    /**
     * A null event is accepted. Most accessors then return null, empty text, zero or Unknown.
     */
    public DefaultEventWrapper (Event event) {
        setEvent(event);
    }

    /**
     * Sets the event to wrap
     * 
     * @param event
     */
    public void setEvent (Event event) {
        mEvent = event;
    }

    /**
     * Gets the event being wrapped
     * @return the event
     */
    public Event getEvent () {
        return mEvent;
    }

    /**
     * Returns the local event date as a string.  If the event date is TBA and a TBA pattern is given,
     * the date is formatted with the TBA pattern.
     * 
     * @param context the Android context
     * @param pattern the date time pattern to format the date
     * @param tbaPattern the date time pattern for TBA events
     * @return the local event date string using the date time pattern
     */
    public String getEventDate (Context context, String pattern, String tbaPattern) {
        String formattedDate = null;

        // Default to invalid date
        if (mEvent != null) {
            String dateTimeType = mEvent.getDateTimeType();

            // An empty, "na" or "n/a" type means there is no date. In that case the method returns
            // null, not INVALID_DATE.
            boolean isValidDate = !TextUtils.isEmpty(dateTimeType) && !DATE_TIME_TYPE_NA.equalsIgnoreCase(dateTimeType) && !DATE_TIME_TYPE_N_A.equalsIgnoreCase(dateTimeType);
            if (isValidDate) { // have a valid date
                String eventDate = mEvent.getEventDate();

                // The TBA pattern is used only when it is given and the type is "tba". Otherwise
                // the normal pattern also formats TBA events.
                if (tbaPattern != null && DATE_TIME_TYPE_TBA.equalsIgnoreCase(dateTimeType)) {
                    formattedDate = SLUIDateUtil.formatDateTimeToLocal(eventDate, tbaPattern);
                }
                else {
                    formattedDate = SLUIDateUtil.formatDateTimeToLocal(eventDate, pattern);
                }
            }
        }

        // return the formatted date
        return formattedDate;
    }

    /**
     * Gets the local event date as a string
     * @param context the Android context
     * @param pattern the date time pattern to format the date
     * @return the local event date
     */
    public String getEventDate (Context context, String pattern) {
        return getEventDate(context, pattern, null);
    }

    /**
     * Gets the local event date as a string using the default format
     * @param context the Android context
     * @return the formatted event date
     */
    public String getEventDate(Context context) {
        return getEventDate(context, DEFAULT_EVENT_DATE_FORMAT);
    }

    /**
     * @return true if the {@link Event} date time type is "TBA" (To Be Announced).
     */
    public boolean isEventTBA() {
        return mEvent != null && DATE_TIME_TYPE_TBA.equalsIgnoreCase(mEvent.getDateTimeType());
    }

    /**
     * Returns a String readable by the user that contains the current status of this game.
     * 
     * @param context the Android context
     * @return If the game has not started yet, then the game's scheduled start time is returned.
     *         Otherwise, if the game has started, then the game's clock
     *         (i.e. "4:56 Second Period") is returned.
     */
    public String getEventStatus(Context context) {
        // Order matters here. FINAL and CANCELLED return before the date type is examined, so a
        // finished game shows its result text even with no date. DELAYED and POSTPONED are reached
        // only when the date type is not empty, "na", "n/a", "tba" or "all_day"; a TBA game that
        // is delayed therefore shows the TBA text. Statuses not handled below fall through to
        // INVALID_DATE.
        if (mEvent != null) {
            EventStatus status = mEvent.getEventStatus();

            // final event abort early
            if (EventStatus.FINAL.equals(status)) {
                return context.getString(R.string.text_final);
            }
            else if (EventStatus.CANCELLED.equals(status)) {
                return context.getString(R.string.text_cancelled);
            }

            // handle all other cases
            String dateStartTime = mEvent.getEventDate();
            String dateTimeType = mEvent.getDateTimeType();

            // valid date time is date_time type and date is not null
            boolean isValidStartDateTime = DATE_TIME_TYPE_DATE_TIME.equalsIgnoreCase(dateTimeType) && dateStartTime != null;
            if (TextUtils.isEmpty(dateTimeType)) {
                return INVALID_DATE;
            }
            else if (DATE_TIME_TYPE_NA.equalsIgnoreCase(dateTimeType) || DATE_TIME_TYPE_N_A.equalsIgnoreCase(dateTimeType)) {
                return INVALID_DATE;
            }
            else if (DATE_TIME_TYPE_TBA.equalsIgnoreCase(dateTimeType)) {
                return context.getString(R.string.text_tba);
            }
            else if (DATE_TIME_TYPE_ALL_DAY.equalsIgnoreCase(dateTimeType)) {
                return context.getString(R.string.text_all_day);
            }
            else if (EventStatus.DELAYED.equals(status)) {
                return context.getString(R.string.text_delayed);
            }
            else if (EventStatus.POSTPONED.equals(status)) {
                return context.getString(R.string.text_postponed);
            }
            else if (EventStatus.CANCELLED.equals(status)) {
                return context.getString(R.string.text_cancelled);
            }
            else if (status == null) { // default game state handling
                if (isValidStartDateTime) {
                    return SLUIDateUtil.formatDateTimeToLocal(dateStartTime, DEFAULT_IN_PROGRESS_CLOCK_FORMAT);
                }
                else {
                    return INVALID_DATE;
                }
            }
            else if (EventStatus.SCHEDULED.equals(status) || EventStatus.PRE_GAME.equals(status)) {
                // Scheduled and pregame events show the start time whenever a date exists,
                // whatever the date type. With no date they show the pregame text.
                if (dateStartTime == null) {
                    return context.getString(R.string.text_pregame);
                }
                else {
                    return SLUIDateUtil.formatDateTimeToLocal(dateStartTime, DEFAULT_IN_PROGRESS_CLOCK_FORMAT);
                }
            }
            else if (EventStatus.IN_PROGRESS.equals(status)) {
                if (mEvent.getDetails() != null) {
                    // Example: clock "4:56" with label "Second Period" gives "4:56 Second Period".
                    // A clock alone or a label alone is returned without a space.
                    StringBuilder gameClock = new StringBuilder();

                    // details are stubbed in, check for clock and label, otherwise use default clock
                    if (!TextUtils.isEmpty(mEvent.getDetails().getClock())) {
                        gameClock.append(mEvent.getDetails().getClock());
                    }

                    String gamePeriodLabel = mEvent.getDetails().getPeriodLabel();

                    // display the ordinal of the period if we don't have a label, or period label is set to 0
                    if (TextUtils.isEmpty(gamePeriodLabel) || "0".equals(gamePeriodLabel)) {
                        gamePeriodLabel = OrdinalValueUtil.getOrdinalValue(mEvent.getDetails().getPeriod());
                    }

                    // display the period label
                    if (!TextUtils.isEmpty(gamePeriodLabel) && !"0".equals(gamePeriodLabel)) {

                        // add spacing between date and period label
                        if (gameClock.length() > 0) {
                            gameClock.append(" ");
                        }
                        gameClock.append(gamePeriodLabel);
                    }

                    // do we have nothing extra? then display in progress
                    String gameStatus = gameClock.toString();
                    // With neither a clock nor a label, the start time is shown if a date exists.
                    // The in-progress text is used only when there is no date.
                    if (TextUtils.isEmpty(gameStatus)) {
                        if (dateStartTime == null) { // final check for in progress
                            return context.getString(R.string.text_in_progress);
                        }
                        else {
                            gameStatus = SLUIDateUtil.formatDateTimeToLocal(dateStartTime, DEFAULT_IN_PROGRESS_CLOCK_FORMAT);
                        }
                    }
                    return gameStatus;
                }
                else {
                    // default case
                    if (isValidStartDateTime) {
                        return SLUIDateUtil.formatDateTimeToLocal(dateStartTime, DEFAULT_IN_PROGRESS_CLOCK_FORMAT);
                    }
                    else {
                        return INVALID_DATE;
                    }
                }
            }
        }
        return INVALID_DATE;
    }

    /**
     * Gets a <code>String</code> representing a summarized description of the EventStatus.
     * 
     * @param context the Android context
     * @return A summarized description the EventStatus.
     */
    public String getEventSummary (Context context) {
        if (mEvent != null) {
            String date = getEventDate(context);

            EventStatus status = mEvent.getEventStatus();

            // stays null when there is no valid data
            String description = null;
            // Null is returned when there is no usable date. IN_PROGRESS defers to
            // getInProgressEventSummary, which subclasses can override.
            if (status != null) {
                if (status.equals(EventStatus.IN_PROGRESS)) {
                    description = getInProgressEventSummary(context);
                }
                else if (!TextUtils.isEmpty(date)) {
                    description = date;
                }
            }
            else if (!TextUtils.isEmpty(date)) {
                description = date;
            }
            return description;
        }
        return null;
    }

    /**
     * Gets the event description
     * @param context the Android context
     * @return the event description, or null if there is no event
     */
    public String getEventDescription (Context context) {
        return (mEvent == null) ?
                null : mEvent.getDescription(); // need a null return value
    }

    /**
     * Return the event name that may be displayed as the title.  For example, "Tulane vs LSU"
     * @param context the Android context
     * @return the event name
     */
    public String getEventName (Context context) {
        if (mEvent == null) {
            return null; // need null return value
        } else {
            String eventName = getEvent().getName();
            // The "Away vs Home" fallback is used only for head-to-head events that have no name
            // of their own.
            if (TextUtils.isEmpty(eventName) && getEvent().isHeadToHead()) {
                eventName = getAwayTeamName() + " vs " + getHomeTeamName();
            }
            return eventName;
        }
    }

    /**
     * Returns summarized text for the event summary box during "in progress" events.
     *
     * By default, this creates a summary of the game with the date (ex. Sun, Feb 2)
     *
     * @param context the Android context
     * @return the formatted summary text
     */
    public String getInProgressEventSummary(Context context) {
        return getEventDate(context);
    }

    /**
     * Creates "in progress" summary text for the event summary box for a single participant.
     *
     * By default, this only displays the team's record.
     * (ex. 2-2)
     *
     * @param context the Android context
     * @param designator the event team designator for which to get the in progress summary text
     * @return the formatted summary text component
     */
    public SummaryText getInProgressParticipantSummary(Context context, EventTeamDesignator designator) {
        return new SummaryText().withText(getTeamRecordForDesignator(designator));
    }

    /**
     * Gets the event image asset icon url
     * 
     * @param context the android context
     * @return the event image asset icon url
     */
    public String getEventIconUrl(Context context) {
        String eventIconUrl = null;
        if (mEvent != null) {
            final SLAppState appState = getAppState(context);
            // Stays null when there is no event or no app state, for example with a null context.
            if (appState != null) {
                eventIconUrl = getEventIconUrl(appState, mEvent.getSportCode());
            }
        }

        return eventIconUrl;
    }

    /**
     * Gets the event wrapped image asset thumbnail url
     * 
     * @param context the android context
     * @return the event wrapped image asset thumbnail url
     */
    public String getEventThumbnailUrl(Context context) {
        return null;
    }

    /**
     * Gets the event icon url
     * 
     * @param appState the current session state holder
     * @param sportCode the sport code for the icon
     * @return the event icon url
     */
    public static String getEventIconUrl (SLAppState appState, String sportCode) {
        String iconUrl = null;
        // Returns null when the app configuration has no "sportIcon" feed. appState must not be
        // null.
        Feed feedSportIcon = appState.getAppConfigManager().getFeedByType("sportIcon");
        if (feedSportIcon != null) {
            iconUrl = appState.getAppConfigManager().getPopulatedFeedUrl(
                    feedSportIcon, "sportIconWidth", "44", "sportCode", sportCode);
        }
        return iconUrl;
    }

    /**
     * Gets the home team record in the format 'X-Y'.
     * @param context the Android context
     * @return the home team record, or null if not available
     */
    public String getHomeTeamRecord(Context context) {
        return getTeamRecordForDesignator(EventTeamDesignator.Home);
    }

    /**
     * Gets the away team record in the format 'X-Y'.
     * @param context the Android context
     * @return the away team record, or null if not available
     */
    public String getAwayTeamRecord(Context context) {
        return getTeamRecordForDesignator(EventTeamDesignator.Away);
    }


    /**
     * Returns the team record for the specified event team designator.
     *
     * Format: X-Y[-Z]
     *
     * @param designator the team designator (home or away)
     * @return the team record text formatted
     */
    public String getTeamRecordForDesignator (EventTeamDesignator designator) {
        String record = null;
        Participant participant = getParticipantForDesignator(designator);
        // Wins and losses are both required, otherwise the result is null. Draws are added only
        // when present. Example: 10 wins and 2 losses give "10-2"; adding 1 draw gives "10-2-1".
        if (participant != null && participant.getRecord() != null &&
                participant.getRecord().getWins() != null &&
                participant.getRecord().getLosses() != null) {
            StringBuilder recordStr = new StringBuilder();
            recordStr.append(participant.getRecord().getWins() + "-" + participant.getRecord().getLosses());
            if (participant.getRecord().getDraws() != null) {
                recordStr.append("-" + participant.getRecord().getDraws());
            }
            record = recordStr.toString();
        }
        return record;
    }

    /**
     * Gets the away team participant
     * @return the away team participant, or null if not found
     */
    public Participant getAwayTeamParticipant() {
        return getParticipantForDesignator(EventTeamDesignator.Away);
    }

    /**
     * Gets the home team participant
     * @return the home team participant, or null if not found
     */
    public Participant getHomeTeamParticipant() {
        return getParticipantForDesignator(EventTeamDesignator.Home);
    }

    /**
     * Gets a participant using the home or away event team designator
     * @param designator the event team designator
     * @return the participant for the designator, or null if not found
     */
    public Participant getParticipantForDesignator (EventTeamDesignator designator) {
        if (designator != null &&
                mEvent != null && mEvent.getParticipants() != null) {
            // The first participant with this designator wins. Null participants and those with no
            // home/away value are skipped.
            for (Participant participant : mEvent.getParticipants()) {
                if (participant != null && participant.getHomeOrAway() != null) {
                    EventTeamDesignator eventTeamDesignator = EventTeamDesignator.fromValue(participant.getHomeOrAway());
                    if (eventTeamDesignator.equals(designator)) {
                        return participant;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets the call to action for the game based on the event status and the broadcasting media asset.
     * @param context the Android context
     * @param useCallToActionForMediaOnly indicates whether a call to action for media only
     * @return the formatted call to action string
     */
    public String getCallToAction(Context context, boolean useCallToActionForMediaOnly) {
        if (mEvent == null) {
            return null;
        }

        String callToAction = null;

        // With useCallToActionForMediaOnly set, no status text is chosen, so the result stays null
        // unless a live media asset sets it below. Statuses not listed here also leave it null.
        // DELAYED shares the follow-live text with IN_PROGRESS.
        if (mEvent.getEventStatus() != null && !useCallToActionForMediaOnly) {
            if(mEvent.getEventStatus().equals(EventStatus.FINAL) || mEvent.getEventStatus().equals((EventStatus.CANCELLED))) {
                callToAction = context.getString(R.string.text_postgame); //switch with respect to event status
            }else if(mEvent.getEventStatus().equals(EventStatus.SCHEDULED) || mEvent.getEventStatus().equals((EventStatus.PRE_GAME))) {
                callToAction = context.getString(R.string.text_pregame); //switch with respect to event status
            }
            else if(mEvent.getEventStatus().equals(EventStatus.IN_PROGRESS)){
                callToAction = context.getString(R.string.text_follow_live);
            }
            else if(mEvent.getEventStatus().equals(EventStatus.DELAYED)){
                callToAction = context.getString(R.string.text_follow_live);
            }
            else if(mEvent.getEventStatus().equals(EventStatus.POSTPONED)){
                callToAction = context.getString(R.string.text_postponed);
            }
        }

        // When the sport for the code is unknown or has no game center, the method returns here
        // with the status text. With no sport code this check is skipped, and the media override
        // below still applies.
        if (getEvent() != null && getEvent().getSportCode() != null) {
            Sport sport = null;
            if(getAppState(context) != null){
                sport = getAppState(context).getSportBySportCode(getEvent().getSportCode());
            }
            // Sports without a game center get no media call to action
            if (sport == null || !sport.hasGameCenter()) {
                return callToAction;
            }
        }

        // Below API level 14 only the status text is returned. The media text is applied last, so
        // it replaces any status text chosen above.
        if (Build.VERSION.SDK_INT >= 14) {
            Media eventAsset = AssetUtils.getPrimaryMediaAsset(mEvent.getAssets());
            if (eventAsset != null && AssetUtils.isBroadcastingMediaAsset(eventAsset)) {

                // The asset's type decides the text, case-insensitively. A broadcasting asset of
                // any other type leaves the status text in place.
                if("audio".equalsIgnoreCase(eventAsset.getType())){
                    callToAction = context.getString(R.string.text_listen_live);
                }else if("video".equalsIgnoreCase(eventAsset.getType())){
                    callToAction = context.getString(R.string.text_watch_live);
                }
            }
        }

        return callToAction;
    }

    /**
     * Gets the home team abbreviation
     * @param context the Android context
     * @return the home team abbreviation
     */
    public String getHomeTeamAbbreviation(Context context) {
        Participant participant = getHomeTeamParticipant();
        return participant != null ? participant.getSchoolAbbreviation() : null;
    }

    /**
     * Gets the away team abbreviation
     * @param context the Android context
     * @return the away team abbreviation
     */
    public String getAwayTeamAbbreviation(Context context) {
        Participant participant = getAwayTeamParticipant();
        return participant != null ? participant.getSchoolAbbreviation() : null;
    }

    /**
     * Gets the home team best name
     * @param context the android context
     * @return gets the home team best alias, name, abbreviation, then code
     */
    public String getHomeTeamBestName(Context context) {
        return getTeamBestName(context, EventTeamDesignator.Home);
    }
    /**
     * Gets the away team best name
     * @param context the android context
     * @return gets the away team best alias, name, abbreviation, then code
     */
    public String getAwayTeamBestName(Context context) {
        return getTeamBestName(context, EventTeamDesignator.Away);
    }

    /**
     * Gets the team best name from the event
     * @param context the android context
     * @param designator the event team designator type (home or away)
     * @return the team best name
     */
    public String getTeamBestName(Context context, EventTeamDesignator designator) {
        if (designator == null) {
            return null;
        }

        Participant participant = getParticipantForDesignator(designator);
        return getBestNameForParticipant(context, participant);
    }

    /**
     * Chooses the best available name to display for a participant
     * @param context the android context
     * @param participant the participant
     * @return the alias, name, abbreviation or code of the participant, whichever is first available
     */
    public String getBestNameForParticipant (Context context, Participant participant) {
        String bestName = null;
        if (participant != null) {
            bestName = participant.getSchoolAlias();
            if (TextUtils.isEmpty(bestName)) {
                bestName = participant.getSchoolName();
                if (TextUtils.isEmpty(bestName)) {
                    bestName = participant.getSchoolAbbreviation();
                    if (TextUtils.isEmpty(bestName)) {
                        bestName = participant.getSchoolCode();
                    }
                }
            }
        }
        return bestName;
    }

    /**
     * Gets the home team alias if not empty otherwise the home team name.
     *
     * @return the home team alias if not empty otherwise the home team name
     */
    public String getHomeTeamAlias() {
        String schoolAlias = null;
        Participant homeTeam = getHomeTeamParticipant();
        if (homeTeam != null){
            schoolAlias = homeTeam.getSchoolAlias();
            if(TextUtils.isEmpty(schoolAlias)){
                schoolAlias = homeTeam.getSchoolName();
            }
        }
        return schoolAlias;
    }
    /**
     * Gets the away team alias if not empty otherwise the away team name.
     *
     * @return the away team alias if not empty otherwise the away team name
     */
    public String getAwayTeamAlias() {
        String schoolAlias = null;
        Participant awayTeam = getAwayTeamParticipant();
        if (awayTeam != null){
            schoolAlias = awayTeam.getSchoolAlias();
            if(TextUtils.isEmpty(schoolAlias)){
                schoolAlias = awayTeam.getSchoolName();
            }
        }
        return schoolAlias;
    }

    /**
     * Gets the school name
     * @param designator the event team designator type (home or away)
     * @return the school name
     */
    public String getSchoolNameForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        return participant != null ? participant.getSchoolName() : null;
    }

    /**
     * Gets the national ranking using the team event designator, or -1 if there is none.
     *
     * @param designator the event team designator
     * @return the national rank
     */
    public int getSchoolNationalRankForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        // -1 stands for "no rank" when the participant, record or rank is missing.
        return participant != null && participant.getRecord() != null && participant.getRecord().getNationalRank() != null ?
                participant.getRecord().getNationalRank().intValue() : -1;
    }

    /**
     * Gets the school alias
     * @param designator the event team designator type (home or away)
     * @return the school alias
     */
    public String getSchoolAliasForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        return participant != null ? participant.getSchoolAlias() : null;
    }

    /**
     * Gets the school abbreviation.
     *
     * @param designator the event team designator type (home or away)
     * @return the school abbreviation
     */
    public String getSchoolAbbreviationForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        return participant != null ? participant.getSchoolAbbreviation() : null;
    }

    /**
     * Gets the school code
     * @param designator the event team designator type (home or away)
     * @return the school code
     */
    public String getSchoolCodeForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        return participant != null ? participant.getSchoolCode() : null;
    }

    /**
     * Gets which team is in possession, or unknown if possession cannot be determined
     *
     * @param context the android context
     * @return the team in possession
     */
    public EventTeamDesignator getTeamInPossession (Context context) {
        // Possession is reported only for in-progress events with details and a possession value.
        // Every other case gives Unknown.
        if (mEvent == null || mEvent.getDetails() == null) {
            return EventTeamDesignator.Unknown;
        }

        EventStatus status = mEvent.getEventStatus();
        if (!EventStatus.IN_PROGRESS.equals(status)) {
            return EventTeamDesignator.Unknown;
        }

        String teamInPossession = mEvent.getDetails().getTeamInPossession();
        if (teamInPossession == null) {
            return EventTeamDesignator.Unknown;
        }

        // Get the team in possessions home or away designator if one exists
        EventTeamDesignator teamInPossessionDesignator = EventTeamDesignator.fromValue(teamInPossession);

        if (teamInPossessionDesignator.equals(EventTeamDesignator.Unknown)) {

            // Check if the team in possesion is present if the home or away participants
            if (getAwayTeamParticipant() != null && teamInPossession.equalsIgnoreCase(getAwayTeamParticipant().getSchoolCode())) {
                teamInPossessionDesignator = EventTeamDesignator.Away;
            }
            if (getHomeTeamParticipant() != null && teamInPossession.equalsIgnoreCase(getHomeTeamParticipant().getSchoolCode())) {
                teamInPossessionDesignator = EventTeamDesignator.Home;
            }
        }

        return teamInPossessionDesignator;
    }

    /**
     * Gets the home team score
     *
     * @param context the android context
     * @return the home team score, or "--" if the game has not started or the team score is unknown
     */
    public String getHomeTeamScore(Context context) {
        String defaultScore = "--";
        String scoreText = null;
        if (mEvent != null && mEvent.getDetails() != null) {

            // need to compare raw score with score home because score home can have a (.0) appended to it.
            if (!TextUtils.isEmpty(mEvent.getDetails().getScoreHomeRaw()) &&
                    !TextUtils.isEmpty(mEvent.getDetails().getScoreHome()) &&
                    mEvent.getDetails().getScoreHomeRaw().contains("--") &&
                    !mEvent.getDetails().getScoreHome().contains("--")) {
                scoreText = mEvent.getDetails().getScoreHome();

            } else {
                // Get the properly formated raw score
                scoreText = mEvent.getDetails().getScoreHomeRaw();
                scoreText = stripScoreDecimal(scoreText);
            }
        }

        // Set the final score or the default score
        if (TextUtils.isEmpty(scoreText)) {
            scoreText = defaultScore;
        }
        return scoreText;
    }

    /**
     * Gets the away team score
     * @param context the android context
     * @return the away team score, or "--" if unknown
     */
    public String getAwayTeamScore(Context context) {
        String defaultScore = "--";
        String scoreText = null;
        if (mEvent != null && mEvent.getDetails() != null) {

            // need to compare raw score with score away because score away can have a (.0) appended to it.
            if (!TextUtils.isEmpty(mEvent.getDetails().getScoreAwayRaw()) &&
                    !TextUtils.isEmpty(mEvent.getDetails().getScoreAway()) &&
                    mEvent.getDetails().getScoreAwayRaw().contains("--") &&
                    !mEvent.getDetails().getScoreAway().contains("--")) {
                scoreText = mEvent.getDetails().getScoreAway();

            } else {
                // Get the properly formated raw score
                scoreText = mEvent.getDetails().getScoreAwayRaw();
                scoreText = stripScoreDecimal(scoreText);
            }
        }

        // Set the final score or the default score
        if (TextUtils.isEmpty(scoreText)) {
            scoreText = defaultScore;
        }
        return scoreText;
    }

    /**
     * Returns the score with its decimal trimmed or the original value. Example: 14.0 returns 14.
     *
     * @param scoreText the score text to strip the decimal from it not negative
     * @return the score with its decimal trimmed or the original value
     */
    private String stripScoreDecimal (String scoreText) {
        // Values containing a dash, such as "--", are returned unchanged. Only an exact ".0"
        // fraction is removed: "14.0" gives "14", while "14.5" and "14.00" stay as they are. The
        // split limit of 2 keeps "1.0.0" whole, because its tail is "0.0" and not "0".
        if (scoreText != null && !scoreText.contains("-") && !scoreText.isEmpty() ) {

            // Split and strip the decimal if (.0) as part of the score
            String[] splitScoreString = scoreText.split("\\.", 2);

            // Strip out .0
            scoreText = splitScoreString.length > 1 && splitScoreString[1].equals("0") ? splitScoreString[0] : scoreText;
        }
        return scoreText;
    }

    /**
     * Gets the home team logo image url
     * @param context the Android context
     * @return the home team logo image url
     */
    public String getHomeTeamLogoUrl(Context context) {
        return getTeamLogoForDesignator(EventTeamDesignator.Home);
    }

    /**
     * Gets the home team logo image url
     * @param context the Android context
     * @return the home team logo image url
     */
    public String getHomeTeamLogoUrl(Context context, IconType iconType) {
        return getTeamLogoForDesignator(EventTeamDesignator.Home, iconType);
    }

    /**
     * Gets the away team logo image url
     * @param context the Android context
     * @return the away team logo image url
     */
    public String getAwayTeamLogoUrl(Context context) {
        return getTeamLogoForDesignator(EventTeamDesignator.Away);
    }

    /**
     * Gets the away team logo image url
     * @param context the Android context
     * @return the away team logo image url
     */
    public String getAwayTeamLogoUrl(Context context, IconType iconType) {
        return getTeamLogoForDesignator(EventTeamDesignator.Away, iconType);
    }

    /**
     * Gets the team logo for the designator
     * @param designator the team event designator
     * @return the team logo
     */
    protected String getTeamLogoForDesignator (EventTeamDesignator designator) {
        return getTeamLogoForDesignator(designator, IconType.NORMAL);
    }

    /**
     * Gets the team logo for the designator
     * @param designator the team event designator
     * @return the team logo
     */
    protected String getTeamLogoForDesignator (EventTeamDesignator designator, IconType iconType) {
        Participant participant = getParticipantForDesignator(designator);
        String logoUrl = null;

        // An icon type other than DARK or LIGHT, including null, falls back to the normal logo.
        if (participant != null &&
                EventTeamDesignator.fromValue(participant.getHomeOrAway()).equals(designator)) {
                if(IconType.DARK.equals(iconType)){
                    logoUrl = participant.getLogoUrlDark();
                }else if(IconType.LIGHT.equals(iconType)){
                    logoUrl = participant.getLogoUrlLight();
                }
                else{
                    logoUrl = participant.getLogoUrl();
                }
        }

        return logoUrl;
    }

    /**
     * Gets the drawable resource id for the default team logo
     * @param context the android context
     * @return the unknown team logo resource id
     */
    public int getDefaultTeamLogoResourceId (Context context) {
        return R.drawable.school_logo;
    }

    /**
     * Gets the total number of timeouts as reported by the event
     * @return the total number of timeouts as reported by the event
     */
    public int getTimeoutsTotal(Context context) {
        // Zero when there is no event or no details.
        return (mEvent == null || mEvent.getDetails() == null) ? 0 : mEvent.getDetails().getTimeoutsTotal();
    }

    /**
     * Gets the total number of away team timeouts as reported by the event
     * @return the total number of away team timeouts as reported by the event
     */
    public int getTimeoutsAway(Context context) {
        return (mEvent == null || mEvent.getDetails() == null) ? 0 : mEvent.getDetails().getTimeoutsAway();
    }

    /**
     * Gets the total number of home team timeouts as reported by the event
     * @return the total number of home team timeouts as reported by the event
     */
    public int getTimeoutsHome(Context context) {
        return (mEvent == null || mEvent.getDetails() == null) ? 0 : mEvent.getDetails().getTimeoutsHome();
    }

    /**
     * Gets the global application state
     *
     * @param context the android context
     * @return the application state
     */
    protected SLAppState getAppState (Context context) {
        // The application context is cast to SLApplication, so the application class must be
        // SLApplication or a subclass of it. A null context gives null.
        if (context != null &&
                context != null && context.getApplicationContext() != null){
            return ((SLApplication) context.getApplicationContext()).getAppState();
        }
        return null;
    }

    /**
     * Gets the away team name for the associated event
     * @return the away team name for the associated event
     */
    public String getAwayTeamName() {
        Participant participant = getAwayTeamParticipant();
        return participant != null ? participant.getSchoolName() : null;
    }

    /**
     * Gets the home team name for the associated event
     * @return the home team name for the associated event
     */
    public String getHomeTeamName() {
        Participant participant = getHomeTeamParticipant();
        return participant != null ? participant.getSchoolName() : null;
    }

    /**
     * By default all sports don't use possession arrows. Individual sports can override this property
     *
     * @param context the android context
     * @return true if possession arrows should be used over the default markers, otherwise false to use default markers
     */
    public boolean getUsesPossessionArrow (Context context) {
        return false;
    }

    /**
     * Gets whether the event is a media or ad hoc media event
     * @return true if the event is a media or ad hoc media event
     */
    public boolean getIsMediaEvent() {
        // The type is lowercased before matching, so "MediaEvent" also matches. Any type
        // containing "mediaevent", including ad hoc ones, passes the first test.
        return mEvent != null && mEvent.getEventType() != null &&
                (mEvent.getEventType().toLowerCase().contains(MEDIA_EVENT) ||
                 mEvent.getEventType().toLowerCase().contains(AD_HOC_MEDIA_EVENT));
    }

    /**
     * Default implementation where scheduled is viewed as a pregame state
     *
     * @return true if the event state is in pregame state
     */
    public boolean getIsPregameState() {
        // A missing event or a missing status counts as pregame, and so do DELAYED, POSTPONED and
        // UNKNOWN. Only FINAL and CANCELLED count as postgame.
        return (mEvent == null || (mEvent.getEventStatus() == null) ||
                    mEvent.getEventStatus().equals(EventStatus.PRE_GAME) ||
                    mEvent.getEventStatus().equals(EventStatus.SCHEDULED) ||
                    mEvent.getEventStatus().equals(EventStatus.DELAYED) ||
                    mEvent.getEventStatus().equals(EventStatus.POSTPONED) ||
                    mEvent.getEventStatus().equals(EventStatus.UNKNOWN));
    }

    /**
     * Gets true if the event state is in progress state
     * @return true if the event state is in progress state
     */
    public boolean getIsInProgressState() {
        return mEvent != null && (EventStatus.IN_PROGRESS.equals(mEvent.getEventStatus()));
    }

    /**
     * Gets true if the event state is in postgame state
     * @return true if the event state is in postgame state
     */
    public boolean getIsPostgameState() {
        boolean isPostgameState = false;
        if (mEvent != null) {
            EventStatus status = mEvent.getEventStatus();

            // Postgame state for final or cancelled events
            if (status != null && (status.equals(EventStatus.FINAL) ||
                    status.equals(EventStatus.CANCELLED))
            ) {
                isPostgameState = true;
            }
        }
        return isPostgameState;
    }

    /**
     * Gets the winner of the event specified as the EventTeamDesignator enum value
     * @param context the android context
     * @return the winner of the event, else if the event is tied or an error occurs return unknown
     */
    public EventTeamDesignator getWinner (Context context) {
        // -99999 marks a score that did not parse. Any parsed score beats it, so when only one
        // side parses, that side is reported as the winner. Both sides must be unparsed for
        // Unknown to be returned early. This method requires an event with details.
        int teamHomeScore = -99999;
        int teamAwayScore = -99999;
        double teamHomeScoreRaw = -99999;
        double teamAwayScoreRaw = -99999;

        // need to compare raw scores since home score and away score can have a (.0) appended to it.
        if (!TextUtils.isEmpty(mEvent.getDetails().getScoreHomeRaw()) &&
                !TextUtils.isEmpty(mEvent.getDetails().getScoreHome()) &&
                mEvent.getDetails().getScoreHomeRaw().contains("--") &&
                !mEvent.getDetails().getScoreHome().contains("--")) {
            // parse the score to integers

            try {
                teamHomeScore = Integer.parseInt(mEvent.getDetails().getScoreHome());
            } catch (NumberFormatException e) { /* no-op */ }

            try {
                teamAwayScore = Integer.parseInt(mEvent.getDetails().getScoreAway());
            } catch (NumberFormatException e) { /* no-op */ }

            if (teamHomeScore <= -99999 && teamAwayScore <= -99999) {
                return EventTeamDesignator.Unknown;
            }

            // determine the winner, tie scores are reported as unknown
            if (teamHomeScore > teamAwayScore) {
                return EventTeamDesignator.Home;
            } else if (teamAwayScore > teamHomeScore) {
                return EventTeamDesignator.Away;
            }

        } else {
            // Raw scores go through Double.parseDouble, so "14.0" and "14" compare as equal
            // values.
            try {
                teamHomeScoreRaw = Double.parseDouble(mEvent.getDetails().getScoreHomeRaw());
            } catch (NumberFormatException e) { /* no-op */ }

            try {
                teamAwayScoreRaw = Double.parseDouble(mEvent.getDetails().getScoreAwayRaw());
            } catch (NumberFormatException e) { /* no-op */ }

            if (teamHomeScoreRaw <= -99999 && teamAwayScoreRaw <= -99999) {
                return EventTeamDesignator.Unknown;
            }

            // determine the winner, tie scores are reported as unknown
            if (teamHomeScoreRaw > teamAwayScoreRaw) {
                return EventTeamDesignator.Home;
            } else if (teamAwayScoreRaw > teamHomeScoreRaw) {
                return EventTeamDesignator.Away;
            }
        }

        return EventTeamDesignator.Unknown;
    }

    /**
     * Gets a flag indicating whether this event has valid line scores
     *
     * @param context the android context
     * @return true if this event has valid line scores otherwise false
     */
    public boolean getIsValidLineScores (Context context) {
        // Pregame and scheduled events never report valid line scores, whatever data they carry.
        if (mEvent == null || mEvent.getDetails() == null || EventStatus.PRE_GAME.equals(mEvent.getEventStatus()) ||
                EventStatus.SCHEDULED.equals(mEvent.getEventStatus())) {
            return false;
        }

        String[] homeLineScore = getLinescoreForDesignator(context, EventTeamDesignator.Home);
        String[] awayLineScore = getLinescoreForDesignator(context, EventTeamDesignator.Away);
        String[] labels = getLineScoreLabels();

        boolean isValid = true;
        if (labels == null || homeLineScore == null || awayLineScore == null ||
                labels.length <= 0 || homeLineScore.length <= 0 || awayLineScore.length <= 0) {
            isValid = false;
        }

        // need to make sure we have the same number of labels and line scores in order to correctly parse the data
        if (isValid && (labels.length != homeLineScore.length || labels.length != awayLineScore.length)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Gets the linescore for the participant
     *
     * @param context the android context
     * @param participant the participant for which to retrieve the linescore
     * @return the linescore for the participant
     */
    public String[] getLinescoreForParticipant (Context context, Participant participant) {
        // A participant with no home/away value gives null.
        return (participant != null && participant.getHomeOrAway() != null) ?
                getLinescoreForDesignator(context, EventTeamDesignator.fromValue(participant.getHomeOrAway())) : null;
    }

    /**
     * Gets the line scores for the team designator
     * @param context the Android context
     * @param designator the event team designator (home or away)
     * @return the line score for the team designator (supplemented by a space if the linescore length does not match the linescore labels length)
     */
    public String[] getLinescoreForDesignator(Context context, EventTeamDesignator designator) {
        String[] linescore = null;
        if (designator == null || mEvent == null) {
            return null;
        }

        String linescoreStr = null;
        String[] labelsArr = getLineScoreLabels();
        if (EventTeamDesignator.Home.equals(designator) && mEvent.getDetails() != null) {
            linescoreStr = mEvent.getDetails().getLineScoreHome();
        }
        else if (EventTeamDesignator.Away.equals(designator) && mEvent.getDetails() != null) {
            linescoreStr = mEvent.getDetails().getLineScoreAway();
        }

        // Starts as an empty array rather than null, so a missing or blank line score is still
        // padded below to a full row of fillers. The same holds for a designator other than Home
        // or Away.
        linescore = new String[0];
        if (!TextUtils.isEmpty(linescoreStr)) {
            linescore = convertLineScoreToArray(linescoreStr, ',');
        }

        // pad the line score with fillers when there are fewer scores than labels
        if (labelsArr != null && linescore != null && labelsArr.length > linescore.length) {
            String[] linescoreResult = new String[labelsArr.length];
            int oddItems = labelsArr.length - linescore.length;
            for (int i = 0 ; i < linescore.length ; i++) {
                linescoreResult[i] = linescore[i];
            }

            for (int i = 0 ; i < oddItems ; i++) {
                linescoreResult[linescore.length + i] = EMPTY_LINE_SCORE_FILLER;
            }

            return linescoreResult;
        }

        return linescore;
    }

    /**
     * Converts a given event line score to an array of representative team scores
     *
     * @param linescore the linescore to convert to a line score array
     * @param seperatorCharacter the character that separates linescore items
     * @return a string array of linescore values per quarter, period, half, etc...
     */
    protected String[] convertLineScoreToArray (String linescore, char seperatorCharacter) {
        List<String> lineScore = new ArrayList<String>();

        String linescoreItem;
        int startIndex = 0;
        for (int i = 0 ; i < linescore.length() ; i++) {
            if (seperatorCharacter == linescore.charAt(i)) {

                // the substring exclusive of the separator
                linescoreItem = linescore.substring(startIndex, i);
                linescoreItem = getLinescoreItemValue(linescoreItem);

                // add the item and move past the separator
                lineScore.add(linescoreItem);
                startIndex = i + 1;
            }
        }

        // This test always holds, so the text after the last separator is always added, even when
        // it is empty. Example: "7,,3," gives ["7", " ", "3", " "], which is one item per
        // separator plus one. Unlike String.split, this keeps trailing blanks, so they still line
        // up with the labels.
        if (startIndex <= linescore.length()) { // the last item runs to the end of the string
            linescoreItem = linescore.substring(startIndex, linescore.length());
            linescoreItem = getLinescoreItemValue(linescoreItem);
            lineScore.add(linescoreItem);
        }

        return lineScore.toArray(new String[lineScore.size()]);
    }

    /**
     * Gets a linescore item value to use in the linescore listview
     * @param linescoreItem the linescore item
     * @return an information linescore item value for the linescore item
     */
    protected String getLinescoreItemValue (String linescoreItem) {
        // Null and whitespace-only items both become the one-space filler, so an empty period
        // still takes a cell.
        if (linescoreItem == null) {
            // give a default score if we don't have anything returned for the line score item
            linescoreItem = EMPTY_LINE_SCORE_FILLER;
        } else if (linescoreItem.trim().length() == 0) {
            // blank items become a single filler space
            linescoreItem = EMPTY_LINE_SCORE_FILLER;
        }
        return linescoreItem;
    }

    /**
     * Default implementation returns the home or away total boxscore score depending on the team designator.
     *
     * @param context the Android context
     * @param participant the participant
     * @return An array containing the total score as its only element
     */
    public String[] getBoxscoreTotalsForParticipant (Context context, Participant participant) {
        String totalBoxScoreText = "";

        // need away or home designator and event entity must have details
        if (participant != null && mEvent != null && mEvent.getDetails() != null) {
            // A participant whose value is neither away nor home keeps the empty text. The result
            // is always a one-element array.
            if (EventTeamDesignator.Away.equals(EventTeamDesignator.fromValue(participant.getHomeOrAway()))) {
                totalBoxScoreText = mEvent.getDetails().getScoreAway();
            }
            else if (EventTeamDesignator.Home.equals(EventTeamDesignator.fromValue(participant.getHomeOrAway()))) {
                totalBoxScoreText = mEvent.getDetails().getScoreHome();
            }
        }

        return new String[] {totalBoxScoreText};
    }

    /**
     * Default implementation returns the total boxscore label
     *
     * @param context the Android context
     * @return a string array containing the total label
     */
    public String[] getBoxscoreTotalsLabels(Context context) {
        return new String[] {"TOTAL"};
    }

    /**
     * Gets the total line score labels available for this entity
     * @return the total line score labels available for this entity
     */
    private int getTotalLineScoreLabels () {
        return (mEvent == null || mEvent.getDetails() == null || mEvent.getDetails().getLineScoreLabels() == null) ?
                0 :
                mEvent.getDetails().getLineScoreLabels().split(",").length;
    }

    /**
     * Gets the linescore labels for the event
     * @return the linescore labels for the event
     */
    public String[] getLineScoreLabels() {
        String[] labels = null;
        if (mEvent != null && mEvent.getDetails() != null) {
            String linescoreLabels = mEvent.getDetails().getLineScoreLabels();
            if (!TextUtils.isEmpty(linescoreLabels)) {
                // Whitespace around each comma is dropped, so "1 , 2,3" gives ["1", "2", "3"].
                // String.split drops trailing empty items, so "1,2," gives two labels, not three.
                labels = linescoreLabels.split("\\s*,\\s*");
            }
        }
        return labels;
    }

    /**
     * Gets true if this event has tv stations
     * @return true if the event has tv stations
     */
    public boolean getHasTvStations() {
        return !TextUtils.isEmpty(getTvStations());
    }

    /**
     * Gets the tv stations as a string
     * @return the tv stations or null if not found
     */
    public String getTvStations() {
        if (mEvent == null) {
            return null;
        }

        String tvStations = null;
        StringBuilder tvStationsBuilder = null;
            List<Network> networks = mEvent.getNetworks();
            // Network names are joined with ", ", for example "A, B". Networks that are null or
            // have no name are skipped. The station text from the details is used only when no
            // network yields a name, which includes an empty or missing list.
            if (networks != null && networks.size() != 0) {
                for (Network network : networks) {
                    if (network != null && network.getName() != null) {
                        if (tvStationsBuilder == null) {
                            tvStationsBuilder = new StringBuilder(network.getName());
                        }
                        else {
                            tvStationsBuilder.append(TV_STATION_SEPARATOR).append(network.getName());
                        }
                    }
                }

                if (tvStationsBuilder != null) {
                    tvStations = tvStationsBuilder.toString();
                }
                else if (mEvent.getDetails() != null) {
                    tvStations = mEvent.getDetails().getTvStations();
                }
            }
            else if (mEvent.getDetails() != null) {
                tvStations = mEvent.getDetails().getTvStations();
            }
        return tvStations;
    }

    /**
     * Gets true if the event has live video links associated with it
     * @return true if the event has live video links associated with it
     */
    public boolean getHasLiveVideoLinks() {
        List<AssetLink> assets = getLiveVideoLinks();
        // Only the first link is inspected. A list whose first entry has no URL counts as having
        // no links, even if later entries have one.
        return assets != null && assets.size() > 0 &&
                assets.get(0) != null && !TextUtils.isEmpty(assets.get(0).getUrl());
    }

    /**
     * Gets true if the event has live audio links associated with it.
     * @return true if the event has live audio links associated with it
     */
    public boolean getHasLiveAudioLinks() {
        List<AssetLink> assets = getLiveAudioLinks();
        return assets != null && assets.size() > 0 &&
                assets.get(0) != null && !TextUtils.isEmpty(assets.get(0).getUrl());
    }

    /**
     * Gets true if the event has external link assets associated with it.
     * @return true if the event has external link assets associated with it
     */
    @Override
    public boolean getHasExternalLink() {
        List<AssetLink> assets = getExternalLinks();
        return assets != null && assets.size() > 0 &&
                assets.get(0) != null && !TextUtils.isEmpty(assets.get(0).getUrl());
    }

    /**
     * Gets a list of external link assets associated with the event
     * @return list<br> of external link assets.  Null may be returned if none are found
     */
    @Override
    public List<AssetLink> getExternalLinks() {
        List<AssetLink> assets = null;
        if (mEvent != null) {
            Map<String, Object> eventAssets = mEvent.getAssets();
            // The presence of the "EXTERNAL_LINK" key only gates the call. The list itself comes
            // from AssetUtils.getAssetLinks.
            if (eventAssets != null && eventAssets.get("EXTERNAL_LINK") != null) {
                assets = AssetUtils.getAssetLinks(eventAssets);
            }

        }
        return assets;
    }

    /**
     * Gets the live video link assets associated with the event
     * @return list<br> of live video link assets.  Null may be returned if none are found
     */
    public List<AssetLink> getLiveVideoLinks() {
        List<AssetLink> assets = null;
        if (mEvent != null) {
            Map<String, Object> eventAssets = mEvent.getAssets();
            if (eventAssets != null && eventAssets.get("LIVE_VIDEO") != null) {
                assets = AssetUtils.getAssetLinks(eventAssets, "LIVE_VIDEO");
            }

        }
        return assets;
    }

    /**
     * Gets the live audio link assets associated with the event
     * @return list<br> of live link assets.  Null may be returned if none are found
     */
    public List<AssetLink> getLiveAudioLinks() {
        List<AssetLink> assets = null;
        if (mEvent != null) {
            Map<String, Object> eventAssets = mEvent.getAssets();
            if (eventAssets != null && eventAssets.get("LIVE_AUDIO") != null) {
                assets = AssetUtils.getAssetLinks(eventAssets, "LIVE_AUDIO");
            }
        }
        return assets;
    }

    /**
     * Returns a boolean indicating if the event has live stats available.
     *
     * @return boolean indicating if the event has live stats available
     */
    public boolean getHasLiveStats() {
        return mEvent != null && mEvent.getHasLiveStats();
    }

    /**
     * Gets the event particpants in the order they should appear in the linescore view.
     * @param context the Android Context
     * @return a list of participants in the order the should appear in the linescore view
     */
    public List<Participant> getOrderedParticipantsForLinescore (Context context) {
        if (mEvent == null || mEvent.getParticipants() == null ||
                mEvent.getParticipants().size() == 0) {
            return null;
        }
        Participant awayTeam = null;
        Participant homeTeam = null;
        List<Participant> participants = mEvent.getParticipants();
        // Unlike getParticipantForDesignator, a later participant with the same designator
        // replaces an earlier one, so the last match is used here. Away is always placed before
        // home. The list holds one or two entries, and null is returned when neither side is
        // found.
        for (Participant participant : participants) {
            if (participant != null && participant.getHomeOrAway() != null &&
                    EventTeamDesignator.fromValue(participant.getHomeOrAway()).
                            equals(EventTeamDesignator.Home)) {
                homeTeam = participant;
            }
            else if (participant != null && participant.getHomeOrAway() != null &&
                    EventTeamDesignator.fromValue(participant.getHomeOrAway()).
                            equals(EventTeamDesignator.Away)) {
                awayTeam = participant;
            }
        }

        List<Participant> orderedParticipants = null;
        if (awayTeam != null || homeTeam != null) {
            // Capacity 2, because at most one away and one home participant are kept.
            orderedParticipants = new ArrayList<Participant>(2);
            if (awayTeam != null) {
                orderedParticipants.add(awayTeam);
            }
            if (homeTeam != null) {
                orderedParticipants.add(homeTeam);
            }
        }

        return orderedParticipants;
    }

    /**
     * Event-based implementation for the default text that appears if an event does not have linescores.
     *
     * @param context the Android Context
     * @return the default text to show the user
     */
    public String getEmptyText(Context context) {
        String emptyText = "";
        if (mEvent == null) {
            return emptyText;
        }

        // A non-null context is required once an event is set.
        Resources res = context.getResources();

        // Order decides the text when fields overlap. A postponed all-day event shows the all-day
        // text, because the date type is checked before POSTPONED.
        if (EventStatus.CANCELLED.equals(mEvent.getEventStatus())) {
            emptyText = res.getString(R.string.text_game_cancelled);
        }
        else if (EventStatus.DELAYED.equals(mEvent.getEventStatus())) {
            emptyText = res.getString(R.string.text_game_delayed);
        }
        else if (EventStatus.FINAL.equals(mEvent.getEventStatus())) {
            emptyText = res.getString(R.string.text_game_final);
        }
        else if (EventStatus.IN_PROGRESS.equals(mEvent.getEventStatus())) {
            emptyText = res.getString(R.string.text_game_in_progress);
        }
        else if (DATE_TIME_TYPE_ALL_DAY.equalsIgnoreCase(mEvent.getDateTimeType())) {
            emptyText = res.getString(R.string.text_game_all_day);
        }
        else if (EventStatus.POSTPONED.equals(mEvent.getEventStatus())) {
            emptyText = res.getString(R.string.text_game_postponed);
        } else if (!TextUtils.isEmpty(mEvent.getEventDate()) &&
                !TextUtils.isEmpty(mEvent.getDateTimeType()) &&
                !DATE_TIME_TYPE_NA.equalsIgnoreCase(mEvent.getDateTimeType())) {

            // defaults for known times
            String gameStartDate = SLUIDateUtil.formatDateTimeToLocal(mEvent.getEventDate(), DEFAULT_EVENT_DATE_FORMAT);
            // The text joins the stats-at string, the start time, the on string and the start date
            // with single spaces. A "tba" date type puts the TBA text in place of the time.
            String gameStartTime;
            if (DEFAULT_EVENT_TBA_FORMAT.equalsIgnoreCase(mEvent.getDateTimeType())) {
                gameStartTime = res.getString(R.string.text_game_tba);
            } else {
                gameStartTime = SLUIDateUtil.formatDateTimeToLocal(mEvent.getEventDate(), DEFAULT_IN_PROGRESS_CLOCK_FORMAT);
            }
            emptyText =  new StringBuilder(res.getString(R.string.text_game_stats_at)).
                    append(" ").
                    append(gameStartTime).
                    append(" ").
                    append(res.getString(R.string.text_game_on)).
                    append(" ").
                    append(gameStartDate).
                    toString();
        }
        else {
            emptyText = res.getString(R.string.text_pregame_undefined_time);
        }

        return emptyText;
    }

    /**
     * Gets an article for the specified type.
     *
     * @param articleType the article type to look for.
     * @return the article with article type, otherwise null if not found or an error occurred.
     */
    public Article getArticleByType(ArticleType articleType) {
        // The first article of the requested type wins. Null articles are skipped.
        List<Article> articles = mEvent != null ? mEvent.getArticles() : null;
        if (articleType == null || mEvent == null || articles == null) {
            return null;
        }

        // Iterate through the articles for one with a matching article type
        for (Article article : articles) {
            if (article != null && articleType.equals(article.getArticleType())) {
                return article;
            }
        }
        return null;
    }

    /**
     * Gets the latitue and longitude for the venue.
     *
     * @return the latitude and longitude for the venue or null if venue is null
     */
    public double[] getVenueLatLng() {
        if (mEvent != null) {
            return parseVenueLatLng(mEvent.getVenue());
        }

        return null;
    }


    /**
     * Gets the latitude and longitude for the related venue.
     *
     * @param category the category to search for
     * @param subcategory the subcategory to search for (null for no subcategory)
     * @return the latitude and longitude for the related venue or null if venue is null
     */
    public double[] getVenueRelatedLatLng(String category, String subcategory) {
        if (mEvent != null && mEvent.getVenue() != null) {
            Venue venue = getVenueRelated(mEvent.getVenue().getRelated(), category, subcategory);

            // The same parsing rule applies to the related venue's coordinates.
            return parseVenueLatLng(venue);
        }

        return null;
    }

    /**
     * Parses a venue's coordinates.
     *
     * @param venue the venue, may be null
     * @return the latitude and longitude, or null if the venue is null or a coordinate is empty or
     *         does not parse
     */
    private static double[] parseVenueLatLng(Venue venue) {
        // Both coordinates must parse as numbers, so signed and decimal values are accepted. A
        // value that does not parse makes this return null.
        if (venue != null &&
                !TextUtils.isEmpty(venue.getLatitude()) &&
                !TextUtils.isEmpty(venue.getLongitude())) {
            try {
                return new double[] { Double.valueOf(venue.getLatitude()),
                        Double.valueOf(venue.getLongitude()) };
            } catch (NumberFormatException e) { /* no-op */ }
        }
        return null;
    }

    /**
     * Finds the first related venue matching the category and, if given, the subcategory.
     *
     * @param relatedVenues the related venues to search
     * @param category the category to search for
     * @param subcategory the subcategory to search for (null for any subcategory)
     * @return the matching venue, or null if none matches
     */
    public Venue getVenueRelated(List<Venue> relatedVenues, String category, String subcategory) {
        // Null or empty lists and a null category give null.
        if (relatedVenues != null && relatedVenues.size() != 0 && category != null) {
            for (Venue relatedVenue : relatedVenues) {
                // Category is matched case-insensitively. A null subcategory matches any venue;
                // otherwise the subcategory must also match case-insensitively. The first matching
                // venue wins.
                if (relatedVenue.getCategory() != null &&
                        category.equalsIgnoreCase(relatedVenue.getCategory()) &&
                        (
                                subcategory == null || (
                                        relatedVenue.getSubcategory() != null &&
                                                subcategory.equalsIgnoreCase(relatedVenue.getSubcategory())
                                )
                        )
                        ) {
                    return relatedVenue;
                }
            }
        }
        return null;
    }

    /**
     * Gets the venue name
     *
     * @return the name of the venue or empty string if venue is null
     */
    public String getVenueName() {
        // An event must be set before this is called. A missing venue or name gives "" rather than
        // null.
        if (mEvent.getVenue() == null) {
            return "";
        }

        String name = mEvent.getVenue().getName();
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Get the location of the event
     *
     * @return a location string which is usually in the format of [city, state]
     */
    public String getVenueLocation() {
        // An event must be set before this is called.
        if (mEvent.getVenue() == null) {
            return "";
        }

        String city = mEvent.getVenue().getCity();
        String state = mEvent.getVenue().getState();
        String location = "";
        // The comma is added only when both parts exist. Examples: "City, ST", "City" alone, "ST"
        // alone, or "" when both are empty.
        if (!TextUtils.isEmpty(city)) {
            location += city;
            if (!TextUtils.isEmpty(state)) {
                location += ", ";
            }
        }
        if (!TextUtils.isEmpty(state)) {
            location += state;
        }

        return location.trim();
    }

    /**
     * Gets the event period label in all caps
     *
     * @return the event period label (example: 1ST HALF, 4QTR, 5OT)
     */
    public String getPeriodLabel() {
        // An event must be set before this is called. For example, "1st Half" becomes "1ST HALF",
        // and a missing label gives "".
        if (mEvent.getDetails() == null) {
            return ("");
        }

        String periodLabel = mEvent.getDetails().getPeriodLabel();
        return TextUtils.isEmpty(periodLabel) ? "" : periodLabel.toUpperCase();
    }

    /**
     * Gets the event clock
     *
     * @return the current event game time
     */
    public String getClock() {
        // An event must be set before this is called. A missing clock gives "" rather than null.
        if (mEvent.getDetails() == null) {
            return "";
        }

        String clockValue = mEvent.getDetails().getClock();
        return TextUtils.isEmpty(clockValue) ? "" : clockValue;
    }

}
