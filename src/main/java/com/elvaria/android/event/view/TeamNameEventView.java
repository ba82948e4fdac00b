/*
 * Shows one team's name for an event as text, choosing which name field to prefer from styled
 * attributes. The three-argument constructor reads the team designator and the preferred field
 * once. Each update call then asks the EventWrapper for that field for that team. If the result is
 * empty, it falls back to the wrapper's best name, and it hides the view when no name is found at
 * all.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.state.PrioritizedNameField;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class TeamNameEventView extends TextView implements EventView {

    private EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
    private PrioritizedNameField mPrioritizedNameField = PrioritizedNameField.Unknown;

    public TeamNameEventView(Context context) {
        this(context, null);
    }

    public TeamNameEventView(Context context, AttributeSet attrs) {
        // The theme attribute passed as defStyle lets a theme supply default values for every
        // instance that does not set them in XML.
        this(context, attrs, R.attr.evTeamNameEventViewStyle);
    }

    public TeamNameEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.TeamNameEventViewStyle,
                defStyle, 0);

        final int designatorEnumValue = styledAttributes.getInt(
                R.styleable.TeamNameEventViewStyle_eventTeamDesignator,
                EventTeamDesignator.Unknown.ordinal());
        // The attribute stores an ordinal, so the integer in the XML enum must match the
        // declaration order of EventTeamDesignator; when the attribute is absent it defaults to
        // Unknown's ordinal.
        mTeamDesignator = EventTeamDesignator.values()[designatorEnumValue];

        final int nameFieldValue = styledAttributes.getInt(
                R.styleable.TeamNameEventViewStyle_prioritizedNameField,
                PrioritizedNameField.Unknown.value);
        mPrioritizedNameField = PrioritizedNameField.fromValue(nameFieldValue);

        styledAttributes.recycle();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        if (eventWrapper == null ) {
            setVisibility(View.GONE);
        } else {
            String nameToDisplay = null;
            // A preferred field outside these four, such as Unknown, leaves nameToDisplay null, so
            // the best-name fallback below runs.
            if (PrioritizedNameField.SchoolName.equals(mPrioritizedNameField)) {
                nameToDisplay = eventWrapper.getSchoolNameForDesignator(mTeamDesignator);
            } else if (PrioritizedNameField.SchoolAlias.equals(mPrioritizedNameField)) {
                nameToDisplay = eventWrapper.getSchoolAliasForDesignator(mTeamDesignator);
            } else if (PrioritizedNameField.SchoolAbbreviation.equals(mPrioritizedNameField)) {
                nameToDisplay = eventWrapper.getSchoolAbbreviationForDesignator(mTeamDesignator);
            } else if (PrioritizedNameField.SchoolCode.equals(mPrioritizedNameField)) {
                nameToDisplay = eventWrapper.getSchoolCodeForDesignator(mTeamDesignator);
            }

            // In the case that the field preferred is not present, use "best"
            if (TextUtils.isEmpty(nameToDisplay)) {
                nameToDisplay = eventWrapper.getTeamBestName(getContext(), mTeamDesignator);
            }

            // Visibility is set on every call, so a view reused for another event is hidden again
            // when that event has no name.
            if (!TextUtils.isEmpty(nameToDisplay)) {
                setText(nameToDisplay);
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
