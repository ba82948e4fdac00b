package com.elvaria.android.event.wrapper;

import android.text.TextUtils;

import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventDetail;
import com.elvaria.android.model.schedule.EventTeamDesignator;

public class BasketballEventWrapper extends DefaultEventWrapper {

    private static final String LABEL_FOULS = "Fouls: ";
    private static final String LABEL_BONUS = "Bonus";
    private static final String LABEL_DOUBLE_BONUS = "Double Bonus";
    private static final String SEPARATOR = " | ";

    public BasketballEventWrapper(Event event) {
        super(event);
    }

    /**
     * Builds the team fouls and bonus line of one team while the game is in progress, for example
     * "Fouls: 8 | Bonus". A double bonus replaces the bonus. Returns null when there is nothing to
     * show or the designator is neither home nor away.
     */
    public String buildBonusText(EventTeamDesignator designator) {
        if (!getIsInProgressState() || mEvent.getDetails() == null) {
            return null;
        }

        EventDetail details = mEvent.getDetails();
        String fouls;
        Boolean bonus;
        Boolean doubleBonus;
        if (EventTeamDesignator.Home.equals(designator)) {
            fouls = details.getFoulsHome();
            bonus = details.isHomeBonus();
            doubleBonus = details.isHomeDoubleBonus();
        } else if (EventTeamDesignator.Away.equals(designator)) {
            fouls = details.getFoulsAway();
            bonus = details.isAwayBonus();
            doubleBonus = details.isAwayDoubleBonus();
        } else {
            return null;
        }

        StringBuilder bonusText = new StringBuilder();
        if (!TextUtils.isEmpty(fouls)) {
            bonusText.append(LABEL_FOULS).append(fouls);
        }

        String bonusLabel = null;
        if (Boolean.TRUE.equals(doubleBonus)) {
            bonusLabel = LABEL_DOUBLE_BONUS;
        } else if (Boolean.TRUE.equals(bonus)) {
            bonusLabel = LABEL_BONUS;
        }
        if (bonusLabel != null) {
            if (bonusText.length() > 0) {
                bonusText.append(SEPARATOR);
            }
            bonusText.append(bonusLabel);
        }

        return bonusText.length() > 0 ? bonusText.toString() : null;
    }
}
