/*
 * Decides whether a possession indicator row is shown for an event, and which side's arrow it
 * shows. The update method only shows the group for an in-progress event with one of three sport
 * codes and a known team in possession; otherwise the group is set to GONE. When a team is known,
 * that team's arrow gets a sport-specific drawable and the other arrow is made INVISIBLE. The
 * optional iconColor attribute, read once in the constructor, controls how
 * getPossessionIndicatorDrawable tints the drawable.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;

public class PossessionArrowViewGroup extends LinearLayoutEventViewGroup {

    /**
     * Holds the raw iconColor attribute string and stays null when the attribute is absent, in
     * which case drawables are left untinted.
     */
    String mIconColor;

    public PossessionArrowViewGroup(Context context) {
        this(context, null);
    }

    public PossessionArrowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the styleable attributes from the theme, and the TypedArray must be recycled
        // afterwards, which the finally block does even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PossessionArrowViewGroup, 0, 0);

        try {
            if (a.getString(R.styleable.PossessionArrowViewGroup_iconColor) != null) {
                mIconColor = a.getString(R.styleable.PossessionArrowViewGroup_iconColor);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void update(EventWrapper event) {
        // Any null event, null inner event or sport code outside the three listed falls through to
        // the else branch at the end and hides the whole group.
        if (event != null && event.getEvent() != null &&
                ("m-footbl".equalsIgnoreCase(event.getEvent().getSportCode())
                        || "m-basebl".equalsIgnoreCase(event.getEvent().getSportCode())
                        || "w-softbl".equalsIgnoreCase(event.getEvent().getSportCode()))) {

            if (!EventStatus.IN_PROGRESS.equals(event.getEvent().getEventStatus())) {
                setVisibility(GONE);
                return;
            }

            // Checks for Unknown before looking up any views, so an unknown possession hides the
            // group without touching either arrow.
            EventTeamDesignator teamInPossession = event.getTeamInPossession(getContext());
            if (EventTeamDesignator.Unknown.equals(teamInPossession)) {
                setVisibility(GONE);
                return;
            }

            // Either arrow may be missing from the inflated layout, so each use below is
            // null-checked independently.
            ImageView homePossessionArrow = (ImageView) findViewById(R.id.home_possession_icon);
            ImageView awayPossessionArrow = (ImageView) findViewById(R.id.away_possession_icon);

            if (teamInPossession.equals(EventTeamDesignator.Home)) {
                if (homePossessionArrow != null) {
                    Drawable d = getPossessionIndicatorDrawable(event.getEvent().getSportCode());
                    homePossessionArrow.setImageDrawable(d);
                    homePossessionArrow.setVisibility(View.VISIBLE);
                }

                if (awayPossessionArrow != null) {
                    // INVISIBLE rather than GONE keeps the hidden arrow's space, so the visible
                    // arrow stays in its own slot.
                    awayPossessionArrow.setVisibility(View.INVISIBLE);
                }
            } else if (teamInPossession.equals(EventTeamDesignator.Away)) {
                if (awayPossessionArrow != null) {
                    Drawable d = getPossessionIndicatorDrawable(event.getEvent().getSportCode());
                    awayPossessionArrow.setImageDrawable(d);
                    awayPossessionArrow.setVisibility(View.VISIBLE);
                }

                if (homePossessionArrow != null) {
                    homePossessionArrow.setVisibility(View.INVISIBLE);
                }
            }

            // Reached for Home, Away and any other non-Unknown designator; for the last case
            // neither arrow is changed but the group still becomes visible.
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Returns null for a sport code that matches neither branch, though update only calls it with
     * one of the three accepted codes.
     */
    private Drawable getPossessionIndicatorDrawable(String sportCode) {
        Drawable d = null;
        if (sportCode.equalsIgnoreCase("m-footbl")) {
            d = getResources().getDrawable(R.drawable.ic_possession_football);
            if (d != null && mIconColor != null) {
                // mutate gives this drawable its own state, so the color filter does not carry
                // over to other users of the same drawable resource.
                d = d.mutate();
                // Only the exact text dark, ignoring case, picks the dark color; any other
                // non-null value, such as light or a typo, falls back to the light color.
                if (mIconColor.equalsIgnoreCase("dark")) {
                    d.setColorFilter(getContext().getResources().getColor(R.color.possession_icon_dark), PorterDuff.Mode.MULTIPLY);
                } else {
                    d.setColorFilter(getContext().getResources().getColor(R.color.possession_icon_light), PorterDuff.Mode.MULTIPLY);
                }
            }
        } else if (sportCode.equalsIgnoreCase("m-basebl") || sportCode.equalsIgnoreCase("w-softbl")) {
            d = getResources().getDrawable(R.drawable.ic_possession_baseball);
            if (d != null && mIconColor != null) {
                d = d.mutate();
                if (mIconColor.equalsIgnoreCase("dark")) {
                    d.setColorFilter(getContext().getResources().getColor(R.color.possession_icon_dark), PorterDuff.Mode.MULTIPLY);
                } else {
                    d.setColorFilter(getContext().getResources().getColor(R.color.possession_icon_light), PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        return d;
    }
}
