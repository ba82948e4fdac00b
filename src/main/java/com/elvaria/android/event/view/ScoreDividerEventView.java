/*
 * A plain View with no drawing of its own that takes its default style from the team-name style
 * attribute. update() shows it when a wrapper is present and collapses it with GONE when the
 * wrapper is null.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

public class ScoreDividerEventView extends View implements EventView {
	
	public ScoreDividerEventView(Context context){
		this(context, null);
	}

	public ScoreDividerEventView(Context context, AttributeSet attrs){
		this(context, attrs, R.attr.evTeamNameEventViewStyle);
	}

	public ScoreDividerEventView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public void update(EventWrapper eventWrapper) {
		if(eventWrapper == null)
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
	}
}
