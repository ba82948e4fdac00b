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
import android.widget.TextView;

import com.elvaria.android.event.view.state.EventState;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

/**
 * This control extends the existing TextView with functionality to also display possession information.
 * <p/>
 * It includes the ability to display possession arrow
 * centered either on the left or right of the <code>View</code>
 * along with the ability to set the text.
 */
public class ScoreboardPossessionEventView extends TextView implements EventView {

    //Drawable State Support
    private static final int[] STATE_PREGAME = {R.attr.state_pregame};
    private static final int[] STATE_INPROGRESS = {R.attr.state_inprogress};
    private static final int[] STATE_FINAL_WINNER = {R.attr.state_final_winner};
    private static final int[] STATE_FINAL_LOSER = {R.attr.state_final_loser};
    private static final int[] STATE_FINAL = {R.attr.state_final};

    /**
     * The path object is reused for every draw and reset before each rebuild, so triangles from
     * earlier frames do not build up inside it.
     */
    private Path mPossessionArrowPath = new Path();
    private Paint mPossessionArrowPaint = new Paint();
    private boolean mPossessionArrowEnabled = false;
    /**
     * Stays Unknown unless the eventTeamDesignator attribute gives a valid ordinal. update() hides
     * the view unless this is Home or Away.
     */
    private EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
    private float mPossessionArrowWidth;
    private float mPossessionArrowHeight;
    /**
     * Left null when built in the layout editor, because the constructor skips attribute loading
     * there. Comparisons put the constant first, so a null position matches no case.
     */
    private PossessionArrowPosition mPossessionArrowPosition;
    /**
     * Also null in the layout editor. onCreateDrawableState compares constant-first, so a null
     * state adds no custom state.
     */
    private EventState mEventState;

    /**
     * Contains the text to be shown on the <code>TextView</code>.
     */
    private String mPossessionText;

    /**
     * Inflates the <code>ScoreboardPossessionEventView</code> from xml.
     *
     * @param context      the <code>Context</code> to use while creating this view.
     * @param attrs        the attributes to use for this view.
     * @param defStyleAttr the default style attribute to use for this view.
     */
    public ScoreboardPossessionEventView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Not necessary to perform the following logic/calculations in IDE Layout Editor
        if (!isInEditMode()) {
            //Get Defaults from resources
            final Resources res = getResources();
            final int defaultPossessionArrowColor = res.getColor(R.color.scoreboard_text_view_default_possession_arrow_color);
            final float defaultPossessionArrowWidth = res.getDimension(R.dimen.scoreboard_text_view_default_possession_arrow_width);
            final float defaultPossessionArrowHeight = res.getDimension(R.dimen.scoreboard_text_view_default_possession_arrow_height);
            final int defaultPossessionArrowPosition = res.getInteger(R.integer.scoreboard_text_view_default_possession_arrow_position);
            final int defaultScoreboardState = res.getInteger(R.integer.scoreboard_text_view_default_scoreboard_state);
            final String defaultPossessionText = res.getString(R.string.scoreboard_possession_text_default);


            //Parse the attributes
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreboardPossessionEventViewStyle, defStyleAttr, 0);

            //Set up the possession arrow paint, size and position
            int possessionArrowColor = typedArray.getColor(R.styleable.ScoreboardPossessionEventViewStyle_possessionTextArrowColor, defaultPossessionArrowColor);
            mPossessionArrowPaint.setColor(possessionArrowColor);
            mPossessionArrowPaint.setStyle(Paint.Style.FILL);
            mPossessionArrowWidth = typedArray.getDimension(R.styleable.ScoreboardPossessionEventViewStyle_possessionTextArrowWidth, defaultPossessionArrowWidth);
            mPossessionArrowHeight = typedArray.getDimension(R.styleable.ScoreboardPossessionEventViewStyle_possessionTextArrowHeight, defaultPossessionArrowHeight);
            int arrowPosValue = typedArray.getInt(R.styleable.ScoreboardPossessionEventViewStyle_possessionTextArrowPosition, defaultPossessionArrowPosition);
            // Integers that match no PossessionArrowPosition map to Hidden, which turns off arrow
            // drawing in onDraw.
            mPossessionArrowPosition = PossessionArrowPosition.fromValue(arrowPosValue);

