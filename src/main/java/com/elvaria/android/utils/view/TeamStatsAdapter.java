/*
 * Feeds TeamStat items to a list as TeamStatsItem rows with alternating backgrounds. Row
 * backgrounds come from colour or drawable resource ids set through the constructor or the
 * setters, and each setter redraws the list. setTeamStats swaps the whole data set with one change
 * notification. setItemShown hides every row by reporting a count of zero while keeping the data.
 */
package com.elvaria.android.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvaria.android.model.stats.TeamStat;
import com.elvaria.core.R;

import java.util.List;

public class TeamStatsAdapter extends ArrayAdapter<TeamStat> {
    
    private int mEvenRowDrawableResId;
    
    private int mOddRowDrawableResId;

    /**
     * A resource id of zero means unset, since getView only applies ids above zero.
     */
    private int mOddRowColorResId;

    private int mEvenRowColorResId;

    private boolean mItemShown = true;
    
    public TeamStatsAdapter(Context context) {
        super(context, R.layout.team_stat_view, R.id.team_stat_name);
    }

    public TeamStatsAdapter(Context context, int oddRowColorResId, int evenRowColorResId) {
        this(context);

        mOddRowColorResId = oddRowColorResId;
        mEvenRowColorResId = evenRowColorResId;
    }

    public void setEvenRowDrawableResId(int drawableResId) {
        mEvenRowDrawableResId = drawableResId;
        notifyDataSetChanged();
    }
    
    public void setOddRowDrawableResId(int drawableResId) {
        mOddRowDrawableResId = drawableResId;
        notifyDataSetChanged();
    }

    public void setEvenRowColorResId(int colorResId) {
        mEvenRowColorResId = colorResId;
        notifyDataSetChanged();
    }

    public void setOddRowColorResId(int colorResId) {
        mOddRowColorResId = colorResId;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TeamStatsItem(getContext());
        }
        
        // The cast relies on every convertView being a TeamStatsItem created here.
        TeamStatsItem item = (TeamStatsItem) convertView;
        item.setStat(getItem(position));

        final Resources res = getContext().getResources();

        // Rows count from one here, so position 1 (the second row) is even and position 0 is odd.
        // For the same parity, a colour id wins over a drawable id.
        if ((position + 1) % 2 == 0) {
            if (mEvenRowColorResId > 0) {
                item.setBackgroundColor(res.getColor(mEvenRowColorResId));
            } else if (mEvenRowDrawableResId > 0) {
                item.setBackgroundResource(mEvenRowDrawableResId);
            }
        } else {
            if (mOddRowColorResId > 0) {
                item.setBackgroundColor(res.getColor(mOddRowColorResId));
            } else if (mOddRowDrawableResId > 0) {
                item.setBackgroundResource(mOddRowDrawableResId);
            }
        }
        
        return convertView;
    }
    
    public void setTeamStats(List<TeamStat> stats) {
        // Notifications are paused so that the clear and each add do not redraw the list one by
        // one. The single notifyDataSetChanged at the end covers them all.
        setNotifyOnChange(false);

        clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(stats);
        } else {
            for (TeamStat s : stats) {
                add(s);
            }
        }

        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    public void setItemShown(boolean shown) {
        if(shown != mItemShown) {
            mItemShown = shown;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so no row can be clicked or selected.
        return false;
    }

    @Override
    public int getCount() {
        return !mItemShown ? 0 : super.getCount();
    }
}
