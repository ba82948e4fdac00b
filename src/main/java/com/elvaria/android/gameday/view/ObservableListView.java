/*
 * Turns each scroll of the list into a row displacement in pixels and passes it to a single
 * observer. onScrollChanged remembers the adapter position, top and height of the first visible
 * row. On the next call it compares the new first row with that memory. When a different row has
 * become first, it bridges the gap with the old row's height plus the divider. The first call with
 * a child present reports zero because there is nothing to compare yet.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tells its observer how far the rows moved on each scroll step: negative when the
 * list scrolls down (rows move up), positive when it scrolls up.
 */
public class ObservableListView extends ListView {

    public interface ListViewObserver {
        void onScroll(float deltaY);
    }

    /**
     * Only one observer is held: a later setObserver call replaces it, and null stops the reports
     * while the state below keeps updating.
     */
    private ListViewObserver mObserver;
    /**
     * A value of -1 means no earlier state exists, so the first call reports a delta of 0.
     */
    private int mLastPosition = -1;
    private int mLastTop;
    private int mLastHeight;

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setObserver(ListViewObserver observer) {
        mObserver = observer;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View first = getChildAt(0);
        // With no children there is no row to measure, so nothing is stored or reported.
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        int top = first.getTop();
        float delta = 0;
        if (mLastPosition >= 0) {
            if (position == mLastPosition) {
                delta = top - mLastTop;
            } else if (position > mLastPosition) {
                // Rows scrolled off the top. Example: the old first row was at top 0 with height
                // 100 and divider 2, so the next row started at 102. If that row is now first with
                // top -10, the delta is -10 - 102 = -112.
                delta = top - (mLastTop + mLastHeight + getDividerHeight());
            } else {
                // Rows came back from above. The new first row sat its own height plus the divider
                // above the old top, so that height is read from the new row.
                delta = top - (mLastTop - first.getHeight() - getDividerHeight());
            }
        }
        mLastPosition = position;
        mLastTop = top;
        mLastHeight = first.getHeight();
        if (mObserver != null) {
            mObserver.onScroll(delta);
        }
    }
}
