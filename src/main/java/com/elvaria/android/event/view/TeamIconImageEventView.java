/*
 * Shows the logo of one side of an event, chosen by the team designator and icon type read from
 * the view's style attributes. Each update clears the current image and has Picasso load the
 * wrapper's logo URL for that side into this view. When there is no URL, Picasso loads a bundled
 * fallback drawable instead. The view is then made visible, and a null wrapper hides it.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elvaria.android.event.view.state.IconType;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

/**
 * A {@link android.widget.ImageView} implementation that shows logo for team
 */
public class TeamIconImageEventView extends ImageView implements EventView {

    /**
     * Set from the style in the constructor; with Unknown, no side is picked, so update always
     * loads the fallback logo.
     */
    public EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
    public IconType mIconType = IconType.NORMAL;

    public TeamIconImageEventView(Context context) {
        this(context, null);
    }

    public TeamIconImageEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evTeamIconImageEventViewStyle);
    }

    public TeamIconImageEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //load the extra styles.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TeamIconImageEventViewStyle, defStyle, 0);
        int teamDesignator = a.getInt(R.styleable.TeamIconImageEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
        // The attribute integer indexes the enum values directly, so attribute values must follow
        // the enum's declaration order.
        mTeamDesignator = EventTeamDesignator.values()[teamDesignator];

        int iconType = a.getInt(R.styleable.TeamIconImageEventViewStyle_preferredIconType, IconType.NORMAL.ordinal());
        mIconType = IconType.values()[iconType];
        a.recycle();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        if (eventWrapper == null) {
            setVisibility(View.GONE);
        } else {
            // Clearing first keeps a reused view from showing the previous event's logo while the
            // new one loads.
            setImageDrawable(null);

            String logoUrl = null;
            if (mTeamDesignator.equals(EventTeamDesignator.Home)) {
                logoUrl = eventWrapper.getHomeTeamLogoUrl(getContext(), mIconType);
            } else if (mTeamDesignator.equals(EventTeamDesignator.Away)) {
                logoUrl = eventWrapper.getAwayTeamLogoUrl(getContext(), mIconType);
            }

            // A null or empty URL, including every Unknown designator case, falls back to the
            // bundled logo.
            if (!TextUtils.isEmpty(logoUrl)) {
                Picasso.with(getContext())
                        .load(logoUrl)
                        .into(this);
            } else {
                Picasso.with(getContext())
                        .load(R.drawable.school_logo)
                        .into(this);
            }

            setVisibility(View.VISIBLE);
        }
    }
}
