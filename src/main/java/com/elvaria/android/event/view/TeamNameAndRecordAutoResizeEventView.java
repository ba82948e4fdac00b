/*
 * Extends the team name view by appending the participant summary that the wrapper returns for the
 * same team designator.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.utils.SummaryText;

public class TeamNameAndRecordAutoResizeEventView extends TeamNameAutoResizeEventView {

    public TeamNameAndRecordAutoResizeEventView(Context context) {
        super(context);
    }

    public TeamNameAndRecordAutoResizeEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamNameAndRecordAutoResizeEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getUpdatedText(EventWrapper eventWrapper){
        String teamText = super.getUpdatedText(eventWrapper);

        // update in the parent calls this only with a non-null wrapper.
        SummaryText summaryText = eventWrapper.getInProgressParticipantSummary(getContext(), mTeamDesignator);
        String recordText = summaryText.text;

        if (TextUtils.isEmpty(teamText) && TextUtils.isEmpty(recordText)){
            return null;
        }
        else{
            // Three spaces separate the parts, so "Tigers" and "12-3" give "Tigers   12-3"; with
            // no name, the record alone still carries the leading spaces.
            return (TextUtils.isEmpty(teamText) ? "" : teamText) + (TextUtils.isEmpty(recordText) ? "" : "   " + recordText);
        }
    }
}
