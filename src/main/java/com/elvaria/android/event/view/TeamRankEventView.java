/*
 * Shows one team's national rank for an event as text such as "#7", reading which team from styled
 * attributes at construction and hiding itself when there is no event or no rank.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class TeamRankEventView extends TextView implements EventView {

    private EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;

    public TeamRankEventView(Context context) {
        this(context, null);
    }

    public TeamRankEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evTeamRankEventViewStyle);
    }

    public TeamRankEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.TeamRankEventViewStyle,
                defStyle, 0);

        final int designatorEnumValue = styledAttributes.getInt(
                R.styleable.TeamRankEventViewStyle_eventTeamDesignator,
                EventTeamDesignator.Unknown.ordinal());
        // Maps the XML enum ordinal onto EventTeamDesignator by declaration order, defaulting to
        // Unknown.
        mTeamDesignator = EventTeamDesignator.values()[designatorEnumValue];

        styledAttributes.recycle();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        if (eventWrapper == null ) {
            // A null wrapper hides the view but leaves its previous text in place.
            setVisibility(View.GONE);
        } else {
            final int internalRank = eventWrapper.getSchoolNationalRankForDesignator(mTeamDesignator);
            // Any negative rank hides the view; zero passes this check, so a rank of 0 shows as
            // "#0" and a rank of 12 as "#12".
            if(internalRank > -1) {
                setText("#" + String.valueOf(internalRank));
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
