/*
 * Schedule list adapter that shows either one loading or error row, or the events as score cards
 * with inline banners. As events are added, it records where past, today's and upcoming games
 * begin, measured against a today window computed on the first non-empty add after a clear.
 * getView uses those indexes to place section labels, and getScrollToSelection uses them to anchor
 * banner spacing in the base class. The active, loading and error flags change what getCount and
 * getItemViewType report, and each setter refreshes the list.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.utils.EventUtils;
import com.elvaria.android.gameday.view.GamedayScoresEventView;
import com.elvaria.android.model.schedule.EmptyEvent;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.utils.ImageUtil;

public class GamedayEventListAdapter extends BannerAdAdapter<Event> {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = GamedayEventListAdapter.class.getSimpleName();

    /**
     * Extends the banner holder with the row's summary and status text views; in layouts without
     * those ids the fields stay null.
     */
    private static class ViewHolder extends BannerAdAdapter.ViewHolder {
        protected TextView mEventDate;
        protected TextView mEventStatus;
    }

    /**
     * Must match the three types returned by getItemViewType.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ERROR = 1;
    private static final int VIEW_TYPE_EVENT = 2;

    /**
     * Kept for getScrollToSelection, which casts it to MainActivity.
     */
    private Context mContext;
    private boolean mIsActive = true;
    private boolean mIsLoading = false;
    private boolean mIsError = false;
    private boolean mIsSchoolSchedule = false;
    /**
     * Index of the latest-added event that starts before today, or -1.
     */
    private int mLastGamePosition = -1;
    /**
     * Index of the first added event inside today's window, or -1.
     */
    private int mTodaysGamesStartPosition = -1;
    /**
     * Index of the first added event after today's window, or -1.
     */
    private int mUpcomingGamesStartPosition = -1;
    /**
     * Today's window in epoch milliseconds, both ends inclusive; -1 means not yet computed.
     */
    private long mTodayStart = -1;
    private long mTodayEnd = -1;

    public GamedayEventListAdapter(Context context, boolean isSchoolSchedule) {
        super(context, 0);
        mIsSchoolSchedule = isSchoolSchedule;
        mContext = context;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
        notifyDataSetChanged();
    }

    /**
     * Starting a load clears any error, and setting an error clears loading, so these setters
     * never leave both flags set.
     */
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (mIsLoading) {
            mIsError = false;
        }
        notifyDataSetChanged();
    }

    public void setIsError(boolean isError) {
        mIsError = isError;
        if (mIsError) {
            mIsLoading = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An inactive list is empty; a loading or error state shows exactly one status row,
        // whatever events are stored.
        return (!mIsActive) ?
                0 : (mIsError || mIsLoading) ?
                1 : super.getCount();
    }

    @Override
    public void add(Event event) {
        // Null events are ignored, and EmptyEvent placeholders are stored without touching the
        // section indexes. super.getCount() is the index the event is about to take, unaffected by
        // the status-row count this class reports. Example: adding past, past, then today's game
        // gives mLastGamePosition 1 and mTodaysGamesStartPosition 2.
        if (event != null) {
            if (!(event instanceof EmptyEvent)) {
                if (mTodayStart < 0 || mTodayEnd < 0) {
                    determineToday();
                }
                // The event date is parsed as UTC into epoch milliseconds to compare with the
                // window.
                long eventStartMillis = SLUIDateUtil.parseUTC(event.getEventDate()).getTime();
                if (eventStartMillis < mTodayStart) {
                    mLastGamePosition = super.getCount();
                }
                if (mTodaysGamesStartPosition == -1
                        && mTodayStart <= eventStartMillis
                        && eventStartMillis <= mTodayEnd) {
                    mTodaysGamesStartPosition = super.getCount();
                }
                if (mUpcomingGamesStartPosition == -1 && mTodayEnd < eventStartMillis) {
                    mUpcomingGamesStartPosition = super.getCount();
                }
            }

            super.add(event);
        }
    }

    /**
     * The end lies DAYS_IN_MILLIS minus one millisecond after the start, so an event exactly
     * DAYS_IN_MILLIS after the start counts as upcoming.
     */
    private void determineToday() {
        mTodayStart = EventUtils.determineOffsetTodayStart();
        mTodayEnd = mTodayStart + EventUtils.DAYS_IN_MILLIS - 1;
    }

    /**
     * Resets the today window too, so the next non-empty add recomputes it.
     */
    @Override
    public void clear() {
        super.clear();
        mLastGamePosition = -1;
        mTodaysGamesStartPosition = -1;
        mUpcomingGamesStartPosition = -1;
        mTodayStart = -1;
        mTodayEnd = -1;
    }

    /**
     * Each of the three row types gets a freshly inflated or constructed view and a new holder.
     * That holder is handed to the base class before displayBannerAd runs. Status rows also pass
     * through displayBannerAd; only a layout with a banner container gets a banner.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int viewType = this.getItemViewType(position);
        boolean createView = false;

        if (viewType == VIEW_TYPE_LOADING) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_loading, parent, false);
            createView = true;

        } else if (viewType == VIEW_TYPE_ERROR) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_list_item_error, parent, false);
            createView = true;
        } else if (viewType == VIEW_TYPE_EVENT) {
            convertView = new GamedayScoresEventView(getContext(), getItem(position), position);
            createView = true;
        }

        if (convertView != null) {

            if (createView) {

                ViewHolder holder = new ViewHolder();
                holder.mEventDate = (TextView) convertView.findViewById(R.id.event_summary_text);
                holder.mEventStatus = (TextView) convertView.findViewById(R.id.event_status);
                initBannerAdViews(convertView, holder);


                convertView.setTag(holder);

            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();

                // store a reference of the holder in the parent class
                setHolder(holder);
            }
        }

        // Don't show flexible ads
        displayBannerAd(position, DONT_SHOW_FLEXIBLE_ADS);

        // Event rows show the banner top space exactly when the base class places a banner at this
        // position.
        if (viewType == VIEW_TYPE_EVENT) {

            // add top spacing to the banner if it exists
            convertView.findViewById(R.id.view_admob_banner_top_space).setVisibility(
                    shouldShowBanner(position) ? View.VISIBLE : View.GONE);

            if (this.getItem(position) instanceof EmptyEvent) {
                ((GamedayScoresEventView) convertView).showEmptyView();

            } else {
                EventWrapper eventWrapper = EventWrapperFactory.getEventWrapper(this.getItem(position));
                GamedayScoresEventView eventView = (GamedayScoresEventView) convertView;
                eventView.update(eventWrapper);
                // Labels are tried in order. Row 0 gets the past label when a past game sits
                // beyond it, and the first of today's games gets today's label. The last past game
                // gets the previous label only when nothing is today, and the first upcoming game
                // gets the upcoming label. Example: past games at 0 to 2 and today's at 3 put the
                // past label on row 0, and today's label plus the past-games label on row 3.
                if (position == 0 && mLastGamePosition > 0) {
                    eventView.showSectionLabel(R.string.scores_past);
                } else if (position == mTodaysGamesStartPosition) {
                    eventView.showSectionLabel(R.string.scores_todays);
                    if (mTodaysGamesStartPosition > 0) {
                        eventView.showPastGamesLabel();
                    }
                } else if (position == mLastGamePosition && mTodaysGamesStartPosition < 0) {
                    eventView.showSectionLabel(R.string.scores_previous);
                    if (mLastGamePosition > 0) {
                        eventView.showPastGamesLabel();
                    }
                } else if (position == mUpcomingGamesStartPosition) {
                    eventView.showSectionLabel(R.string.scores_upcoming);
                    // The notifications prompt appears on the upcoming row only for a school
                    // schedule or when the conference championship resource flag is true.
                    if (mIsSchoolSchedule || getContext().getResources().getBoolean(R.bool.is_conference_championship)) {
                        eventView.showLaunchNotifications();
                    }
                }
            }

        } else if (viewType == VIEW_TYPE_ERROR) {
            ((TextView) convertView.findViewById(R.id.error_text)).setText(getContext().getString(R.string.text_no_data_available_error));
            // The error row loads the feed image keyed "schoolLogoLight" into its image view.
            ImageUtil.loadFeedImage(
                    ((GamedayApplication) parent.getContext().getApplicationContext()),
                    parent.getContext(), parent.getResources(),
                    (ImageView) convertView.findViewById(R.id.error_image), "schoolLogoLight");
        }

        return convertView;
    }

    @Override
    public int getScrollToSelection() {
        // Requires the context to be a MainActivity. A card selected there wins; otherwise the
        // result is one past the start of today's games, else one past the last past game, else 1.
        // Example: no selection and today's games starting at 4 gives 5, so with frequency 5 the
        // base class places banners at rows 0, 5, 10 and 15.
        return (mContext != null &&
                ((MainActivity) mContext).getSelectedScheduleCardPosition() >= 0) ?
                ((MainActivity) mContext).getSelectedScheduleCardPosition() : (mTodaysGamesStartPosition >= 0) ?
                        mTodaysGamesStartPosition + 1 : (mLastGamePosition >= 0) ?
                                mLastGamePosition + 1 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable or clickable as list items.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (mIsLoading) ?
                VIEW_TYPE_LOADING : (mIsError) ?
                VIEW_TYPE_ERROR : VIEW_TYPE_EVENT;
    }
}
