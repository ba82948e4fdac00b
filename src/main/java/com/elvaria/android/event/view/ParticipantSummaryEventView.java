/*
 * Shows the in-progress summary text for one team side of an event, with the side chosen by a
 * designator set in XML. Each update first hides the view, then shows it only when the wrapper
 * returns non-empty text. autoHideView decides whether hiding uses GONE, which frees the space, or
 * INVISIBLE, which keeps it.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.utils.SummaryText;
import com.elvaria.core.R;

/**
 * Displays the in-progress participant summary provided by EventWrapper.
 * By default, the view is hidden if there is nothing to display.
 */
public class ParticipantSummaryEventView extends SummaryTextEventView {

    protected boolean mAutoHideView = true;
    protected EventTeamDesignator mTeamDesignator = null;

    public ParticipantSummaryEventView(Context context) {
        this(context, null);
    }

    public ParticipantSummaryEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evParticipantSummaryEventViewStyle);
    }

    public ParticipantSummaryEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getResources();

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.ParticipantSummaryEventViewStyle, defStyle, 0
        );

        mAutoHideView = a.getBoolean(R.styleable.ParticipantSummaryEventViewStyle_autoHideView, mAutoHideView);
        // Defaults to the Unknown designator when the attribute is unset; an out-of-range index
        // leaves the designator null.
        int eventTeamDesignatorEnumValue = a.getInt(R.styleable.ParticipantSummaryEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
        try{
            mTeamDesignator = EventTeamDesignator.values()[eventTeamDesignatorEnumValue];
        }
        catch(Exception e){
            // trapped.  defaults should remain.
        }

        a.recycle();
    }

    @Override
    public void update(EventWrapper event){
        if(mAutoHideView) {
            setVisibility(GONE);
        } else {
            setVisibility(INVISIBLE);
        }

        if(event != null) {
            // The base-class state update runs before the text is fetched, even when no text is
            // found.
            this.updateState(event);

            SummaryText summaryText = event.getInProgressParticipantSummary(getContext(), mTeamDesignator);
            // Empty text leaves the view in its hidden mode.
            if(!TextUtils.isEmpty(summaryText.text)) {
                setText(summaryText.text);

                setVisibility(VISIBLE);
            }
        }

    }
}
