/*
 * Shows one team's name for an event in an auto-resizing text view; the side and the preferred
 * name field come from style attributes. update asks getUpdatedText for the text, which subclasses
 * may override. It hides the view when the wrapper is null or the text is empty. getUpdatedText
 * reads the preferred field for the configured side and falls back to the wrapper's best name.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.view.state.PrioritizedNameField;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class TeamNameAutoResizeEventView  extends AutoResizeTextView implements EventView {

    protected EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
    protected PrioritizedNameField mPrioritizedNameField = PrioritizedNameField.Unknown;


    public TeamNameAutoResizeEventView(Context context) {
        this(context, null);
    }

    public TeamNameAutoResizeEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evTeamNameEventViewStyle);
    }

    public TeamNameAutoResizeEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //load the extra styles.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TeamNameEventViewStyle, defStyle, 0);
        int teamDesignator = a.getInt(R.styleable.TeamNameEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
        // The attribute integer indexes the enum values directly, so attribute values must follow
        // the enum's declaration order.
        mTeamDesignator = EventTeamDesignator.values()[teamDesignator];

        int nameField = a.getInt(R.styleable.TeamNameEventViewStyle_prioritizedNameField, PrioritizedNameField.Unknown.value);
        // Unlike the designator, the name field is resolved through its own value mapping rather
        // than by ordinal.
        mPrioritizedNameField = PrioritizedNameField.fromValue(nameField);
        a.recycle();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        if (eventWrapper == null) {
            setVisibility(View.GONE);
        } else {
            String teamText = getUpdatedText(eventWrapper);

            if (!TextUtils.isEmpty(teamText)) {
                setText(teamText);
                setVisibility(View.VISIBLE);
            }
            else{
                // Empty text hides the view instead of leaving the previous event's text showing.
                setVisibility(View.GONE);
            }
        }
    }

    protected String getUpdatedText(EventWrapper eventWrapper){
        String teamText = null;

        // With an Unknown field no branch matches, and the best-name fallback below supplies the
        // text.
        if (PrioritizedNameField.SchoolName.equals(mPrioritizedNameField)){
            teamText = eventWrapper.getSchoolNameForDesignator(mTeamDesignator);
        }else if (PrioritizedNameField.SchoolAlias.equals(mPrioritizedNameField)){
            teamText = eventWrapper.getSchoolAliasForDesignator(mTeamDesignator);
        }else if (PrioritizedNameField.SchoolAbbreviation.equals(mPrioritizedNameField)){
            teamText = eventWrapper.getSchoolAbbreviationForDesignator(mTeamDesignator);
        }else if (PrioritizedNameField.SchoolCode.equals(mPrioritizedNameField)){
            teamText = eventWrapper.getSchoolCodeForDesignator(mTeamDesignator);
        }

        // Also covers a preferred field that is null or empty for this event.
        if (TextUtils.isEmpty(teamText)){
            teamText = eventWrapper.getTeamBestName(getContext(), mTeamDesignator);
        }

        return teamText;
    }
}
