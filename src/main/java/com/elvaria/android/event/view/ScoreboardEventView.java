/*
 * A TextView that shows one team's score for an event, with the team chosen by a designator
 * attribute, and can draw a filled triangular possession arrow at its left or right edge. update()
 * shows the view only when a wrapper is present and the designator is Home or Away. It then sets
 * the score text, the scoreboard phase and the arrow's enabled flag, in that order. The phase in
 * mEventState drives the custom drawable state through setScoreboardState() and
 * onCreateDrawableState(), while the arrow fields drive onDraw(). Style attributes read in the
 * constructor set the starting arrow look and phase, and the public setters change them later by
 * requesting a redraw or a state refresh.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.view.state.EventState;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class ScoreboardEventView extends TextView implements EventView {

	private static final int[] STATE_PREGAME = new int[] { R.attr.state_pregame };
	private static final int[] STATE_INPROGRESS = new int[] { R.attr.state_inprogress };
	private static final int[] STATE_FINAL_WINNER = new int[] { R.attr.state_final_winner };
	private static final int[] STATE_FINAL_LOSER = new int[] { R.attr.state_final_loser };
	private static final int[] STATE_FINAL = new int[] { R.attr.state_final };
	
	/**
	 * fromValue maps the integer read from the style attribute to a constant by its value. Unknown
	 * integers fall back to Hidden, so 5 yields Hidden.
	 */
	public enum PossessionArrowPosition
	{
		Hidden(0), Left(1), Right(2);
		
		public int value;
		
		private PossessionArrowPosition(int value){
			this.value = value;
		}
		
		public static PossessionArrowPosition fromValue(int value){
			
			for(PossessionArrowPosition position : PossessionArrowPosition.values()){
				if (position.value == value){
					return position;
				}
			}
			
			return Hidden;
		}
	}

	/**
	 * Arrow size in pixels from getDimension. It is truncated to int when the bounds are computed.
	 */
	private float mPossessionArrowWidth;
	private float mPossessionArrowHeight;
	private PossessionArrowPosition mPossessionArrowPosition;
	private EventState mEventState;
	
	/**
	 * Reused across draws. createPossessionArrowPath() resets it before each rebuild.
	 */
	private Path mPossessionArrowPath = new Path();
	private Paint mPossessionArrowPaint = new Paint();
	private boolean mPossessionArrowEnabled = false;
	private boolean mHideDashScores = false;
	/**
	 * Which team's score this view shows. Any value other than Home or Away makes update() hide
	 * the view.
	 */
	private EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
	
	public ScoreboardEventView(Context context) {
		this(context, null);
	}
	
	public ScoreboardEventView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.evScoreboardEventViewStyle);
	}

	public ScoreboardEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor, resources and attributes are skipped and the fields keep their
		// initial values. onDraw also returns before the arrow code there.
		if (isInEditMode())
			return;

		Resources resources = getResources();

		int defaultArrowColor = resources.getColor(R.color.scoreboard_text_view_default_possession_arrow_color);
		float defaultArrowWidth = resources.getDimension(R.dimen.scoreboard_text_view_default_possession_arrow_width);
		float defaultArrowHeight = resources.getDimension(R.dimen.scoreboard_text_view_default_possession_arrow_height);
		int defaultPossessionArrowPosition = resources.getInteger(R.integer.scoreboard_text_view_default_possession_arrow_position);
		int defaultScoreboardeState = resources.getInteger(R.integer.scoreboard_text_view_default_scoreboard_state);

		TypedArray styledAttributes
				= context.obtainStyledAttributes(attrs, R.styleable.ScoreboardEventViewStyle, defStyle, 0);

		int arrowColor
				= styledAttributes.getColor(R.styleable.ScoreboardEventViewStyle_possessionArrowColor,defaultArrowColor);
		mPossessionArrowPaint.setColor(arrowColor);
		mPossessionArrowPaint.setStyle(Paint.Style.FILL);

		mPossessionArrowWidth
				= styledAttributes.getDimension(R.styleable.ScoreboardEventViewStyle_possessionArrowWidth,defaultArrowWidth);
		mPossessionArrowHeight
				= styledAttributes.getDimension(R.styleable.ScoreboardEventViewStyle_possessionArrowHeight,defaultArrowHeight);
		int possessionArrowPosition
				= styledAttributes.getInt(R.styleable.ScoreboardEventViewStyle_possessionArrowPosition,defaultPossessionArrowPosition);
		mPossessionArrowPosition = PossessionArrowPosition.fromValue(possessionArrowPosition);

		mPossessionArrowEnabled
				= styledAttributes.getBoolean(R.styleable.ScoreboardEventViewStyle_possessionArrowEnabled, mPossessionArrowEnabled);
		
		int scoreboardState = styledAttributes.getInt(R.styleable.ScoreboardEventViewStyle_scoreboardState, defaultScoreboardeState);
		mEventState = EventState.fromValue(scoreboardState);
		
		mHideDashScores = styledAttributes.getBoolean(R.styleable.ScoreboardEventViewStyle_hideDashScores, mHideDashScores);
		// The attribute is an ordinal into EventTeamDesignator.values(). An out-of-range index
		// throws ArrayIndexOutOfBoundsException, which is caught, so the designator stays Unknown.
		int teamDesignatorState = styledAttributes.getInt(R.styleable.ScoreboardEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
		try
		{
			mTeamDesignator = EventTeamDesignator.values()[teamDesignatorState];
		}
		catch(Exception e)
		{
			//Do Nothing
		}

		styledAttributes.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode())
			return;

		if (!PossessionArrowPosition.Hidden.equals(mPossessionArrowPosition) && mPossessionArrowEnabled){

			int viewWidth = getWidth();
			int viewHeight = getHeight();

			Rect arrowBounds = calculatePossessionArrowBounds(viewWidth, viewHeight);
			createPossessionArrowPath(arrowBounds);

			canvas.drawPath(mPossessionArrowPath, mPossessionArrowPaint);
		}
	}

	private Rect calculatePossessionArrowBounds(int canvasWidth, int canvasHeight) {

		Rect arrowBounds = new Rect();

		// Centres the arrow vertically. With a view height of 100 and an arrow height of 20, top
		// is 50 - 10 = 40 and bottom is 60. The height is cast before halving, so 15.6 becomes 15
		// and 15 / 2 gives 7.
		arrowBounds.top = canvasHeight / 2 - (int)mPossessionArrowHeight / 2;
		arrowBounds.bottom = arrowBounds.top + (int)mPossessionArrowHeight;

		// Left places the arrow against x = 0. Right ends it at the view's right edge: a width of
		// 200 and an arrow width of 12 give left 188 and right 200.
		if (PossessionArrowPosition.Left.equals(mPossessionArrowPosition)){
			arrowBounds.left = 0;
		} else if (PossessionArrowPosition.Right.equals(mPossessionArrowPosition)){
			arrowBounds.left = canvasWidth - (int)mPossessionArrowWidth;
		}

		arrowBounds.right = arrowBounds.left + (int)mPossessionArrowWidth;

		return arrowBounds;
	}

	private void createPossessionArrowPath(Rect arrowBounds)
	{
		int startX = 0;
		int midPointX = 0;
		int endX = 0;

		int startY = 0;
		int midPointY = 0;
		int endY = 0;

		mPossessionArrowPath.reset();

		startY = arrowBounds.top;
		// Vertical centre of the bounds: bounds from 40 to 60 give 50.
		midPointY = arrowBounds.bottom - (arrowBounds.bottom - arrowBounds.top)/2;
		endY = arrowBounds.bottom;

		// The Left triangle has its base on x = 0 and its tip at the bounds' right, so it points
		// right. The Right triangle mirrors it, so both arrows point toward the middle of the
		// view.
		if(PossessionArrowPosition.Left.equals(mPossessionArrowPosition)) {

			startX = 0;
			midPointX = arrowBounds.right;
			endX = 0;
		} else if (PossessionArrowPosition.Right.equals(mPossessionArrowPosition)) {

			startX = arrowBounds.right;
			midPointX = arrowBounds.left;
			endX = arrowBounds.right;
		}

		mPossessionArrowPath.moveTo(startX, startY);
		mPossessionArrowPath.lineTo(midPointX, midPointY);
		mPossessionArrowPath.lineTo(endX, endY);
		// The line back to the start and close() form a closed triangle, which the FILL-style
		// paint fills.
		mPossessionArrowPath.lineTo(startX, startY);

		mPossessionArrowPath.close();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is always reserved. If mEventState matches none of the five phases, that
		// slot stays unused.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
	
		if(EventState.Pregame.equals(mEventState)) {

			mergeDrawableStates(state, STATE_PREGAME);
		} else if(EventState.InProgress.equals(mEventState)) {

			mergeDrawableStates(state, STATE_INPROGRESS);
		} else if(EventState.FinalWinner.equals(mEventState)) {

			mergeDrawableStates(state, STATE_FINAL_WINNER);
		} else if(EventState.FinalLoser.equals(mEventState)) {

			mergeDrawableStates(state, STATE_FINAL_LOSER);
		} else if(EventState.Final.equals(mEventState)) {

			mergeDrawableStates(state, STATE_FINAL);
		}
	
		return state;
	}
	
	public PossessionArrowPosition getPossessionArrowPosition(){
		
		return mPossessionArrowPosition;
	}

	/**
	 * Each arrow setter calls invalidate() so onDraw repaints with the new value on the next
	 * frame.
	 */
	public void setPossessionArrowPosition(PossessionArrowPosition position){
		
		mPossessionArrowPosition = position;
		invalidate();
	}
	
	public boolean getPossessionArrowEnabled(){
		return mPossessionArrowEnabled;
	}
	
	public void setPossessionArrowEnabled(boolean enabled){
		mPossessionArrowEnabled = enabled;
		invalidate();
	}
	
	public void setPossessionArrowColor(int color){
		mPossessionArrowPaint.setColor(color);
		invalidate();
	}

	public EventState getScoreboardState() {

		return mEventState;
	}

	/**
	 * A phase change only needs the drawable state rebuilt through onCreateDrawableState(), not a
	 * redraw of the arrow.
	 */
	public void setScoreboardState(EventState state) {

		mEventState = state;
		refreshDrawableState();
	}

	@Override
	public void update(EventWrapper eventWrapper){
		// Score text, then phase, then arrow. Each step reads the wrapper on its own, and the view
		// is shown only after all three have run.
		if (eventWrapper != null && (EventTeamDesignator.Home.equals(mTeamDesignator) || EventTeamDesignator.Away.equals(mTeamDesignator)))
		{
			updateScore(eventWrapper);
			updateScoreDisplay(eventWrapper);
			updatePossessionArrow(eventWrapper);
			
			setVisibility(View.VISIBLE);
		}
		else
		{
			setVisibility(View.GONE);
		}
	}
	
	protected void updateScore(EventWrapper eventWrapper)
	{
		if (EventTeamDesignator.Home.equals(mTeamDesignator))
		{
			setScoreText(eventWrapper.getHomeTeamScore(getContext()), eventWrapper.getIsPregameState());
		}
		else if(EventTeamDesignator.Away.equals(mTeamDesignator))
		{
			setScoreText(eventWrapper.getAwayTeamScore(getContext()), eventWrapper.getIsPregameState());
		}
	}
	
	private void setScoreText(String score, boolean isPregameState){
	
		// A null or empty score is set as-is. This check comes first, so the equals calls below
		// never run on null.
		if (TextUtils.isEmpty(score))
		{
			setText(score);
		}
		else if(mHideDashScores && score.equals("--"))
		{
			setText("");
		}
		else if(isPregameState && score.equals("0")){
			// A zero score before the game starts is shown blank
			setText("");
		}
		else
		{
			setText(score);
		}
	}

	protected void updatePossessionArrow(EventWrapper eventWrapper) {

		// Reset on every update so an arrow from a previous event is cleared. It is re-enabled
		// only when the wrapper uses possession arrows, the event is IN_PROGRESS, and the team in
		// possession equals this view's designator.
		mPossessionArrowEnabled = false;
		
		if (!eventWrapper.getUsesPossessionArrow(getContext())) {
			invalidate();
		}
		else{
			EventStatus eventStatus = eventWrapper.getEvent().getEventStatus();
			
			if (EventStatus.IN_PROGRESS.equals(eventStatus)) {
				
				EventTeamDesignator teamDesignator = eventWrapper.getTeamInPossession(getContext());
				
				// Identity comparison suffices for enum constants. Through update() the designator
				// is Home or Away, so a null possession never matches.
				if(teamDesignator == mTeamDesignator) {
					mPossessionArrowEnabled = true;
				}
			}
			
			invalidate();
		}
	}
	
	protected void updateScoreDisplay(EventWrapper eventWrapper)
	{
		// Starts at Pregame, so a missing event or status, or any status other than IN_PROGRESS or
		// FINAL, shows pregame styling.
		setScoreboardState(EventState.Pregame);
		
		if (eventWrapper.getEvent() != null && eventWrapper.getEvent().getEventStatus() != null)
		{
			EventStatus eventStatus = eventWrapper.getEvent().getEventStatus();

			if (EventStatus.IN_PROGRESS.equals(eventStatus))
			{
				setScoreboardState(EventState.InProgress);
			}
			else if (eventStatus.equals(EventStatus.FINAL))
			{
				EventTeamDesignator winner = eventWrapper.getWinner(getContext());
				
				// A FINAL event whose winner is this view's team becomes FinalWinner, and a known
				// other winner makes it FinalLoser. A null or Unknown winner leaves the state at
				// Pregame.
				if (mTeamDesignator.equals(winner))
				{
					setScoreboardState(EventState.FinalWinner);
				}
				else if(winner != null && !winner.equals(EventTeamDesignator.Unknown))
				{
					setScoreboardState(EventState.FinalLoser);
				}
			}
		}
	}
}
