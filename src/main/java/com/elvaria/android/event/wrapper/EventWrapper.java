/*
 * Views receive an implementation through EventView.update, and EventWrapperFactory picks the
 * implementation for each event. Most getters take a Context. The team-specific ones take a home
 * or away designator or a Participant, and home and away shortcuts exist for common fields such as
 * score, abbreviation, logo and best name.
 */
package com.elvaria.android.event.wrapper;

import android.content.Context;

import com.elvaria.android.event.view.state.IconType;
import com.elvaria.android.model.media.AssetLink;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.news.ArticleType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.model.utils.SummaryText;

import java.util.List;

/**
 * Read access to the texts, scores and states that the event views show for one event.
 */
public interface EventWrapper {

    /**
     * EventWrapperFactory also builds a wrapper when the event is null, so callers should not
     * assume an event here.
     */
    Event getEvent();

    String getEventDate(Context context, String pattern, String tbaPattern);

    String getEventDate(Context context, String pattern);

    String getEventDate(Context context);

    boolean isEventTBA();

    String getEventStatus(Context context);

    String getEventSummary(Context context);

    String getEventDescription(Context context);

    String getEventName(Context context);

    SummaryText getInProgressParticipantSummary(Context context, EventTeamDesignator designator);

    String getEventIconUrl(Context context);

    String getEventThumbnailUrl(Context context);

    String getTeamRecordForDesignator(EventTeamDesignator designator);

    Participant getAwayTeamParticipant();

    Participant getHomeTeamParticipant();

    String getCallToAction(Context context, boolean useCallToActionForMediaOnly);

    String getHomeTeamAbbreviation(Context context);

    String getAwayTeamAbbreviation(Context context);

    String getHomeTeamBestName(Context context);

    String getAwayTeamBestName(Context context);

    String getTeamBestName(Context context, EventTeamDesignator designator);

    String getHomeTeamAlias();

    String getAwayTeamAlias();

    String getSchoolNameForDesignator(EventTeamDesignator designator);

    int getSchoolNationalRankForDesignator(EventTeamDesignator designator);

    String getSchoolAliasForDesignator(EventTeamDesignator designator);

    String getSchoolAbbreviationForDesignator(EventTeamDesignator designator);

    String getSchoolCodeForDesignator(EventTeamDesignator designator);

    EventTeamDesignator getTeamInPossession(Context context);

    String getHomeTeamScore(Context context);

    String getAwayTeamScore(Context context);

    String getHomeTeamLogoUrl(Context context, IconType iconType);

    String getAwayTeamLogoUrl(Context context, IconType iconType);

    int getTimeoutsTotal(Context context);

    int getTimeoutsAway(Context context);

    int getTimeoutsHome(Context context);

    String getAwayTeamName();

    String getHomeTeamName();

    boolean getUsesPossessionArrow(Context context);

    boolean getIsMediaEvent();

    /**
     * The pregame, in-progress and postgame checks decide what views show; BasketballEventWrapper,
     * for one, builds its bonus line only while getIsInProgressState is true.
     */
    boolean getIsPregameState();

    boolean getIsInProgressState();

    boolean getIsPostgameState();

    EventTeamDesignator getWinner(Context context);

    boolean getIsValidLineScores(Context context);

    String[] getLinescoreForParticipant(Context context, Participant participant);

    String[] getBoxscoreTotalsForParticipant(Context context, Participant participant);

    String[] getBoxscoreTotalsLabels(Context context);

    String[] getLineScoreLabels();

    String getTvStations();

    boolean getHasExternalLink();

    List<AssetLink> getExternalLinks();

    boolean getHasLiveStats();

    List<Participant> getOrderedParticipantsForLinescore(Context context);

    Article getArticleByType(ArticleType articleType);

    String getVenueName();

    String getVenueLocation();

    String getPeriodLabel();

    String getClock();
}