            //Load the possession arrow attributes
            mPossessionArrowEnabled = typedArray.getBoolean(R.styleable.ScoreboardPossessionEventViewStyle_possessionTextArrowEnabled, mPossessionArrowEnabled);
            // A missing or empty attribute falls back to the resource default string below.
            mPossessionText = typedArray.getString(R.styleable.ScoreboardPossessionEventViewStyle_possessionText);
            if (TextUtils.isEmpty(mPossessionText)) {
                mPossessionText = defaultPossessionText;
            }
            final int scoreboardStateValue = typedArray.getInt(R.styleable.ScoreboardPossessionEventViewStyle_possessionState, defaultScoreboardState);
            mEventState = EventState.fromValue(scoreboardStateValue);

            //Load the team (home/away) designator
            final int enumOrdinal = typedArray.getInt(R.styleable.ScoreboardPossessionEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
            try {
                // The attribute holds an ordinal into EventTeamDesignator.values(), so reordering
                // that enum changes what existing layout values mean. A negative or too-large
                // ordinal throws ArrayIndexOutOfBoundsException, which is caught below and leaves
                // Unknown.
                mTeamDesignator = EventTeamDesignator.values()[enumOrdinal];
            } catch (Exception e) {
                //An invalid designator value is ignored, keeping the default
            }

            // Must come after the last read, because the TypedArray cannot be used once it is
            // recycled.
            typedArray.recycle();
        }
    }

    /**
     * Creates the <code>ScoreboardPossessionEventView</code>.
     *
     * @param context the <code>Context</code> to use while creating this view.
     */
    public ScoreboardPossessionEventView(final Context context) {
        // Routes through the two-argument constructor so the theme's default style attribute still
        // applies when there is no XML.
        this(context, null);
    }

    /**
     * Inflates the <code>ScoreboardPossessionEventView</code> from xml.
     *
     * @param context the <code>Context</code> to use while creating this view.
     * @param attrs   the attributes to use for this view.
     */
    public ScoreboardPossessionEventView(final Context context, final AttributeSet attrs) {
        // Lets a theme style every instance through evScoreboardPossessionEventViewStyle.
        this(context, attrs, R.attr.evScoreboardPossessionEventViewStyle);
    }

    /**
     * Custom render target that will render the arrow based on configuration
     * @param canvas to render our triangle to
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // The text is drawn first so the arrow paints over it.
        super.onDraw(canvas);

        //No implementation necessary, as layout editor will render "Hello World" (some type of text) for us
        if (!isInEditMode() && !PossessionArrowPosition.Hidden.equals(mPossessionArrowPosition) && mPossessionArrowEnabled) {
            //Get view size (width/height)
            final int parentWidth = getWidth();
            final int parentHeight = getHeight();

            //Calculate bounds, create path and render
            Rect possessionArrowBounds = calculatePossessionArrowBounds(parentWidth, parentHeight);
            // The path is rebuilt from the current size on each draw, so changes to size or
            // position show up without extra bookkeeping.
            createPossessionArrowPath(possessionArrowBounds);
            canvas.drawPath(mPossessionArrowPath, mPossessionArrowPaint);
        }
    }

    /**
     * Determines the screen boundaries that a rectangle will be rendered to.
     * The rectangle should be the smallest possible implementation, which is the rectangle that contains the
     * diagonal lines of the possession triangle.
     */
    private Rect calculatePossessionArrowBounds(final int parentWidth, final int parentHeight) {
        Rect resultRect = new Rect();

        //Right/Left are dependent on the designated position
        resultRect.top = (parentHeight / 2) - ((int) mPossessionArrowHeight / 2);
        // Arrow sizes are truncated to int before halving. For example, view height 40 and arrow
        // height 11.6 give top = 20 - 5 = 15 and bottom = 15 + 11 = 26.
        resultRect.bottom = resultRect.top + (int) mPossessionArrowHeight;
        if (PossessionArrowPosition.Left.equals(mPossessionArrowPosition)) {
            resultRect.left = 0;
        } else if (PossessionArrowPosition.Right.equals(mPossessionArrowPosition)) {
            // Flush with the right edge. For example, view width 200 and arrow width 10.4 give
            // left 190 and right 200. For Hidden, left stays 0, but onDraw never asks for Hidden
            // bounds.
            resultRect.left = parentWidth - (int) mPossessionArrowWidth;
        }
        resultRect.right = resultRect.left + (int) mPossessionArrowWidth;

        return resultRect;
    }

    /**
     * Creates a valid path using specified bounds.
     * @param bounds the container bounds for the triangle
     */
    private void createPossessionArrowPath(final Rect bounds) {
        // Using path to draw triangle

        //Reset the path
        mPossessionArrowPath.reset();

        //Calculate bounds
        final int topPoint_X;
        final int midPoint_X;
        final int bottomPoint_X;
        final int topPoint_Y = bounds.top;
        // This is the vertical centre of the bounds. For top 15 and bottom 26 it gives 26 - 5 =
        // 21, where the tip sits.
        final int midPoint_Y = bounds.bottom - ((bounds.bottom - bounds.top) / 2);
        final int bottomPoint_Y = bounds.bottom;
        if (PossessionArrowPosition.Left.equals(mPossessionArrowPosition)) {
            //Arrow should point right
            topPoint_X = 0;
            // Pointing right, the base runs along x = 0, which equals bounds.left for Left, and
            // the tip touches bounds.right.
            midPoint_X = bounds.right;
            bottomPoint_X = 0;
        } else if (PossessionArrowPosition.Right.equals(mPossessionArrowPosition)) {
            //Arrow should point left
            topPoint_X = bounds.right;
            // Pointing left, the base runs along bounds.right and the tip touches bounds.left.
            midPoint_X = bounds.left;
            bottomPoint_X = bounds.right;

        } else {
            //Invalid position
            topPoint_X = 0;
            // onDraw filters out Hidden, so this only runs for a null position. The path collapses
            // to a vertical line that fills no area.
            midPoint_X = 0;
            bottomPoint_X = 0;
        }

        //Generate path
        mPossessionArrowPath.moveTo(topPoint_X, topPoint_Y);
        mPossessionArrowPath.lineTo(midPoint_X, midPoint_Y);
        mPossessionArrowPath.lineTo(bottomPoint_X, bottomPoint_Y);
        mPossessionArrowPath.lineTo(topPoint_X, topPoint_Y);
        mPossessionArrowPath.close();
    }

    /**
     * At most one custom state is merged, because the branches are exclusive. That is why exactly
     * one extra slot is reserved.
     */
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        //Add one more for our added state
        final int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);

        //Merge the states now
        if (EventState.Pregame.equals(mEventState)) {
            mergeDrawableStates(drawableStates, STATE_PREGAME);
        } else if (EventState.InProgress.equals(mEventState)) {
            mergeDrawableStates(drawableStates, STATE_INPROGRESS);
        } else if (EventState.FinalWinner.equals(mEventState)) {
            mergeDrawableStates(drawableStates, STATE_FINAL_WINNER);
        } else if (EventState.FinalLoser.equals(mEventState)) {
            mergeDrawableStates(drawableStates, STATE_FINAL_LOSER);
        } else if (EventState.Final.equals(mEventState)) {
            mergeDrawableStates(drawableStates, STATE_FINAL);
        }

        return drawableStates;
    }

    /**
     * Sets the positioning of the possession arrow for this <code>ScoreboardPossessionEventView</code>
     */
    public void setPossessionArrowPosition(final PossessionArrowPosition position) {
        mPossessionArrowPosition = position;
        // invalidate() is enough here because the arrow is drawn in onDraw. Drawable-state changes
        // go through refreshDrawableState instead.
        invalidate();
    }

    /**
     * Gets the positioning of the possession arrow for this <code>ScoreboardPossessionEventView</code>
     */
    public PossessionArrowPosition getPossessionArrowPosition() {
        return mPossessionArrowPosition;
    }

    /**
     * Sets the possession arrow enabled for this <code>ScoreboardPossessionEventView</code>
     */
    public void setPossessionArrowEnabled(final boolean showPossessionArrow) {
        mPossessionArrowEnabled = showPossessionArrow;
        invalidate();
    }

    /**
     * Gets the possession arrow enabled for this <code>ScoreboardPossessionEventView</code>
     */
    public boolean getPossessionArrowEnabled() {
        return mPossessionArrowEnabled;
    }

    /**
     * Changes the possession arrow color for this <code>ScoreboardPossessionEventView</code>
     * @param color the color of this arrow
     */
    public void setPossessionArrowColor(int color) {
        mPossessionArrowPaint.setColor(color);
        invalidate();
    }

    /**
     * Accessor method that defines the possession text for this <code>ScoreboardPossessionEventView</code>
     *
     * @param possessionText the possession text for this <code>ScoreboardPossessionEventView</code>
     */
    public void setPossessionText(final String possessionText) {
        // Null or empty input is ignored and the previous text kept. The displayed text only
        // changes when updatePossessionText runs.
        if (!TextUtils.isEmpty(possessionText)) {
            mPossessionText = possessionText;
        }
    }

    /**
     * Accessor method that returns possession text for this <code>ScoreboardPossessionEventView</code>
     *
     * @return the possession text for this <code>ScoreboardPossessionEventView</code>
     */
    public String getPossessionText() {
        return mPossessionText;
    }

    /**
     * Accessor method that returns event state for this <code>ScoreboardPossessionEventView</code>
     *
     * @return the event state for this <code>ScoreboardPossessionEventView</code>
     */
    public EventState getEventState() {
        return mEventState;
    }

    /**
     * Changes the event state for this <code>ScoreboardPossessionEventView</code> to the provided state and triggers other
     * internal ui updates as necessary.
     *
     * @param state The new event state for this <code>ScoreboardPossessionEventView</code>
     */
    public void setEventState(final EventState state) {
        mEventState = state;
        // This makes the view call onCreateDrawableState again, so XML state selectors pick up the
        // new EventState.
        refreshDrawableState(); //Refresh the XML Styles
    }

    /**
     * Used to update the possession related information for this <code>ScoreboardPossessionEventView</code> with the provided
     * <code>EventWrapper</code>
     *
     * @param eventWrapper wrapper for the event represented by this <code>ScoreboardPossessionEventView</code>
     */
    @Override
    public void update(final EventWrapper eventWrapper) {
        //Hide this view if there is no event (or it hasn't been set to home/away)
        if (eventWrapper == null ||
                (!EventTeamDesignator.Home.equals(mTeamDesignator) && !EventTeamDesignator.Away.equals(mTeamDesignator))) {
            // This hides the view without touching the arrow flag or the text.
            setVisibility(GONE);
        } else {
            updatePossessionText();
            updatePossessionArrow(eventWrapper);
        }
    }

    /**
     * Defined for isolated testing
     */
    protected void updatePossessionText() {
        // Empty text leaves the view GONE.
        if (TextUtils.isEmpty(mPossessionText)) {
            setVisibility(GONE);
            return;
        }

        setText(mPossessionText);
        setVisibility(VISIBLE);
    }

    /**
     * Defined for isolated testing
     */
    protected void updatePossessionArrow(final EventWrapper weeklyEventWrapper) {
        // The flag is cleared first, so every exit leaves the arrow off unless the in-progress
        // possession check below passes.
        mPossessionArrowEnabled = false;

        //Disable if event doesn't have data to show
        if (!weeklyEventWrapper.getUsesPossessionArrow(getContext())) {
            // Redraws so that an arrow drawn earlier disappears.
            invalidate();
            return;
        } else {
            //Enable if this team (home/away) has possession and the game is in-progress
            final EventStatus eventStatus = weeklyEventWrapper.getEvent().getEventStatus();
            if (EventStatus.IN_PROGRESS.equals(eventStatus)) {
                final EventTeamDesignator teamInPossession = weeklyEventWrapper.getTeamInPossession(getContext());

                //Set true if the team of this view has possession
                if (teamInPossession == mTeamDesignator) {
                    // Identity comparison is enough because both values are enum constants.
                    mPossessionArrowEnabled = true;
                }
            }

            //Fallthrough invalidates regardless
            invalidate();
        }
    }

    //Enums
    public enum PossessionArrowPosition {
        /**
         * These integers are the values read from XML attributes and resources by fromValue, so
         * changing them changes what existing layouts mean.
         */
        Hidden(0),
        Left(1),
        Right(2);
        public int value;

        PossessionArrowPosition(int value) {
            this.value = value;
        }

        public static PossessionArrowPosition fromValue(int value) {
            for (PossessionArrowPosition possessionArrowPosition : PossessionArrowPosition.values()) {
                if (possessionArrowPosition.value == value) {
                    return possessionArrowPosition;
                }
            }
            // Unmatched values fall back to Hidden, which means no arrow is drawn.
            return PossessionArrowPosition.Hidden;
        }
    }
}
