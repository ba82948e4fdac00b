/*
 * Turns one schedule Event into display-ready values for the event screens: summary and status
 * lines, team names, logos, scores, records, timeouts, possession, line scores and a
 * call-to-action label. Nearly every getter reads the current event in mEvent, which setEvent can
 * replace, and returns null, zero, a "--" placeholder or Unknown when the event or its details are
 * missing. Team lookups go through getParticipantForDesignator, which matches each participant's
 * home/away value. Localized text comes from the weakly held context, and sport configuration is
 * reached through the application object cast in getAppState.
 */
package com.elvaria.android.event.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.VelmenixVideoActivityFilter;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.model.utils.OrdinalValueUtil;
import com.elvaria.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventDelegate {

    private final static String TAG = EventDelegate.class.getSimpleName();

    /**
     * Compared case-insensitively with the event's date-time type to show a TBA label instead of a
     * clock time.
     */
    public final static String DATE_TIME_TYPE_TBA = "tba";
    public final static String DATE_TIME_TYPE_ALL_DAY = "all_day";

    /**
     * Holds the application context weakly; it supplies string resources and the app state.
     */
    protected WeakReference<Context> mContext;
    protected String mEventIconBaseUrl;
    protected Event mEvent;

    public EventDelegate(Event currEvent, Context context) {
        this(currEvent, context, null);
    }

    @Deprecated
    public EventDelegate(Event currEvent, Context context, String dateInputFormat) {
        mEvent = currEvent;
        // The application context is stored rather than the one passed in, so an activity given
        // here is not the one referenced.
        mContext = new WeakReference<Context>(context.getApplicationContext());
    }

    public Event getEvent() {
        return mEvent;
    }

    /**
     * Lets one delegate be reused for another event; every getter reads the current value and
     * nothing is cached.
     */
    public void setEvent(Event currEvent) {
        mEvent = currEvent;
    }

    /**
     * In-progress events show the sport name; others show a local date such as "Sat, Oct 5"
     * (pattern EEE, MMM d) when a date exists, else the sport name, and null without an event.
     */
    public String getEventSummary() {
        if (mEvent != null) {

            String eventDT = mEvent.getEventDate();
            String dateTimeType = mEvent.getDateTimeType();

            EventStatus status = mEvent.getEventStatus();
            // A missing status falls through to the date branch.
            if (status != null && status.equals(EventStatus.IN_PROGRESS)) {
                return getInProgressEventSummary();
            }

            return eventDT != null ? SLUIDateUtil.formatDateTimeToLocal(eventDT, "EEE, MMM d") : mEvent.getSportName();
        }

        return null;
    }

    public String getInProgressEventSummary() {
        return mEvent != null ? mEvent.getSportName() : null;
    }

    /**
     * Builds the short status line: a local time such as "7:30 PM" (pattern h:mm a) before the
     * game, TBA or All Day labels when the date-time type says so, Final afterwards, and period
     * plus clock during play; with no status but a date only the TBA-or-time choice applies, and
     * any other case gives null.
     */
    public String getEventStatus() {
        if (mEvent != null) {
            EventStatus status = mEvent.getEventStatus();

            String eventDT = mEvent.getEventDate();
            String dateTimeType = mEvent.getDateTimeType();

            if (status != null) {

                switch (status) {

                    case SCHEDULED:
                    case PRE_GAME:
                        // A missing date-time type is treated as a normal timed event, so the
                        // start time is shown.
                        if (dateTimeType == null) {
                            return SLUIDateUtil.formatDateTimeToLocal(eventDT, "h:mm a");
                        } else {
                            if (dateTimeType.equalsIgnoreCase(DATE_TIME_TYPE_TBA)) {
                                return mContext.get().getString(R.string.text_tba);
                            } else if (dateTimeType.equalsIgnoreCase(DATE_TIME_TYPE_ALL_DAY)) {
                                return mContext.get().getString(R.string.text_all_day);
                            } else {
                                return SLUIDateUtil.formatDateTimeToLocal(eventDT, "h:mm a");
                            }
                        }

                    case FINAL:
                        return mContext.get().getString(R.string.text_final);

                    case IN_PROGRESS:
                        // The feed's period label is preferred; a blank label or "0" is replaced
                        // by the ordinal form of the numeric period.
                        if (mEvent.getDetails() != null) {
                            StringBuilder sb = new StringBuilder();

                            String period = mEvent.getDetails().getPeriodLabel();

                            if (TextUtils.isEmpty(period) || period.equals("0")) {
                                period = OrdinalValueUtil.getOrdinalValue(mEvent.getDetails().getPeriod());
                            }

                            // A period that is still empty or "0" is left out, so the result can
                            // be only the clock or even an empty string.
                            if (!TextUtils.isEmpty(period) && !period.equals("0")) {
                                sb.append(period);
                            }

                            if (!TextUtils.isEmpty(mEvent.getDetails().getClock())) {
                                // The separator goes in only when a period precedes the clock,
                                // e.g. label "Q2" and clock "5:12" give "Q2 - 5:12".
                                if (sb.length() > 0) {
                                    sb.append(" - ");
                                }
                                sb.append(mEvent.getDetails().getClock());
                            }
                            return sb.toString();
                        } else {
                            // Without live details an in-progress event falls back to TBA or its
                            // start time.
                            if (dateTimeType != null && dateTimeType.equalsIgnoreCase(DATE_TIME_TYPE_TBA)) {
                                return mContext.get().getString(R.string.text_tba);
                            } else {
                                return SLUIDateUtil.formatDateTimeToLocal(eventDT, "h:mm a");
                            }
                        }

                    default:
                        break;
                }
            } else if (eventDT != null) {
                if (dateTimeType != null && dateTimeType.equalsIgnoreCase(DATE_TIME_TYPE_TBA)) {
                    return mContext.get().getString(R.string.text_tba);
                } else {
                    return SLUIDateUtil.formatDateTimeToLocal(eventDT, "h:mm a");
                }
            }
        }

        return null;
    }

    public String getAwayTeamLogoUrl() {
        return getTeamLogoForDesignator(EventTeamDesignator.Away);
    }

    public String getHomeTeamLogoUrl() {
        return getTeamLogoForDesignator(EventTeamDesignator.Home);
    }

    /**
     * After the lookup the participant's side is checked again, and its logo URL is returned only
     * when that side matches the requested one.
     */
    private String getTeamLogoForDesignator(EventTeamDesignator designator) {
        Participant participant = getParticipantForDesignator(designator);
        if (participant != null) {
            if (EventTeamDesignator.fromValue(participant.getHomeOrAway()).equals(designator)) {
                return participant.getLogoUrl();
            }
        }

        return null;
    }

    public int getDefaultTeamLogoResourceId() {
        // The same local drawable is returned for every event, whatever its participants.
        return R.drawable.school_logo;
    }

    /**
     * Home score as sent, or "--" when the event, its details or the score are missing or empty.
     */
    public String getHomeTeamScore() {
        String defaultNoScoreString = "--";
        String scoreStr = null;

        if (mEvent != null && mEvent.getDetails() != null) {
            scoreStr = mEvent.getDetails().getScoreHome();
        }

        if (TextUtils.isEmpty(scoreStr)) {
            scoreStr = defaultNoScoreString;
        }

        return scoreStr;
    }

    /**
     * Away counterpart of getHomeTeamScore, with the same "--" fallback.
     */
    public String getAwayTeamScore() {
        String defaultNoScoreString = "--";
        String scoreStr = null;

        if (mEvent != null && mEvent.getDetails() != null) {
            scoreStr = mEvent.getDetails().getScoreAway();
        }

        if (TextUtils.isEmpty(scoreStr)) {
            scoreStr = defaultNoScoreString;
        }

        return scoreStr;
    }

    /**
     * Timeout counts come straight from the details, with 0 when the event or details are missing,
     * so 0 cannot be told apart from no data.
     */
    public int getTimeoutsTotal() {
        if (mEvent != null && mEvent.getDetails() != null)
        {
            return mEvent.getDetails().getTimeoutsTotal();
        }

        return 0;
    }

    public int getTimeoutsHome() {

        if (mEvent != null && mEvent.getDetails() != null)
        {
            return mEvent.getDetails().getTimeoutsHome();
        }

        return 0;
    }

    public int getTimeoutsAway() {

        if (mEvent != null && mEvent.getDetails() != null)
        {
            return mEvent.getDetails().getTimeoutsAway();
        }

        return 0;
    }


    /**
     * Resolves the side with the ball: first as a designator value, and if that gives Unknown, by
     * matching the raw value against each side's school code, ignoring case.
     */
    public EventTeamDesignator getTeamInPossession() {
        EventTeamDesignator retVal = EventTeamDesignator.Unknown;

        if (mEvent != null) {
            if (mEvent.getDetails() != null) {

                String teamInPossession = mEvent.getDetails().getTeamInPossession();
                if (teamInPossession == null) {
                    retVal = EventTeamDesignator.Unknown;
                } else {
                    retVal = EventTeamDesignator.fromValue(teamInPossession);
                    if (retVal.equals(EventTeamDesignator.Unknown)) {
                        if (getAwayTeamParticipant() != null && teamInPossession.equalsIgnoreCase(getAwayTeamParticipant().getSchoolCode())) {
                            retVal = EventTeamDesignator.Away;
                        }

                        // Home is checked after Away, so if both school codes match the value,
                        // Home wins.
                        if (getHomeTeamParticipant() != null && teamInPossession.equalsIgnoreCase(getHomeTeamParticipant().getSchoolCode())) {
                            retVal = EventTeamDesignator.Home;
                        }
                    }
                }

            }
        }

        return retVal;
    }

    /**
     * Both possession helpers run the full lookup on every call.
     */
    public boolean getAwayTeamInPossession() {
        return getTeamInPossession().equals(EventTeamDesignator.Away);
    }

    public boolean getHomeTeamInPossession() {
        return getTeamInPossession().equals(EventTeamDesignator.Home);
    }

    public String getAwayTeamRecord() {
        return getTeamRecordForDesignator(EventTeamDesignator.Away);
    }

    public String getHomeTeamRecord() {
        return getTeamRecordForDesignator(EventTeamDesignator.Home);
    }

    /**
     * Builds "wins-losses", adding "-draws" when draws are present, e.g. 8, 3 and 1 give "8-3-1";
     * null when the participant, record, wins or losses are missing.
     */
    public String getTeamRecordForDesignator(EventTeamDesignator designator) {
        String retVal = null;

        Participant participant = getParticipantForDesignator(designator);
        if (participant != null) {
            if (participant.getRecord() != null) {
                if (participant.getRecord().getWins() != null && participant.getRecord().getLosses() != null) {
                    StringBuilder sb = new StringBuilder();

                    sb.append(participant.getRecord().getWins() + "-" + participant.getRecord().getLosses());

                    if (participant.getRecord().getDraws() != null) {
                        sb.append("-" + participant.getRecord().getDraws());
                    }
                    retVal = sb.toString();
                }
            }
        }

        return retVal;
    }

    public String getAwayTeamName() {
        Participant participant = getAwayTeamParticipant();
        return participant != null ? participant.getSchoolName() : null;
    }

    public String getHomeTeamName() {
        Participant participant = getHomeTeamParticipant();
        return participant != null ? participant.getSchoolName() : null;
    }

    public String getAwayTeamAlias() {
        Participant participant = getAwayTeamParticipant();
        return participant != null ? participant.getSchoolAlias() : null;
    }

    public String getHomeTeamAlias() {
        Participant participant = getHomeTeamParticipant();
        return participant != null ? participant.getSchoolAlias() : null;
    }

    public String getAwayTeamAbbreviation() {
        Participant participant = getAwayTeamParticipant();
        return participant != null ? participant.getSchoolAbbreviation() : null;
    }

    public String getHomeTeamAbbreviation() {
        Participant participant = getHomeTeamParticipant();
        return participant != null ? participant.getSchoolAbbreviation() : null;
    }

    public Participant getAwayTeamParticipant() {
        return getParticipantForDesignator(EventTeamDesignator.Away);
    }

    public Participant getHomeTeamParticipant() {
        return getParticipantForDesignator(EventTeamDesignator.Home);
    }

    /**
     * Returns the first non-null participant whose home/away value maps to the designator, so a
     * later participant on the same side is never returned; null when none match.
     */
    public Participant getParticipantForDesignator(EventTeamDesignator designator) {
        //check for null
        if (mEvent != null) {
            if (mEvent.getParticipants() != null) {

                //iterate over all and return participant
                for (Participant p: mEvent.getParticipants()) {
                    if (p != null) {
                        if (EventTeamDesignator.fromValue(p.getHomeOrAway()).equals(designator)) {
                            return p;
                        }
                    }
                }

            }
        }

        return null;
    }

    public String getTournamentName() {
        return mEvent != null && mEvent.getDetails() != null ? mEvent.getDetails().getTournamentName() : null;
    }

    public String getCallToAction() {
        // Uses the full status-aware selection.
        return getCallToAction(false);
    }

    /**
     * Picks a label in stages: the status gives postgame, pregame or follow-live text unless
     * useCallToActionForMediaOnly is set; if the event has a sport code whose sport is unknown or
     * has no game center, that label is returned as is; otherwise an active primary live media
     * asset overrides it with listen-live for audio or watch-live for video.
     */
    public String getCallToAction(boolean useCallToActionForMediaOnly) {
        String callToAction = null;

        if (mEvent != null) {
            if (mEvent.getEventStatus() != null && !useCallToActionForMediaOnly) {
                if (mEvent.getEventStatus().equals(EventStatus.FINAL)) {
                    //postgame
                    callToAction = mContext.get().getString(R.string.text_postgame);
                } else if (mEvent.getEventStatus().equals(EventStatus.SCHEDULED) || mEvent.getEventStatus().equals(EventStatus.PRE_GAME)) {
                    //pregame
                    callToAction = mContext.get().getString(R.string.text_pregame);
                } else if (mEvent.getEventStatus().equals(EventStatus.IN_PROGRESS)) {
                    //watch
                    callToAction = mContext.get().getString(R.string.text_follow_live);
                }
            }

            //check for game center
            if (getEvent() != null && getEvent().getSportCode() != null) {
                Sport sport = null;

                // Without app state the sport stays null, which also ends the method early with
                // the status label.
                if (getAppState() != null) {
                    sport = getAppState().getSportBySportCode(getEvent().getSportCode());
                }

                if (sport == null || !sport.hasGameCenter()) {
                    return callToAction;
                }
            }

            // Live media is only considered on Ice Cream Sandwich and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //check active audio or video
                Media primaryMediaAsset = mEvent == null ? null : AssetUtils.getPrimaryLiveMediaAssetByFilter(mEvent.getAssets(), new VelmenixVideoActivityFilter());
                // An active asset of any other type leaves the status label in place.
                if (primaryMediaAsset != null && AssetUtils.isActiveMediaAsset(primaryMediaAsset)) {

                    //support audio or video
                    if ("audio".equalsIgnoreCase(primaryMediaAsset.getType())) {
                        //listen live
                        callToAction = mContext.get().getString(R.string.text_listen_live);
                    } else if ("video".equalsIgnoreCase(primaryMediaAsset.getType())) {
                        //watch live
                        callToAction = mContext.get().getString(R.string.text_watch_live);
                    }
                }
            }
        }

        return callToAction;
    }

    /**
     * Returns the first asset map whose nested "assetLink" map has a non-empty "url"; null on
     * older platforms, null input or no match.
     */
    public Map<String, Object> getLiveVideoAsset(List<Map<String, Object>> assetMap) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }

        if (assetMap != null) {
            for (Map<String, Object> asset : assetMap) {
                if (asset != null) {
                    if (asset.containsKey("assetLink")) {
                        // The cast expects the value under "assetLink" to be a map; any other type
                        // throws ClassCastException.
                        Map<String, Object> assetLink = (Map<String, Object>) asset.get("assetLink");

                        if (assetLink != null) {
                            if (assetLink.containsKey("url")) {
                                String url = (String)assetLink.get("url");
                                if (!TextUtils.isEmpty(url)) {
                                    return asset;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same selection rule as getLiveVideoAsset: the first asset whose nested "assetLink"
     * map has a non-empty "url".
     */
    public Map<String, Object> getLiveAudioAsset(List<Map<String, Object>> assetMap) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }

        if (assetMap != null) {
            for (Map<String, Object> asset : assetMap) {
                if (asset != null) {
                    if (asset.containsKey("assetLink")) {
                        Map<String, Object> assetLink = (Map<String, Object>) asset.get("assetLink");

                        if (assetLink != null) {
                            if (assetLink.containsKey("url")) {
                                String url = (String)assetLink.get("url");
                                if (!TextUtils.isEmpty(url)) {
                                    return asset;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks up the thumbnail for the event's sport in the app's sport list; null without an event,
     * app state or match.
     */
    public String getEventIconUrl() {

        String retVal = null;

        if (mEvent != null) {
            SLAppState appState = getAppState();
            if (appState != null) {
                retVal = getEventIconUrl(appState.getSports(), mEvent.getSportCode());
            }
        }

        return retVal;
    }

    /**
     * Static so it works on any sport list; returns the thumbnail of the first sport whose code
     * equals sportCode exactly, case-sensitive.
     */
    public static String getEventIconUrl(List<Sport> sportsList, String sportCode) {
        String retVal = null;

        if (sportsList != null && !sportsList.isEmpty() && !TextUtils.isEmpty(sportCode)) {

            for (Sport sport : sportsList) {
                if (sport.getSportCode() != null) {
                    if (sport.getSportCode().equals(sportCode)) {

                        return sport.getThumbnail();
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Home line score: one entry per period plus the total, with the period count taken from the
     * game intervals when they parse.
     */
    public String[] getHomeTeamLineScore() {
        String[] results = null;

        if (mEvent != null && mEvent.getDetails() != null) {

            //Get number of periods.

            int totalPeriods = 0;
            if (mEvent.getDetails().getGameIntervals() != null) {
                // isDigitsOnly rules out signs and letters; the catch still covers the empty
                // string and numbers too large for an int, leaving totalPeriods at 0 so the labels
                // decide instead.
                if (TextUtils.isDigitsOnly(mEvent.getDetails().getGameIntervals())) {
                    try {
                        totalPeriods = Integer.parseInt(mEvent.getDetails().getGameIntervals());
                    } catch (NumberFormatException nfe) {
                    }
                }
            }

            //Parse the lines and return to caller
            results = parseLineScore(mEvent.getDetails().getLineScoreHome(), getHomeTeamScore(), totalPeriods, getLineScoreLabels());
        }

        return results;
    }

    /**
     * Same steps as the home line score, using the away values.
     */
    public String[] getAwayTeamLineScore() {
        String[] results = null;

        if (mEvent != null && mEvent.getDetails() != null) {

            //Get number of periods.

            int totalPeriods = 0;
            if (mEvent.getDetails().getGameIntervals() != null) {
                if (TextUtils.isDigitsOnly(mEvent.getDetails().getGameIntervals())) {
                    try {
                        totalPeriods = Integer.parseInt(mEvent.getDetails().getGameIntervals());
                    } catch (NumberFormatException nfe) {
                    }
                }
            }

            //Parse the lines and return to caller
            results = parseLineScore(mEvent.getDetails().getLineScoreAway(), getAwayTeamScore(), totalPeriods, getLineScoreLabels());
          }

        return results;
    }

    /**
     * Splits the comma list, marks blank periods "--", pads to totalPeriods, then appends the
     * trimmed total or "--"; e.g. "7,,3" with total "17" and 4 periods gives 7, --, 3, --, 17.
     * Without a line score only totalPeriods "--" entries come back, with no total column.
     */
    public String[] parseLineScore(String lineScore, String total, int totalPeriods, String[] lineScoreLabels) {

        String[] retVal = null;

        String[] lineScores = null;
        if (lineScore != null) {
            // String.split drops trailing empty fields, so "7,3,," yields two entries and the
            // padding below fills the rest.
            lineScores = lineScore.split(",");

            //replace any empty
            for (int i = 0; i < lineScores.length; i++) {
                if (TextUtils.isEmpty(lineScores[i])) {
                    lineScores[i] = "--";
                }
            }
        }

        //set total lines by default to number of line score labels
        if (totalPeriods <= 0 && lineScoreLabels != null && lineScoreLabels.length > 0) {
            // The labels end with the added TOTAL column, so one is subtracted to count periods
            // only, e.g. five labels mean four periods.
            totalPeriods = lineScoreLabels.length - 1;
        }

        //create the lines as a list
        if (lineScores != null && lineScores.length > 0) {
            List<String> tmpList = Arrays.asList(lineScores);
            List<String> tmpList2 = new ArrayList<String>(tmpList);

            //make sure new list has all periods
            if (tmpList2.size() < totalPeriods) {
                int totalToAdd = totalPeriods - tmpList2.size();
                for (int i = 0; i < totalToAdd; i++) {
                    tmpList2.add("--");
                }
            }

            //add final score
            if (!TextUtils.isEmpty(total)) {
                tmpList2.add(total.trim());
            } else {
                tmpList2.add("--");
            }

            //set output
            retVal = tmpList2.toArray(new String[tmpList2.size()]);

        } else {

            //set default lines for home/away
            List<String> tmpList2 = new ArrayList<String>();

            for (int i = 0; i < totalPeriods; i++) {
                tmpList2.add("--");
            }

            retVal = tmpList2.toArray(new String[tmpList2.size()]);
        }

        return retVal;
    }

    /**
     * Splits the comma-separated labels and appends a "TOTAL" column, e.g. "1,2,3,4" becomes 1, 2,
     * 3, 4, TOTAL; null when the event, details or labels are missing.
     */
    public String[] getLineScoreLabels() {
        String[] retVal = null;

        if (mEvent != null && mEvent.getDetails() != null && mEvent.getDetails().getLineScoreLabels() != null) {

            List<String> labelsList = null;

            String labels = mEvent.getDetails().getLineScoreLabels();
            String[] lines = labels.split(",");
            if (lines != null && lines.length > 0) {

                List<String> tmpList = Arrays.asList(lines);
                labelsList = new ArrayList<String>(tmpList);
            }

            if (labelsList != null) {
                labelsList.add("TOTAL");

                retVal = labelsList.toArray(new String[labelsList.size()]);
            }
        }

        return retVal;
    }

    /**
     * Line scores count as valid only when the labels and both team arrays are non-empty and
     * equally long, e.g. five labels need four periods plus a total on each side; each call
     * rebuilds all three arrays.
     */
    public boolean getIsValidLineScores() {

        //get line score values
        String[] homeLineScores = getHomeTeamLineScore();
        String[] awayLineScores = getAwayTeamLineScore();
        String[] lineScoreLabels = getLineScoreLabels();

        //check for null and empty string arrays
        if (lineScoreLabels != null && homeLineScores != null && awayLineScores != null && lineScoreLabels.length > 0 && homeLineScores.length > 0 && awayLineScores.length > 0) {

            //check for same size on lines
            if (lineScoreLabels.length == homeLineScores.length && lineScoreLabels.length == awayLineScores.length) {
                return true;
            }

        }

        return false;
    }

    protected SLAppState getAppState() {
        // Null once the weakly held context has been released.
        if (mContext != null && mContext.get() != null && mContext.get().getApplicationContext() != null) {
            // The cast requires the app's Application class to be SLApplication.
            SLApplication app = (SLApplication)mContext.get().getApplicationContext();
            return app.getAppState();
        }

        return null;
    }

}
