/*
 * A FrameLayout row that inflates the team stat layout into itself and shows one TeamStat: its
 * title plus the away and home values. The constructor reads text colours, sizes and bold flags
 * from the style attributes, falling back to colour and dimension resources, and applies them to
 * the three text views. setStat then fills those views and hides any whose value is empty.
 */
package com.elvaria.android.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvaria.android.model.stats.TeamStat;
import com.elvaria.core.R;

public class TeamStatsItem extends FrameLayout {
    
    private TextView homeStatTextView;
    
    private TextView awayStatTextView;
    
    private TextView statNameView;
    
    public TeamStatsItem(Context context) {
        this(context, null);
    }
    
    public TeamStatsItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.teamStatViewStyle);
    }

    public TeamStatsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // In the layout editor nothing is inflated or styled, so the three text view fields stay
        // null.
        if (!isInEditMode()) {
            final Resources res = getResources();
            final int defaultTeamNameTextColor = ContextCompat.getColor(context,
                    R.color.team_stat_view_default_team_name_text_color);
            final int defaultStatTextColor = ContextCompat.getColor(context,
                    R.color.team_stat_view_default_stat_text_color);
            // getDimension returns a pixel value, which is why the sizes are later set with
            // COMPLEX_UNIT_PX.
            final float defaultTeamNameTextSize = res.getDimension(R.dimen.team_stat_view_default_team_name_text_size);
            final float defaultStatTextSize = res.getDimension(R.dimen.team_stat_view_default_stat_text_size);
            
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TeamStatViewStyle, defStyle, 0);

            final int teamNameTextColor = a.getColor(R.styleable.TeamStatViewStyle_teamNameTextColor, defaultTeamNameTextColor);
            final int statTextColor = a.getColor(R.styleable.TeamStatViewStyle_teamStatTextColor, defaultStatTextColor);
            final float teamNameTextSize = a.getDimension(R.styleable.TeamStatViewStyle_teamNameTextSize, defaultTeamNameTextSize);
            final float statTextSize = a.getDimension(R.styleable.TeamStatViewStyle_teamStatTextSize, defaultStatTextSize);
            boolean teamNameTextStyleBold = a.getBoolean(R.styleable.TeamStatViewStyle_teamNameTextStyleBold, false);
            boolean teamStatTextStyleBold = a.getBoolean(R.styleable.TeamStatViewStyle_teamStatTextStyleBold, false);

            // Every value is read before the TypedArray is recycled, because it may not be used
            // afterwards.
            a.recycle();
            
            LayoutInflater.from(context).inflate(R.layout.team_stat_view, this);
            
            // These lookups only succeed after the inflate above, which attaches the layout's
            // views under this FrameLayout.
            statNameView = (TextView) findViewById(R.id.team_stat_name);
            awayStatTextView = (TextView) findViewById(R.id.away_team_stat);
            homeStatTextView = (TextView) findViewById(R.id.home_team_stat);
            
            statNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, teamNameTextSize);
            statNameView.setTextColor(teamNameTextColor);

            awayStatTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statTextSize);
            homeStatTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statTextSize);

            awayStatTextView.setTextColor(statTextColor);
            homeStatTextView.setTextColor(statTextColor);

            if (teamStatTextStyleBold) {
                // Passing the current typeface keeps its family and only adds bold. When the flag
                // is false, the style from the layout stays.
                awayStatTextView.setTypeface(awayStatTextView.getTypeface(),
                        Typeface.BOLD);

                homeStatTextView.setTypeface(homeStatTextView.getTypeface(),
                        Typeface.BOLD);
            }
            if (teamNameTextStyleBold) {
                statNameView.setTypeface(statNameView.getTypeface(),
                        Typeface.BOLD);
            }
        }
    }
    
    public void setStat(TeamStat stat) {
        // The stat must be non-null, and each of its three fields is shown or hidden on its own.
        setViewText(stat.title, statNameView);
        setViewText(stat.awayTeamStat, awayStatTextView);
        setViewText(stat.homeTeamStat, homeStatTextView);
    }

    private void setViewText(String text, TextView view) {
        // TextUtils.isEmpty treats null and "" alike, so a missing value hides the view with GONE
        // and frees its space. Setting VISIBLE again matters because the adapter reuses rows, and
        // a view hidden for an earlier stat would otherwise stay hidden.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }
}
