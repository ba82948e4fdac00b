package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elvaria.android.model.stats.TeamStat;

/**
 * A custom UI view that draws percent bars as well as stats to go with those bars.
 */
public class StatBarChartView extends View {

    Paint mBackgroundBarPaint = new Paint();
    Paint mAwayBarPaint = new Paint();
    Paint mHomeBarPaint = new Paint();
    Paint mScoreTextPaint = new Paint();
    Context mContext;
    String mTitle;
    String mAwayTeamStat;
    String mHomeTeamStat;
    String mAwaySchoolCode;
    String mHomeSchoolCode;
    String mAppSchoolCode;
    int mTextColor;
    int mHomeColor;
    int mAwayColor;

    /**
     * Inflates the <code>StatBarChartView</code> from xml.
     *
     * @param context      the <code>Context</code> to use while creating this view.
     * @param attrs        the attributes to use for this view.
     */
    public StatBarChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Defaults are white text and the same grey for both bars until setColors is called.
        mTextColor = Color.parseColor("#FFFFFF");
        mHomeColor = Color.parseColor("#858585");
        mAwayColor = Color.parseColor("#858585");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are set up on every draw, so colours passed to setColors apply on the next draw.
        mAwayBarPaint.setStyle(Paint.Style.FILL);
        mAwayBarPaint.setAntiAlias(true);

        mHomeBarPaint.setStyle(Paint.Style.FILL);
        mHomeBarPaint.setAntiAlias(true);

        mAwayBarPaint.setColor(mAwayColor);
        mHomeBarPaint.setColor(mHomeColor);

        mScoreTextPaint.setStyle(Paint.Style.FILL);
        mScoreTextPaint.setAntiAlias(true);
        mScoreTextPaint.setColor(mTextColor);
        mScoreTextPaint.setTextSize(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16 , getResources().getDisplayMetrics()
                )
        );
        mScoreTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Bar size comes from height alone. For example, a view 56 tall gives barHeightDiv 20, a
        // bar from y 8 to 48, a width of 2 * 160 = 320 whatever the measured width, and
        // barSpaceAdj of about 1.11.
        float barHeightDiv = (float) getMeasuredHeight() / 2.8f;
        // Integer division happens before the float conversion, so a width of 301 gives a centre
        // of 150.
        float barCenterX = getMeasuredWidth() / 2;
        float barCenterY = getMeasuredHeight() / 2;
        float barWidthAdj = barHeightDiv * 8.f;
        float barSpaceAdj = barHeightDiv / 18;

        float leftX = barCenterX - barWidthAdj;
        float topY = barCenterY - barHeightDiv;
        float rightX = barCenterX + barWidthAdj;
        float bottomY = barCenterY + barHeightDiv;

        float barWidth = rightX - leftX;

        if( mAwayTeamStat != null && mHomeTeamStat != null ) {
            // "--" is treated as zero, and the field is overwritten, so "0" is drawn as the label.
            // Any other value must parse as a float, or parseFloat throws NumberFormatException.
            if( mAwayTeamStat.equals("--") ) {
                mAwayTeamStat = "0";
            }
            if( mHomeTeamStat.equals("--") ) {
                mHomeTeamStat = "0";
            }
            float awayValue = Float.parseFloat(mAwayTeamStat);
            float homeValue = Float.parseFloat(mHomeTeamStat);
            float sumOfStats = awayValue + homeValue;
            // Worked values: away 3, home 1 gives 0.75; 0 and 0 gives NaN, then 0.5; 0 and 5 gives
            // 0, then 0.12; 9 and 1 gives 0.9, then 0.88.
            float awayPercentage = (awayValue / sumOfStats);
            // Keep each bar between 12% and 88% of the width; split evenly when both stats are zero
            if (awayPercentage < 0.12 || Float.isNaN(awayPercentage)) {
                if (awayValue == 0.f && homeValue == 0.f) {
                    awayPercentage = 0.5f;
                } else {
                    awayPercentage = 0.12f;
                }

            } else if (awayPercentage > 0.88) {
                awayPercentage = 0.88f;
            }

            // The two bars meet at the split point with a gap of 2 * barSpaceAdj between them.
            canvas.drawRect(leftX, topY, leftX + (barWidth * awayPercentage) - barSpaceAdj, bottomY, mAwayBarPaint);
            canvas.drawRect(leftX + (barWidth * awayPercentage) + barSpaceAdj, topY, rightX, bottomY, mHomeBarPaint);
            mScoreTextPaint.setTextAlign(Paint.Align.RIGHT);
            mScoreTextPaint.setColor(Color.parseColor("#FFFFFF"));
            // The away label ends 12 * barSpaceAdj left of the split and the home label starts the
            // same distance right of it. Both baselines sit 6 * barSpaceAdj below the centre.
            canvas.drawText(mAwayTeamStat, leftX + (barWidth * awayPercentage) - (12 * barSpaceAdj), (barCenterY + (6 * barSpaceAdj)), mScoreTextPaint);
            mScoreTextPaint.setTextAlign(Paint.Align.LEFT);
            mScoreTextPaint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawText(mHomeTeamStat, leftX + (barWidth * awayPercentage) + (12 * barSpaceAdj), (barCenterY + (6 * barSpaceAdj)), mScoreTextPaint);
        } else {
            // With either stat missing, nothing is drawn and the view hides itself.
            setVisibility(View.GONE);
        }
    }

    /**
     * Sets the team stats to be displayed
     * @param teamStat the stat holding the title and the away/home values
     */
    public void setStats(TeamStat teamStat) {
            // teamStat must be non-null. The values are used on the next draw.
            mTitle = teamStat.title;
            mAwayTeamStat = teamStat.awayTeamStat;
            mHomeTeamStat = teamStat.homeTeamStat;
    }

    /**
     * Sets the school codes
     * @param awaySchoolCode the school code of the away team
     * @param homeSchoolCode the school code of the home team
     * @param appSchoolCode the school code for the app
     */
    public void setSchoolCodes(String awaySchoolCode, String homeSchoolCode, String appSchoolCode) {
        mAwaySchoolCode = awaySchoolCode;
        mHomeSchoolCode = homeSchoolCode;
        mAppSchoolCode = appSchoolCode;
    }

    /**
     * Set the colors for this stat bar
     * @param textColor the text color
     * @param homeColor the home team color
     * @param awayColor the away team color
     */
    public void setColors(int textColor, int homeColor, int awayColor) {
        mTextColor =    textColor;
        mHomeColor =    homeColor;
        mAwayColor =    awayColor;
    }
}
