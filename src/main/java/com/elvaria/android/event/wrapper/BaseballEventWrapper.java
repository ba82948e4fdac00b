/*
 * Adapts a schedule Event for baseball display on top of DefaultEventWrapper, producing status
 * text, the batting side, R/H/E totals and linescore cells. getEventStatus checks final and
 * cancelled first, then the date_time_type value, then the event status. For in-progress, delayed
 * and postponed games it joins the inning and clock, then prefixes "Top" or "Bottom" from
 * getTeamInPossession through setEventLabel. The totals and linescore methods turn missing values
 * or -1 into placeholder text. mEvent comes from the parent and may be null, so the status,
 * possession and totals methods check it before use.
 */
package com.elvaria.android.event.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventDetail;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.model.utils.OrdinalValueUtil;
import com.elvaria.core.R;

public class BaseballEventWrapper extends DefaultEventWrapper {

    private static final String PERIOD_LABEL_TOP = "Top";
    private static final String PERIOD_LABEL_BOTTOM = "Bottom";
    /**
     * Placeholder shown in any R, H or E column whose value is null.
     */
    private static final String DEFAULT_TEXT_FOR_MISSING_TOTAL = "\u2013";

    public BaseballEventWrapper(Event event) {
        super(event);
    }

    @Override
    public String getEventStatus(Context context) {
        if (mEvent != null) {
            EventStatus eventStatus = mEvent.getEventStatus();

            if (EventStatus.FINAL.equals(eventStatus)) {
                return context.getString(R.string.text_final);
            } else if (EventStatus.CANCELLED.equals(eventStatus)) {
                return context.getString(R.string.text_cancelled);
            }

            // Getting the date to be displayed, depending on date_time_type:
            // 1.date_time : then we will show the start date
            // 2.tba: then we will show tba
            // 3.all_day: show all day as a replacement for the game time
            // 4.empty, na or n/a: we will show nothing in replacement for game time
            String eventDate = mEvent.getEventDate();
            String dateTimeType = mEvent.getDateTimeType();

            // True only for a date_time type that also has a date; the later branches use it to
            // decide whether a time can be formatted.
            boolean hasDate = "date_time".equalsIgnoreCase(dateTimeType) && eventDate != null;
            if (TextUtils.isEmpty(dateTimeType)) {
                return "";
            } else if ("na".equalsIgnoreCase(dateTimeType) || "n/a".equalsIgnoreCase(dateTimeType)) {
                return "";
            } else if ("tba".equalsIgnoreCase(dateTimeType)) {
                return context.getString(R.string.text_tba);
            } else if ("all_day".equalsIgnoreCase(dateTimeType)) {
                return context.getString(R.string.text_all_day);
            } else if (EventStatus.CANCELLED.equals(eventStatus)) {
                return context.getString(R.string.text_cancelled);
            }

            // Need to determine the start time value based on the EventStatus
            // In case no EventStatus, we don't know what to show, however if at least eventDate
            // is present then we will show the date.
            if (eventStatus == null) {
                // With no status, a time is shown only for a date_time event; for example, type
                // "date_time" with a date gives an "h:mm a" local time, while any other type was
                // already handled above.
                if (hasDate) {
                    // No specific status, if there is date
                    return SLUIDateUtil.formatDateTimeToLocal(eventDate, "h:mm a");
                }
                return "";
            } else if (EventStatus.SCHEDULED.equals(eventStatus)
                    || EventStatus.PRE_GAME.equals(eventStatus)) {
                // Scheduled
                return eventDate == null
                        ? context.getString(R.string.text_pregame)
                        : SLUIDateUtil.formatDateTimeToLocal(eventDate, "h:mm a");
            } else if (EventStatus.IN_PROGRESS.equals(eventStatus)
                    || EventStatus.POSTPONED.equals(eventStatus)
                    || EventStatus.DELAYED.equals(eventStatus)) {
                // In Progress

                // Details in the event
                if (mEvent.getDetails() != null) {
                    StringBuilder eventStringBuilder = new StringBuilder();

                    // A label that is empty or "0" falls back to the ordinal of the numeric
                    // period.
                    String inningStr = mEvent.getDetails().getPeriodLabel();
                    if (TextUtils.isEmpty(inningStr) || "0".equals(inningStr)) {
                        inningStr = OrdinalValueUtil.getOrdinalValue(mEvent.getDetails().getPeriod());
                    }

                    // Checked again because the ordinal fallback may itself be empty or "0", and
                    // then no inning text is added.
                    if (!TextUtils.isEmpty(inningStr) && !"0".equals(inningStr)) {
                        eventStringBuilder.append(inningStr);
                    }

                    if (!TextUtils.isEmpty(mEvent.getDetails().getClock())) {
                        // The separator is added only when inning text is present, so inning "5th"
                        // with clock "X" gives "5th - X", and a lone clock gives just "X".
                        if (eventStringBuilder.length() > 0) {
                            eventStringBuilder.append(" - ");
                        }
                        eventStringBuilder.append(mEvent.getDetails().getClock());
                    }

                    String inProgressStr = eventStringBuilder.toString();
                    if (!TextUtils.isEmpty(inProgressStr)) {
                        // Prefixes "Bottom " when home bats or "Top " when away bats, then
                        // upper-cases the whole string, so "5th" with the home side batting
                        // becomes "BOTTOM 5TH".
                        return eventStringBuilder.insert(0, setEventLabel(getTeamInPossession(context)))
                                .toString().toUpperCase();
                    }  else if (eventDate == null) {
                        // Reached when neither inning nor clock produced text; it shows the
                        // in-progress label if there is no date, otherwise the local start time.
                        return context.getString(R.string.text_in_progress);
                    } else {
                        return SLUIDateUtil.formatDateTimeToLocal(eventDate, "h:mm a");
                    }
                }

                // Default - When there is no detailed information
                if (hasDate) {
                    // Without details, only a date_time event shows its time; all other cases fall
                    // through to the empty string.
                    return SLUIDateUtil.formatDateTimeToLocal(eventDate, "h:mm a");
                }
            }

            return "";
        }

        return "";
    }

