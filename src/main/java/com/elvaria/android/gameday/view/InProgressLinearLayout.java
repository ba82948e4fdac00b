/*
 * Shows its children only while a "m-basebl" or "w-softbl" event is in progress. Only then does it
 * pass the event on to the base group's update; otherwise it hides itself.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.EventWrapper;

public class InProgressLinearLayout extends LinearLayoutEventViewGroup  {

    public InProgressLinearLayout(Context context) {
        super(context);
    }

    public InProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(EventWrapper event) {
        // A null event, any other sport code, or a state that is not in progress hides the layout
        // without updating the children.
        if(event != null && event.getIsInProgressState() &&
                ("m-basebl".equals(event.getEvent().getSportCode()) || "w-softbl".equals(event.getEvent().getSportCode()))) {
            setVisibility(VISIBLE);
            super.update(event);
        }
        else {
            setVisibility(GONE);
        }

    }

}
