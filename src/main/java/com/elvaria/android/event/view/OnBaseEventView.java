/*
 * Draws three squares for third, second and first base, filled when a runner is on that base and
 * outlined otherwise. It shows them only for an in-progress baseball or softball event. update
 * reads the runner string from the event details and passes the flags to setBases, which stores
 * them and triggers a redraw. onDraw then lays the squares out from the view's measured size.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

public class OnBaseEventView extends View implements EventView{

    private Paint mStrokePaint;
    private Paint mFillPaint;
    /**
     * Stroke and fill colors come from theme attributes and are 0 when unset.
     */
    private int mRectStrokeCol;
    private int mRectFillCol;

    boolean mThird = false;
    boolean mSecond = false;
    boolean mFirst = false;

    public OnBaseEventView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mStrokePaint = new Paint();
        mFillPaint = new Paint();

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.OnBaseEventView,
                0, 0);

        try {
            mRectStrokeCol = a.getInteger(R.styleable.OnBaseEventView_BaseStrokeColor, 0);
            mRectFillCol = a.getInteger(R.styleable.OnBaseEventView_BaseFillColor, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // base size
        float edge = getMeasuredHeight()/3.5f;
        // Sizes scale with height: for a view 70 px tall the square edge is 20 and the gap between
        // squares is about 3.9.
        float offset = getMeasuredHeight()/18f;
        float centerX = getMeasuredWidth()/2;
        float centerY = getMeasuredHeight()/2;

        // temp points
        float left = centerX - offset/2f + -edge;
        // Third base sits up-left of center, second up-right and first down-right, each one gap
        // apart. The -45 degree rotation around the center turns this into a diamond with second
        // at the top, third on the left and first on the right.
        float top = centerY - offset/2f + -edge;
        float right = centerX - offset/2f;
        float bottom =  centerY - offset/2f;

        // base locations
        float baseLeft3 = left, baseTop3 = top, baseRight3 = right, baseBottom3 = bottom;
        float baseLeft2 = centerX + offset/2f, baseTop2 = centerY - offset/2f + -edge,
                baseRight2 = centerX + offset/2f + edge, baseBottom2 = centerY - offset/2f;
        float baseLeft1 = centerX + offset/2f, baseTop1 = centerY + offset/2f,
                baseRight1 = centerX + offset/2f + edge, baseBottom1 = centerY + offset/2f + edge;

        // rotate
        canvas.translate(0, getMeasuredHeight()/7.8f);
        canvas.rotate(-45f, centerX, centerY);

        if(!mThird) drawRect("stroke", baseLeft3, baseTop3, baseRight3, baseBottom3, mStrokePaint, canvas);
        else drawRect("fill", baseLeft3, baseTop3, baseRight3, baseBottom3, mFillPaint, canvas);

        if(!mSecond) drawRect("stroke", baseLeft2, baseTop2, baseRight2, baseBottom2, mStrokePaint, canvas);
        else drawRect("fill", baseLeft2, baseTop2, baseRight2, baseBottom2, mFillPaint, canvas);

        if(!mFirst) drawRect("stroke", baseLeft1, baseTop1, baseRight1, baseBottom1, mStrokePaint, canvas);
        else drawRect("fill", baseLeft1, baseTop1, baseRight1, baseBottom1, mFillPaint, canvas);
    }

    public void drawRect(String type, float left, float top, float right, float bottom, Paint p, Canvas c)
    {
        if(type.equals("fill"))
        {
            p.setStyle(Paint.Style.FILL);
            p.setAntiAlias(true);
            p.setColor(mRectFillCol);
            c.drawRect(left, top, right, bottom, p);
        }
        if(type.equals("stroke"))
        {
            p.setStyle(Paint.Style.STROKE);
            // Uses integer division, so heights under 100 give width 0, which Paint draws as a
            // one-pixel hairline.
            p.setStrokeWidth(this.getMeasuredHeight()/100);
            p.setAntiAlias(true);
            p.setColor(mRectStrokeCol);
            c.drawRect(left, top, right, bottom, p);
        }
    }

    public void setBases(boolean third, boolean second, boolean first)
    {
        mThird = third;
        mSecond = second;
        mFirst = first;

        invalidate();
        // Calls requestLayout as well as invalidate, so a new base state also gets a layout pass.
        requestLayout();
    }

    @Override
    public void update(EventWrapper event) {

        // only show if baseball or softball and in progress
        if(event!= null && event.getEvent() != null && (event.getEvent().getSportCode().equalsIgnoreCase("m-basebl") || event.getEvent().getSportCode().equalsIgnoreCase("w-softbl")))
        {
            boolean isInProg = event.getIsInProgressState();

            if(!isInProg)
                this.setVisibility(View.GONE);
            else
            {
                boolean third = false, second = false, first = false;
                if(event.getEvent() != null && event.getEvent().getDetails()!= null && event.getEvent().getDetails().getBaseRunners() != null)
                {
                    // Each digit present marks that base. For example, "13" fills first and third
                    // and outlines second.
                    String bases = event.getEvent().getDetails().getBaseRunners();
                    if(bases.contains("3"))
                        third = true;
                    if(bases.contains("2"))
                        second = true;
                    if(bases.contains("1"))
                        first = true;

                    setBases(third, second, first);
                    this.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // Reached for a null event or model, or for a sport code other than the baseball and
            // softball codes, which are compared ignoring case.
            this.setVisibility(View.GONE);
        }
    }
}
