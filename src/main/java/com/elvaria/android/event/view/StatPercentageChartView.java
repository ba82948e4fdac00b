/*
 * Draws one team statistic as a horizontal bar split at the centre, with the away share filling
 * leftward and the home share filling rightward from a narrow central gap. The unfilled part of
 * each half is painted in a translucent shade of the same team colour. setStats and setColors only
 * store values, and onDraw reads them on every pass, so both should be called before the view is
 * next drawn. If either stat string is missing, the view hides itself during drawing instead of
 * painting.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.elvaria.android.model.stats.TeamStat;

public class StatPercentageChartView extends View {

    /**
     * These paints are created once and reconfigured on every draw from the current colour fields.
     */
    Paint mBackgroundBarPaint = new Paint();
    Paint mAwayBarPaint = new Paint();
    Paint mAwayLightPaint = new Paint();
    Paint mHomeBarPaint = new Paint();
    Paint mHomeLightPaint = new Paint();
    Paint mScoreTextPaint = new Paint();
    Paint mScoreBarTextPaint = new Paint();

    String mTitle;
    String mAwayTeamStat;
    String mHomeTeamStat;
    String mHomeSchoolCode;
    String mAwaySchoolCode;
    String mAppSchoolCode;

    Context mContext;
    int mTextColor;
    int mHomeColor;
    int mAwayColor;

    /**
     * Only this two-argument constructor exists, so the view can be inflated from XML but offers
     * no single-argument constructor for code.
     */
    public StatPercentageChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackgroundBarPaint.setStyle(Paint.Style.FILL);
        mBackgroundBarPaint.setAntiAlias(true);
        mBackgroundBarPaint.setColor(Color.parseColor("#FF00FF"));

        mAwayBarPaint.setStyle(Paint.Style.FILL);
        mAwayBarPaint.setAntiAlias(true);

        mAwayLightPaint.setStyle(Paint.Style.FILL);
        mAwayLightPaint.setAntiAlias(true);

        mHomeBarPaint.setStyle(Paint.Style.FILL);
        mHomeBarPaint.setAntiAlias(true);

        mHomeLightPaint.setStyle(Paint.Style.FILL);
        mHomeLightPaint.setAntiAlias(true);

        mAwayBarPaint.setColor(mAwayColor);
        // An alpha of 100 out of 255 gives the lighter, translucent shade used for the unfilled
        // part of each half.
        mAwayLightPaint.setColor(ColorUtils.setAlphaComponent(mAwayColor, 100));

        mHomeBarPaint.setColor(mHomeColor);
        mHomeLightPaint.setColor(ColorUtils.setAlphaComponent(mHomeColor, 100));

        mScoreTextPaint.setStyle(Paint.Style.FILL);
        mScoreTextPaint.setAntiAlias(true);
        mScoreTextPaint.setColor(mTextColor);
        mScoreTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        mScoreTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        mScoreBarTextPaint.setStyle(Paint.Style.FILL);
        mScoreBarTextPaint.setAntiAlias(true);
        mScoreBarTextPaint.setColor(mContext.getResources().getColor(android.R.color.white));
        mScoreBarTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        mScoreBarTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // All bar geometry scales with the view height. For example, a height of 140 gives a
        // half-height of 50 (a 100 px bar), a half-width of 340 (a 680 px bar) and a half-gap of
        // about 2.78. A width of 800 then places the bar from x = 60 to x = 740.
        float halfBarHeight = (float) getMeasuredHeight()/2.8f;
        // The width and height are divided as ints before being widened to float, so an odd size
        // loses half a pixel. For example, 801 gives a centre of 400.
        float horizontalCenter = getMeasuredWidth()/2;
        float verticalCenter = getMeasuredHeight()/2;
        float halfBarWidth = halfBarHeight * 6.8f;
        float halfBarDividerWidth = halfBarHeight/18;

        float backgroundBarStartX = horizontalCenter - halfBarWidth;
        float backgroundBarStartY = verticalCenter - halfBarHeight;
        float backgroundBarEndX = horizontalCenter + halfBarWidth;
        float backgroundBarEndY = verticalCenter + halfBarHeight;

        float backgroundBarWidth = backgroundBarEndX - backgroundBarStartX;

        // Each stat must split on single spaces into exactly two tokens, with the second token
        // numeric once "(", ")" and "%" are stripped. For example, "12/30 (40%)" gives 40 and a
        // ratio of 0.4. Any other token count, or a non-numeric token, returns without drawing.
        if((mAwayTeamStat != null) && (mHomeTeamStat != null)) {
            String[] awayStatSplit = mAwayTeamStat.split(" ");
            String[] homeStatSplit = mHomeTeamStat.split(" ");

            if((awayStatSplit.length != 2) || (homeStatSplit.length != 2)){
                return;
            }

            awayStatSplit[1] = awayStatSplit[1].replaceAll("[()%]", "");
            homeStatSplit[1] = homeStatSplit[1].replaceAll("[()%]", "");

            float awayScore;
            float homeScore;
            try {
                awayScore = Float.parseFloat(awayStatSplit[1]);
                homeScore = Float.parseFloat(homeStatSplit[1]);
            } catch (NumberFormatException e) {
                return;
            }

            // The percentage becomes a fraction of each half-bar. For example, 40 gives 0.4, so on
            // an 800-wide view with a 680 px bar the away fill runs from x = 264 to just left of
            // the centre gap, and the light part runs from x = 60 to 264. Values above 100 would
            // extend past the bar's ends.
            float awayTeamRatio = awayScore / 100;
            float homeTeamRatio = homeScore / 100;

            canvas.drawRect(horizontalCenter - backgroundBarWidth/2*awayTeamRatio, backgroundBarStartY, horizontalCenter - halfBarDividerWidth, backgroundBarEndY, mAwayBarPaint); //away bar
            canvas.drawRect(backgroundBarStartX, backgroundBarStartY, horizontalCenter - backgroundBarWidth/2*awayTeamRatio, backgroundBarEndY, mAwayLightPaint); //away bar remainder
            canvas.drawRect(horizontalCenter + halfBarDividerWidth, backgroundBarStartY, horizontalCenter + backgroundBarWidth/2*homeTeamRatio, backgroundBarEndY, mHomeBarPaint); //home bar
            canvas.drawRect(horizontalCenter + backgroundBarWidth/2*homeTeamRatio, backgroundBarStartY, backgroundBarEndX, backgroundBarEndY, mHomeLightPaint); //home bar remainder

            mScoreTextPaint.setTextAlign(Paint.Align.RIGHT);
            mScoreBarTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The first token is drawn in white inside the bar, right-aligned to 12 half-gaps left
            // of the centre. The percentage goes outside the bar's left end. The home texts mirror
            // this with left alignment. The baseline is 6 half-gaps below the centre line.
            canvas.drawText(awayStatSplit[0], horizontalCenter - 12*halfBarDividerWidth, verticalCenter + 6*halfBarDividerWidth, mScoreBarTextPaint);
            canvas.drawText(awayStatSplit[1] + "%", backgroundBarStartX - 12*halfBarDividerWidth, verticalCenter + 6*halfBarDividerWidth, mScoreTextPaint);
            mScoreTextPaint.setTextAlign(Paint.Align.LEFT);
            mScoreBarTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(homeStatSplit[0], horizontalCenter + 12*halfBarDividerWidth, verticalCenter + 6*halfBarDividerWidth, mScoreBarTextPaint);
            canvas.drawText(homeStatSplit[1] + "%", backgroundBarEndX + 12*halfBarDividerWidth, verticalCenter + 6*halfBarDividerWidth, mScoreTextPaint);
        } else {
            // Hiding happens from inside onDraw, so it takes effect only after a draw pass in
            // which a stat was null.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * The fields are replaced without calling invalidate, so the new values appear only on the
     * next draw that something else triggers.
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
