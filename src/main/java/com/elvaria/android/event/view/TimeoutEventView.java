/*
 * Draws a row of circles for one team's timeouts: filled for each timeout remaining and outlined
 * for each one used, shown only while an event is in progress. The constructor reads sizes,
 * drawables and the team designator from styled attributes. Update pulls the total and remaining
 * counts from the EventWrapper for Home or Away and passes them through setTimeoutsTotal and
 * setTimeoutsRemaining, which store them and invalidate so onDraw repaints. Home circles run from
 * the right edge leftward and Away circles from the left edge rightward.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class TimeoutEventView extends View implements EventView {

    private float mTimeoutSquareMargin = 0.0f;
    private float mTimeoutSquareSize = 0.0f;
    private Drawable mTimeoutRemainingBackground = null;
    private Drawable mTimeoutUsedBackground = null;

    private int mTimeoutsRemaining = 0;
    private int mTimeoutsTotal = 0;
    private EventTeamDesignator mTeamDesignator = null;

    public TimeoutEventView(Context context) {
        this(context, null);
    }

    public TimeoutEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evTimeoutEventViewStyle);
    }

    public TimeoutEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();

        // These resource dimensions act as defaults when neither the XML nor the theme style sets
        // timeoutMargin or timeoutSize.
        final float defaultTimeoutSquareSize = res.getDimension(
                R.dimen.timeout_view_default_square_size);
        final float defaultTimeoutSquareMargin = res.getDimension(
                R.dimen.timeout_view_default_square_margin);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.TimeoutEventViewStyle,
                defStyle, 0);

        mTimeoutSquareMargin = styledAttributes.getDimension(
                R.styleable.TimeoutEventViewStyle_timeoutMargin, defaultTimeoutSquareMargin);
        mTimeoutSquareSize = styledAttributes.getDimension(
                R.styleable.TimeoutEventViewStyle_timeoutSize, defaultTimeoutSquareSize);

        mTimeoutUsedBackground = styledAttributes.getDrawable(
                R.styleable.TimeoutEventViewStyle_timeoutUsedBackground);
        mTimeoutRemainingBackground = styledAttributes.getDrawable(
                R.styleable.TimeoutEventViewStyle_timeoutRemainingBackground);

        final int teamDesignatorOrdinal = styledAttributes.getInt(
                R.styleable.TimeoutEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
        // Maps the XML enum ordinal onto EventTeamDesignator by declaration order; only Home and
        // Away make update show anything.
        mTeamDesignator = EventTeamDesignator.values()[teamDesignatorOrdinal];

        styledAttributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        for (int i=0; i<mTimeoutsTotal; i++) {
            // Circles whose index is below mTimeoutsRemaining are filled; with 3 total and 1
            // remaining, circle 0 is filled and circles 1 and 2 are outlined.
            final boolean active = i+1 <= mTimeoutsRemaining;

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);

            if(active) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            int offset;
            // Home offsets step left from width - 35, so in a 200-pixel view the centers are
            // 166.5, 136.5 and 106.5; Away offsets step right from 35, giving centers 33.5, 63.5
            // and 93.5. Every circle has radius 9 and is centered at height / 2, rounded down.
            if (EventTeamDesignator.Home.equals(mTeamDesignator)) {
                offset = width - 35 + i * -30;
                canvas.drawCircle(offset + 1.5f, height/2, 9, paint);
            } else {
                offset = i * 30 + 35;
                canvas.drawCircle(offset - 1.5f, height/2, 9, paint);
            }
        }
    }

    /**
     * One Paint is shared by every draw; each loop iteration sets its color, stroke width,
     * anti-aliasing and style, so nothing carries over from an earlier circle.
     */
    Paint paint = new Paint();


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The float size is truncated before padding is added: a 20.6-pixel size with 4-pixel top
        // and bottom padding measures 28 pixels tall. The width is the spec's size whatever its
        // mode.
        final int height
                = (int) mTimeoutSquareSize
                + getPaddingTop()
                + getPaddingBottom();
        final int width
                = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private Rect calculateTotalBounds(final int w, final int h) {
        final Rect bounds = new Rect();

        final int totalSquareWidth = (int)mTimeoutSquareSize*mTimeoutsTotal
                + (int)mTimeoutSquareMargin*(mTimeoutsTotal-1);

        bounds.left =  ((w - totalSquareWidth)/2);
        bounds.right = bounds.left + totalSquareWidth;

        bounds.top = ((h - (int)mTimeoutSquareSize)/2);
        bounds.bottom = bounds.top + (int)mTimeoutSquareSize;

        return bounds;
    }

    private RectF calculateTimeoutBounds(final int position, final Rect barBounds) {
        final RectF bounds = new RectF();
        bounds.left = barBounds.left
                + (int)mTimeoutSquareSize*position
                + (int)mTimeoutSquareMargin*position;
        bounds.right = bounds.left + (int)mTimeoutSquareSize;

        bounds.top = barBounds.top;
        bounds.bottom = barBounds.bottom;

        return bounds;
    }

    public void setTimeoutsTotal(final int total) {
        mTimeoutsTotal = total;
        invalidate();
    }

    public void setTimeoutsRemaining(final int remaining) {
        mTimeoutsRemaining = remaining;

        // A total of zero or less adopts the remaining count, so a view whose total was never set
        // still draws one filled circle per remaining timeout.
        if (mTimeoutsTotal <= 0) {
            mTimeoutsTotal = mTimeoutsRemaining;
        }

        invalidate();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        //
        // Only display timeouts for valid team designators
        // and for in-progress events.
        //
        if (eventWrapper != null
                && (EventTeamDesignator.Home.equals(mTeamDesignator)
                    || EventTeamDesignator.Away.equals(mTeamDesignator))) {
            final boolean isInProgress = eventWrapper.getIsInProgressState();
            if(!isInProgress) {
                setVisibility(View.GONE);
            } else {
                final int timeoutsTotal = eventWrapper.getTimeoutsTotal(getContext());
                final int timeoutsRemaining;
                if (EventTeamDesignator.Home.equals(mTeamDesignator)) {
                    timeoutsRemaining = eventWrapper.getTimeoutsHome(getContext());
                } else {
                    timeoutsRemaining = eventWrapper.getTimeoutsAway(getContext());
                }

                // Taking the larger count keeps every remaining timeout drawable: a total of 0
                // with 3 remaining draws three filled circles, and a total of 5 with 2 remaining
                // draws two filled and three outlined.
                final int timeouts = Math.max(timeoutsRemaining, timeoutsTotal);
                if (timeouts <= 0) {
                    setVisibility(View.GONE);
                } else {
                    // The total is set before the remaining count, so when timeouts is above zero
                    // the fallback in setTimeoutsRemaining never overrides it.
                    setTimeoutsTotal(timeouts);
                    setTimeoutsRemaining(timeoutsRemaining);
                    setVisibility(View.VISIBLE);
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
