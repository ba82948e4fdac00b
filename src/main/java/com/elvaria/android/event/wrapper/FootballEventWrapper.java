package com.elvaria.android.event.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.utils.OrdinalValueUtil;

public class FootballEventWrapper extends DefaultEventWrapper {
    public FootballEventWrapper(Event event) {
        super(event);
    }

    @Override
    public String getInProgressEventSummary(Context context) {
        // Create custom format:
        // <down> & <distance> at <yardline>
        // If <down> or <distance> is absent, then the above group is omitted
        if (mEvent != null && EventStatus.IN_PROGRESS.equals(mEvent.getEventStatus()) && mEvent.getDetails() != null) {
            StringBuilder eventSummaryBuilder = new StringBuilder();

            // <down> & <distance>; if either are absent then this section is omitted
            if (!TextUtils.isEmpty(mEvent.getDetails().getDown())
                    && !TextUtils.isEmpty(mEvent.getDetails().getDistance())
                    && !"0".equals(mEvent.getDetails().getDown())) {
                String downAndDistance;

                // 0 for distance means "inches"
                String distance;
                if (!"0".equals(mEvent.getDetails().getDistance())) {
                    distance = mEvent.getDetails().getDistance();
                } else {
                    distance = "inches";
                }
                // Example: down "3", distance "0" gives the ordinal of 3 followed by " & inches".
                downAndDistance = OrdinalValueUtil.getOrdinalValue(mEvent.getDetails().getDown())
                        + " & " + distance;

                eventSummaryBuilder.append(downAndDistance);
            }

            // "at <yardline>"
            // Yardline is reported in two forms:
            // - prefixed:
            //    Ex 1) "a35" Home at 35
            //    Ex 2) "v40" Away at 10 (away is on Home territory)
            // - numeric only
            if (!TextUtils.isEmpty(mEvent.getDetails().getYardline())) {
                String sYardline = mEvent.getDetails().getYardline();
                int iYardline;
                String sRepresentation;
                String sTeam;

                // A bare number is on a 0 to 100 scale and folded below. Example: "65" becomes the
                // away side at 35.
                if (TextUtils.isDigitsOnly(sYardline)) {
                    // A numeric value
                    try {
                        iYardline = Integer.parseInt(sYardline);
                    } catch (NumberFormatException e) {
                        iYardline = -1;
                    }
                } else {
                    // Parse out 'a' or 'v' prefix, then the remaining value
                    // 'v' means "visiting team's territory", representing
                    // a value between 50 and 99
                    sRepresentation = sYardline.substring(0, 1);
                    String sYard = sYardline.substring(1, sYardline.length());

                    try {
                        iYardline = Integer.parseInt(sYard);
                    } catch (NumberFormatException e) {
                        iYardline = -1;
                    }

                    // Example: "v40" becomes 90, which the fold below turns into away at 10. "a35"
                    // stays 35 on the home side.
                    if (sRepresentation.equalsIgnoreCase("v")) {
                        iYardline = 50 + iYardline;
                    }
                }

                // Values past the midpoint are shown from the away side
                if (iYardline > 50) {
                    iYardline = 100 - iYardline;
                    sTeam = getAwayTeamAbbreviation(context);
                    if (TextUtils.isEmpty(sTeam)) {
                        sTeam = getAwayTeamAlias();
                    }
                } else {
                    sTeam = getHomeTeamAbbreviation(context);
                    if (TextUtils.isEmpty(sTeam)) {
                        sTeam = getHomeTeamAlias();
                    }
                }

                if (eventSummaryBuilder.length() > 0) {
                    eventSummaryBuilder.append(" ");
                }

                // if yardline is 0 or 100, substitute "goal line" for its value
                sYardline = String.valueOf(iYardline);
                if ((iYardline == 0) || (iYardline == 100)) {
                    sYardline = "goal line";
                }

                if (!TextUtils.isEmpty(sTeam)) {
                    eventSummaryBuilder.append("at " + sTeam + " " + sYardline);
                } else {
                    eventSummaryBuilder.append("at " + sYardline);
                }
            }

            String eventSummary = null;
            // Returns null, not an empty string, when neither down and distance nor yardline
            // produced text.
            if (eventSummaryBuilder.length() > 0) {
                eventSummary = eventSummaryBuilder.toString();
            }

            return eventSummary;
        }

        return super.getInProgressEventSummary(context);
    }

    @Override
    public boolean getUsesPossessionArrow(Context context) {
        // Football always reports a possession arrow, whatever the event state.
        return true;
    }
}