    /**
     * Home bats in the bottom half and away in the top; any other designator, or null, gives "",
     * so the insert at index 0 adds nothing.
     */
    private String setEventLabel(EventTeamDesignator teamDesignator) {
        String eventLabel = "";
        if (teamDesignator != null) {
            if (teamDesignator.equals(EventTeamDesignator.Home)) {
                eventLabel = PERIOD_LABEL_BOTTOM + " ";
            } else if (teamDesignator.equals(EventTeamDesignator.Away)) {
                eventLabel = PERIOD_LABEL_TOP + " ";
            }
        }
        return eventLabel;
    }

    @Override
    public EventTeamDesignator getTeamInPossession(Context context) {
        // Unknown is returned whenever there is no event, no details, a status outside the three
        // below, or no possession string.
        EventTeamDesignator possession = EventTeamDesignator.Unknown;

        if (mEvent == null || mEvent.getDetails() == null) {
            return possession;
        }

        EventStatus eventStatus = mEvent.getEventStatus();
        if (EventStatus.IN_PROGRESS.equals(eventStatus) || EventStatus.DELAYED.equals(eventStatus)
                || EventStatus.POSTPONED.equals(eventStatus)) {
            String possessionString = mEvent.getDetails().getTeamInPossession();

            if (possessionString == null) {
                return possession;
            }

            // The value is first read as a designator; only if that yields Unknown is it compared,
            // ignoring case, with each team's school code.
            possession = EventTeamDesignator.fromValue(possessionString);
            if (possession.equals(EventTeamDesignator.Unknown)) {
                // Try with the school codes
                if (getAwayTeamParticipant() != null
                        && possessionString.equalsIgnoreCase(getAwayTeamParticipant().getSchoolCode())) {
                    possession = EventTeamDesignator.Away;
                }
                // Home is checked after away, so if both school codes match the possession string,
                // Home wins.
                if (getHomeTeamParticipant() != null
                        && possessionString.equalsIgnoreCase(getHomeTeamParticipant().getSchoolCode())) {
                    possession = EventTeamDesignator.Home;
                }
            }
        }

        return possession;
    }

    @Override
    public String[] getBoxscoreTotalsLabels(Context context) {
        // The order here must match the index order of getBoxscoreTotalsForParticipant: runs,
        // hits, errors.
        return new String[] {"R", "H", "E"};
    }

    @Override
    public String[] getBoxscoreTotalsForParticipant(Context context, Participant participant) {
        // Default Values
        String runs = null;
        String hits = null;
        String errors = null;

        if (participant != null && mEvent != null && mEvent.getDetails() != null) {
            EventDetail details = mEvent.getDetails();

            // The participant's home-or-away value picks the side; if it maps to neither, all
            // three totals stay null and become placeholders.
            if (EventTeamDesignator.Away.equals(EventTeamDesignator.fromValue(participant.getHomeOrAway()))) {
                runs = details.getRunsAway();
                hits = details.getHitsAway();
                errors = details.getErrorsAway();
            } else if (EventTeamDesignator.Home.equals(EventTeamDesignator.fromValue(participant.getHomeOrAway()))) {
                runs = details.getRunsHome();
                hits = details.getHitsHome();
                errors = details.getErrorsHome();
            }
        }

        // Index 0 is runs, 1 hits and 2 errors, the same order as the labels.
        String[] totals = new String[3];

        if (runs == null) {
            runs = DEFAULT_TEXT_FOR_MISSING_TOTAL;
        }
        totals[0] = runs;

        if (hits == null) {
            hits = DEFAULT_TEXT_FOR_MISSING_TOTAL;
        }
        totals[1] = hits;

        if (errors == null) {
            errors = DEFAULT_TEXT_FOR_MISSING_TOTAL;
        }
        totals[2] = errors;

        return totals;
    }

    @Override
    protected String getLinescoreItemValue(String itemValue) {
        // Handling Special case where the score can be set to -1 representing that a participant
        // did not bat in a certain inning
        if ("-1".equalsIgnoreCase(itemValue.trim())) {
            return "X";
        }
        return super.getLinescoreItemValue(itemValue);
    }
}
