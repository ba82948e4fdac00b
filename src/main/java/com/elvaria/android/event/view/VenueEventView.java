/*
 * Shows where an event takes place as one line of text built from its Venue, hiding itself when
 * there is no event, no venue or nothing to show. City and state are preferred, joined as "City,
 * State", and the venue name is used only when the city is empty. A shouldAppendTVStation flag is
 * read from styled attributes at construction.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.Venue;
import com.elvaria.core.R;

public class VenueEventView extends TextView implements EventView {

    public boolean mShouldAppendTVStation;

    public VenueEventView(Context context) {
        this(context, null);
    }

    public VenueEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evVenueEventViewStyle);
    }

    public VenueEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.VenueEventViewStyle,
                defStyle, 0);

        mShouldAppendTVStation = styledAttributes.getBoolean(
                R.styleable.VenueEventViewStyle_shouldAppendTVStation,
                true);

        styledAttributes.recycle();
    }

    @Override
    public void update(final EventWrapper eventWrapper) {

        // Each link of the wrapper, event and venue chain is checked, so a missing one hides the
        // view rather than throwing.
        if (eventWrapper != null && eventWrapper.getEvent() != null
                && eventWrapper.getEvent().getVenue() != null) {
            Venue venue = eventWrapper.getEvent().getVenue();
            String venueName = venue.getName();
            String city = venue.getCity();
            String state = venue.getState();

            eventWrapper.getTvStations();

            final StringBuilder venueStringBuilder =  new StringBuilder();

            // A state is appended only after a non-empty city: "Springfield" with state "IL" gives
            // "Springfield, IL", and an empty state gives "Springfield". An empty city with a
            // state gives the venue name instead and drops the state.
            if(!TextUtils.isEmpty(city)) {
                venueStringBuilder.append(city);

                if(!TextUtils.isEmpty(state)) {
                    venueStringBuilder.append(", ");
                    venueStringBuilder.append(state);
                }
            } else if(!TextUtils.isEmpty(venueName)) {
                venueStringBuilder.append(venueName);
            }

            final String venueString = venueStringBuilder.toString();

            // An empty string here means the city and the venue name were both empty, so the view
            // is hidden.
            if (venueString.length() > 0) {
                setText(venueString);
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }

        } else {
            setVisibility(View.GONE);
        }
    }
}
