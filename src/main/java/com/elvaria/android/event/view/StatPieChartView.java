/*
 * Draws a pie chart that compares two team values, together with the raw stat strings placed left
 * and right of the circle. onSizeChanged fits the largest centred square into the view, and onDraw
 * fills it with slices taken from the parsed values. The home slice starts at the top of the
 * circle and runs clockwise, and the away slice takes the rest. setStats and setColors only store
 * their inputs, and each draw reads them again. Missing stat strings make the view hide itself
 * during drawing.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elvaria.android.model.stats.TeamStat;

public class StatPieChartView extends View {

    String mTitle;
    String mAwayTeamStat;
    String mHomeTeamStat;
    String mHomeSchoolCode;
    String mAwaySchoolCode;
    String mAppSchoolCode;

    int mTextColor;
    int mHomeColor;
    int mAwayColor;

    Paint mCirclePaint = new Paint();
    Paint mStatTextPaint = new Paint();
    RectF mRectangle = new RectF();

    public StatPieChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Both team colours start at the same value until setColors is called, so the two slices
        // cannot be told apart before then.
        mTextColor = Color.parseColor("#FFFFFF");
        mHomeColor = Color.parseColor("#858585");
        mAwayColor = Color.parseColor("#858585");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The pie's bounds are the largest square centred in the view. For example, w = 300 and h
        // = 200 give the square (50, 0, 250, 200).
        if(w > h){
            mRectangle.set(w/2 - h/2, 0, w/2 + h/2, h);
        } else {
            mRectangle.set(0, h/2 - w/2, w, h/2 + w/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setTextSize(32f);

        mStatTextPaint.setStyle(Paint.Style.FILL);
        mStatTextPaint.setAntiAlias(true);
        mStatTextPaint.setColor(mTextColor);
        mStatTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        mStatTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Text offsets are measured in units of one thirtieth of the height, using int division.
        // For example, a height of 300 gives 10, which puts the texts 230 px either side of the
        // centre with a baseline 30 px below it.
        float space = this.getMeasuredHeight()/30;
        float horizontalCenter = this.getMeasuredWidth()/2;
        float verticalCenter = this.getMeasuredHeight()/2;

        float homeValue = convertStat(mHomeTeamStat);
        float awayValue = convertStat(mAwayTeamStat);

        // Slices are drawn only when both values are positive. Otherwise the whole circle is
        // painted in the away colour if the away value is positive, and in the home colour if it
        // is not, which includes the case where both are zero.
        if (homeValue > 0 && awayValue > 0) {
            Paint dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.STROKE);
            dividerPaint.setStrokeWidth(3f);
            dividerPaint.setStrokeJoin(Paint.Join.ROUND);
            dividerPaint.setStrokeCap(Paint.Cap.ROUND);
            dividerPaint.setColor(Color.WHITE);

            // The home share sets the home sweep, measured clockwise from -90°, which is the top.
            // For example, home 30 and away 10 give 75%, a 270° home slice, and an away slice that
            // starts at 180° and sweeps the remaining 90°.
            float percentage =  homeValue / (homeValue + awayValue) * 100;

            mCirclePaint.setColor(mHomeColor);
            float startAngle = -90f;
            float sweepAngle = 360 * percentage / 100;
            canvas.drawArc(mRectangle, startAngle, sweepAngle, true, mCirclePaint);
            // A zero-sweep arc is drawn with the white stroke paint at the slice's start angle,
            // using the centre.
            canvas.drawArc(mRectangle, startAngle, 0, true, dividerPaint);

            mCirclePaint.setColor(mAwayColor);
            startAngle = (360 * percentage / 100) - 90;
            sweepAngle = 360 - (360 * percentage / 100);
            canvas.drawArc(mRectangle, startAngle, sweepAngle, true, mCirclePaint);
            canvas.drawArc(mRectangle, startAngle, 0, true, dividerPaint);
        } else {
            if (awayValue > 0) {
                mCirclePaint.setColor(mAwayColor);
            } else {
                mCirclePaint.setColor(mHomeColor);
            }
            canvas.drawArc(mRectangle, 0, 360, true, mCirclePaint);
        }

        if((mAwayTeamStat != null) && (mHomeTeamStat != null)){
            mStatTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The raw stat strings are drawn here, not the converted numbers. The away text is
            // right-aligned so that it ends left of the centre, and the home text starts right of
            // it.
            canvas.drawText(mAwayTeamStat, horizontalCenter - 23*space, verticalCenter + 3*space, mStatTextPaint);
            mStatTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mHomeTeamStat, horizontalCenter + 23*space, verticalCenter + 3*space, mStatTextPaint);
        } else {
            // The circle has already been drawn by this point, so a null stat still paints the
            // circle in this pass before the view is hidden.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Colons are turned into decimal points before parsing, so "12:30" parses as 12.3. Null, empty
     * or unparseable text gives 0.
     */
    private float convertStat(String stat) {
        float value = 0f;

        if (!TextUtils.isEmpty(stat)) {
            try {
                value = Float.parseFloat(stat.replaceAll(":", "."));
            } catch (NumberFormatException nfe) {
                // unparseable stats count as zero
            }
        }

        return value;
    }

    /**
     * The new values are stored without calling invalidate, so they appear only on the next draw
     * that something else triggers.
     */
    public void setStats(TeamStat teamStat) {
        mTitle = teamStat.title;
        mAwayTeamStat = teamStat.awayTeamStat;
        mHomeTeamStat = teamStat.homeTeamStat;
    }

    public void setSchoolCodes(String awaySchoolCode, String homeSchoolCode, String appSchoolCode) {
        mAwaySchoolCode = awaySchoolCode;
        mHomeSchoolCode = homeSchoolCode;
        mAppSchoolCode = appSchoolCode;
    }

    public void setColors(int textColor, int homeTeamColor, int awayTeamColor) {
        mTextColor = textColor;
        mHomeColor = homeTeamColor;
        mAwayColor = awayTeamColor;
    }
}
