/*
 * Shows a player's stat groupings as a non-clickable list that can also stand in a loading or an
 * error state. Each grouping has a logo string kept in a parallel list at the same index, so both
 * lists must grow together through addGrouping and shrink together through clear. getCount and
 * getItemViewType read the same flags to decide whether to show nothing, one loading row, one
 * error row or a row per grouping. getView then inflates or reuses a view for that type and fills
 * it.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.event.view.StatGroupView;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.view.GamedayStatGroupView;
import com.elvaria.android.model.stats.StatGrouping;
import com.elvaria.android.utils.ImageUtil;

import java.util.ArrayList;

public class PlayerStatsAdapter extends ArrayAdapter<StatGrouping> {
    private static final String TAG = PlayerStatsAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ERROR = 1;
    private static final int VIEW_TYPE_STAT = 2;
    private static final int VIEW_TYPE_COUNT = 3;
    /**
     * Parallel to the adapter's items: index i holds the logo for grouping i, so getView needs
     * every grouping added through addGrouping rather than plain add.
     */
    private ArrayList<String> groupingLogo = new ArrayList<String>();
    /**
     * When false the list reports no rows at all, whatever the loading, error or data state.
     */
    private boolean mIsActive = true;
    private boolean mIsLoading = false;
    private boolean mIsError = false;
    private boolean mIsPregame = false;

    public PlayerStatsAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycling is safe because getViewTypeCount reports all three types, so the list only
        // hands back a convertView built for the same type.
        int viewType = getItemViewType(position);

        if (convertView == null) {
            if (viewType == VIEW_TYPE_LOADING) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_loading, parent, false);
            } else if (viewType == VIEW_TYPE_ERROR) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_error, parent, false);
            } else {
                convertView = new GamedayStatGroupView(getContext());
            }
        }
        
        if (viewType == VIEW_TYPE_STAT) {
            final StatGroupView statGroupView = (StatGroupView) convertView;
            statGroupView.resetScroll();
            // The scroll reset comes before the new data on every bind, since the view may come
            // from another position.
            statGroupView.setData(getItem(position), " ", groupingLogo.get(position));
        } else if (viewType == VIEW_TYPE_ERROR) {
            String error = getContext().getString(R.string.text_stats_error);
            // Pregame replaces the generic stats error with a no-data message; this also covers
            // the case where the error row appears only because there are no groupings.
            if (mIsPregame) {
                error = getContext().getString(R.string.text_no_data_available_error);
            }
            ((TextView) convertView.findViewById(R.id.error_text)).setText(error);
            ImageUtil.loadFeedImage((GamedayApplication)parent.getContext().getApplicationContext(), parent.getContext(), parent.getResources(), (ImageView) convertView.findViewById(R.id.error_image), "schoolLogoLight");

        }

        return convertView;
    }

    @Override
    public void clear() {
        super.clear();

        // Keeps the logo list the same size as the items, so the next addGrouping lands at
        // matching indexes.
        if (groupingLogo != null) groupingLogo.clear();
    }

    public void addGrouping(StatGrouping group, String groupLogo) {
        add(group);
        groupingLogo.add(groupLogo);
        notifyDataSetChanged();
    }

    /**
     * Notifies only on an actual change, so repeated calls with the same value do not redraw the
     * list.
     */
    public void setIsActive(boolean shown) {
        if (shown != mIsActive) {
            mIsActive = shown;
            notifyDataSetChanged();
        }
    }

    /**
     * Loading and error are kept mutually exclusive: turning either one on clears the other.
     */
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (mIsLoading) mIsError = false;
        notifyDataSetChanged();
    }

    public void setIsError(boolean isError) {
        mIsError = isError;
        if (mIsError) mIsLoading = false;
        notifyDataSetChanged();
    }
    
    @Override
    public boolean isEnabled(int position) {
       // No row is clickable or selectable in any state.
       return false;
    }

    @Override
    public int getCount() {
        // Example: active, not loading, no error and zero groupings gives a count of 1, and
        // getItemViewType makes that row an error row.
        if (!mIsActive) {
            return 0;
        } else if (mIsLoading || mIsError) {
            return 1;
        } else {
            final int count = super.getCount();
            if (count > 0) {
                return count;
            } else {
                // No groupings: show a single error row instead
                return 1;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading wins over everything; otherwise the error flag or an empty list gives the error
        // type, and only a non-empty list with no flags gives stat rows.
        return mIsLoading ? VIEW_TYPE_LOADING : ((mIsError || super.getCount() == 0) ? VIEW_TYPE_ERROR : VIEW_TYPE_STAT);
    }

    public void setIsPregame(boolean isPregame) {
        mIsPregame = isPregame;
        notifyDataSetChanged();
    }
}
