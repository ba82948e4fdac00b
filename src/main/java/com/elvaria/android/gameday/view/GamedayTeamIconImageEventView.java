/*
 * Shows the logo for either the home or the away team of an event, chosen by mTeamDesignator. Each
 * update blanks the image, then loads the team's logo URL with Picasso into a Target held as a
 * field. A "tba" or "tbd" alias, when a default icon is configured, skips the team logo. Missing
 * URLs fall back to the default_school_icon string resource, and load failures fall back to the
 * bundled school_logo drawable. A null wrapper hides the view.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.view.TeamIconImageEventView;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GamedayTeamIconImageEventView extends TeamIconImageEventView {


    public GamedayTeamIconImageEventView(Context context) {
        super(context);
    }

    public GamedayTeamIconImageEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamedayTeamIconImageEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper wrapper)
    {

        if (wrapper == null) {
            setVisibility(View.GONE);
        } else {
            setImageDrawable(null); // blank out image for now

            String url = null;

            // to prevent an old picture
            // to stay forever we explicitly null it out here
            // if there is no participant here.
            if(mTeamDesignator.equals(EventTeamDesignator.Home)
                    && !useCustomTBA(wrapper)){
                // A designator that is neither Home nor Away leaves url null, so it goes straight
                // to the default icon fallback.
                url = wrapper.getHomeTeamLogoUrl(getContext(), mIconType);
            } else if(mTeamDesignator.equals(EventTeamDesignator.Away)
                    && !useCustomTBA(wrapper)){
                url = wrapper.getAwayTeamLogoUrl(getContext(), mIconType);
            }

            // Example: alias "TBD" with default_school_icon configured leaves url null, so the
            // default icon URL is loaded. With no default icon configured, useCustomTBA is false,
            // the team URL is used, and an empty URL ends in loadDefaultTBA.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(getContext())
                        .load(url)
                        .into(defaultTarget);
            } else if (!TextUtils.isEmpty(getContext().getString(R.string.default_school_icon))) {
                Picasso.with(getContext())
                        .load(getContext().getString(R.string.default_school_icon))
                        .into(defaultTarget);
            } else {
                loadDefaultTBA();
            }


            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept in a final field because Picasso holds Target objects only weakly, and a target created
     * inline could be collected before its load finishes.
     */
    private final Target defaultTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            loadDefaultTBA();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Both conditions are required. The alias must be "tba" or "tbd", ignoring case, and the
     * default icon resource must be non-empty, otherwise the real team logo path is used.
     */
    private boolean useCustomTBA(EventWrapper wrapper) {
        final String alias = mTeamDesignator.equals(EventTeamDesignator.Away)
                ? wrapper.getAwayTeamAlias() : wrapper.getHomeTeamAlias();
        return alias != null && (alias.equalsIgnoreCase("tba") || alias.equalsIgnoreCase("tbd"))
                && !TextUtils.isEmpty(getContext().getString(R.string.default_school_icon));
    }


    /**
     * Loads into this view directly rather than through defaultTarget, so a failure here does not
     * loop back into another fallback.
     */
    private void loadDefaultTBA() {
        Picasso.with(getContext())
                .load(R.drawable.school_logo)
                .into(this);
    }
}
