/*
 * A TextView that shows a one-line summary for a scheduled event and exposes the event's phase as
 * a custom drawable state that style selectors can match. update() hides the view first, then, for
 * a non-null wrapper, records the status through updateState() and picks the text: the event date
 * for media events, an uppercased count of outs for in-progress baseball events that report outs,
 * and otherwise the wrapper's summary. The view turns visible only when that text is non-empty.
 * updateState() keeps the status and a started flag that onCreateDrawableState() reads to choose a
 * final, pregame or in-progress state.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

import java.util.Locale;

public class ScheduleSummaryTextEventView extends TextView implements EventView {

	/**
	 * Single-attribute state sets that onCreateDrawableState() merges into the view's drawable
	 * state, one per phase.
	 */
	protected static int[] STATE_IN_PROGRESS = new int[] {R.attr.state_inprogress};
	protected static int[] STATE_PREGAME = new int[] {R.attr.state_pregame};
	protected static int[] STATE_FINAL = new int[] {R.attr.state_final};
	
	protected EventStatus mEventStatus;
	/**
	 * When true, a blank update collapses the view with GONE so it takes no layout space. When
	 * false it stays INVISIBLE and keeps its space.
	 */
	private boolean mAutoHideView = true;
	/**
	 * Set to true once an update has a status and a non-empty play list. Nothing in this class
	 * resets it, so a delayed or postponed event that already had plays keeps the in-progress
	 * state.
	 */
	private boolean mHasStarted = false;
	
	public ScheduleSummaryTextEventView(Context context) {
		this(context, null);
	}
	
	public ScheduleSummaryTextEventView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.evSummaryTextEventViewStyle);
	}
	
	public ScheduleSummaryTextEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray styledAttributes
				= context.obtainStyledAttributes(attrs, R.styleable.SummaryTextEventViewStyle, defStyle, 0);
		
		try{
			// Falls back to the field's initial value, true, when the attribute is absent.
			mAutoHideView = styledAttributes.getBoolean(R.styleable.SummaryTextEventViewStyle_autoHideView, mAutoHideView);
		} finally {
			styledAttributes.recycle();
		}
	}
	
	@Override
	public void update(EventWrapper eventWrapper) {
		
		// Hiding first means a null wrapper or empty text leaves the view hidden rather than
		// showing the previous text.
		if (mAutoHideView){
			this.setVisibility(View.GONE);
		} else{
			this.setVisibility(View.INVISIBLE);
		}
		
		if (eventWrapper != null){
			
			updateState(eventWrapper);
			
			String summaryText;
			if (eventWrapper.getIsMediaEvent()){
				summaryText = eventWrapper.getEventDate(getContext());
			} else if (eventWrapper instanceof BaseballEventWrapper && eventWrapper.getIsInProgressState() &&
					eventWrapper.getEvent().getDetails().getOuts() != null){
				// Outs arrives as a string, and Integer.valueOf throws NumberFormatException if it
				// is not numeric. The count both selects the plural form and fills its format
				// argument, and the result is uppercased with the US locale.
				int outs = Integer.valueOf(eventWrapper.getEvent().getDetails().getOuts());
				summaryText = getResources().getQuantityString(R.plurals.numberOfOuts, outs, outs).toUpperCase(Locale.US);
			} else{
				summaryText = eventWrapper.getEventSummary(getContext());
			}
			
			if (!TextUtils.isEmpty(summaryText)){
				setText(summaryText);
				setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void updateState(EventWrapper eventWrapper){
		// A null wrapper or event clears the status, so onCreateDrawableState() adds no phase
		// attribute.
		if (eventWrapper != null && eventWrapper.getEvent() != null){
			mEventStatus = eventWrapper.getEvent().getEventStatus();
		} else{
			mEventStatus = null;
		}

		// The wrapper's in-progress flag overrides whatever status the event itself carries.
		if (eventWrapper != null && eventWrapper.getIsInProgressState()) {
			mEventStatus = EventStatus.IN_PROGRESS;
		}
		
		if (eventWrapper != null && mEventStatus != null && eventWrapper.getEvent().getPlays() != null && !eventWrapper.getEvent().getPlays().isEmpty()) {
			mHasStarted = true;
		}
		
		// Makes Android call onCreateDrawableState() again, so the new status reaches any state
		// selectors.
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		
		int[] state;
		if (mEventStatus == null){
			state = super.onCreateDrawableState(extraSpace);
		} else{
			// One extra slot is reserved for the single phase attribute merged below.
			state = super.onCreateDrawableState(extraSpace + 1);
			// FINAL and CANCELLED map to final. PRE_GAME, SCHEDULED, and DELAYED or POSTPONED with
			// no plays yet map to pregame. IN_PROGRESS, and DELAYED or POSTPONED after plays, map
			// to in-progress.
			if (mEventStatus.equals(EventStatus.FINAL) || 
					mEventStatus.equals(EventStatus.CANCELLED)) {
	
				mergeDrawableStates(state, STATE_FINAL);
			}  else if (mEventStatus.equals(EventStatus.PRE_GAME) ||
					mEventStatus.equals(EventStatus.SCHEDULED) ||
					((mEventStatus.equals(EventStatus.DELAYED) || mEventStatus.equals(EventStatus.POSTPONED)) && !mHasStarted)) {
	
				mergeDrawableStates(state, STATE_PREGAME);
			} else if (mEventStatus.equals(EventStatus.IN_PROGRESS) || 
					((mEventStatus.equals(EventStatus.POSTPONED) || mEventStatus.equals(EventStatus.DELAYED)) && mHasStarted)) {
				
				mergeDrawableStates(state, STATE_IN_PROGRESS);
			} else {
				// Any other status rebuilds the state without the extra slot, so no phase
				// attribute is added.
				state = super.onCreateDrawableState(extraSpace);
			}
		}
		
		return state;
	}
}
