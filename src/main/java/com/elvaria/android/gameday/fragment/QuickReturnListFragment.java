/*
 * Lays a quick-return bar over the top of a swipe-to-refresh list and a scoreboard strip over its
 * bottom, and slides them in opposite directions as the list scrolls. onCreateView swaps the stock
 * list for an ObservableListView and adds both overlay containers. A layout listener registered in
 * onResume measures them and sizes the header placeholder so the first rows start below the bar.
 * Each scroll delta reported to onScroll moves the bar within [-bar height, 0] and the scoreboard
 * within [0, scoreboard height], tracked by two three-state machines. At the list top both are
 * reset: bar shown, scoreboard pushed down.
 */
package com.elvaria.android.gameday.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.view.BugScoreboardView;
import com.elvaria.android.gameday.view.ObservableListView;

public class QuickReturnListFragment extends SwipeRefreshListFragment implements ObservableListView.ListViewObserver {
    /**
     * States used by both mState and mStateScoreboard: fully shown, fully pushed out, or partly
     * translated in between.
     */
    private static final int STATE_OFF_SCREEN = 0;
    private static final int STATE_ON_SCREEN = 1;
    private static final int STATE_RETURNING = 2;

    /**
     * Set by onScroll on each applied event: a negative delta counts as scrolling down and a
     * positive one as scrolling up. Subclasses can read mScrollingDirection.
     */
    protected static final int DIRECTION_NO_SCROLL = 0;
    protected static final int DIRECTION_SCROLLING_DOWN = 1;
    protected static final int DIRECTION_SCROLLING_UP = 2;

    private ObservableListView mListView;
    private View mHeader;
    private View mFooter;
    private View mPlaceHolder;
    private View mQuickReturnView;
    private FrameLayout mQuickReturnViewContainer;
    private FrameLayout mQuickReturnScoreboardViewContainer;
    private BugScoreboardView mBugScoreboardView;

    private int mState = STATE_ON_SCREEN;
    private int mStateScoreboard = STATE_ON_SCREEN;
    /**
     * Last delta seen by onScroll, used only to detect a sign change; showAtTop resets it to zero
     * so the next event is skipped.
     */
    private float mPreviousDelta = 0;
    /**
     * Current translations in pixels. After onScroll's clamping, mTranslate lies in
     * [-mQuickReturnHeight, 0] and mTranslateScoreboard in [0, mQuickReturnScoreboardHeight].
     */
    private int mTranslate = 0;
    private int mTranslateScoreboard = 0;
    private int mQuickReturnHeight=0;
    private int mQuickReturnScoreboardHeight=0;
    /**
     * Fractions of the scoreboard height. onScroll multiplies them by that height to get the pixel
     * thresholds of bar travel at which the scoreboard starts to move.
     */
    private float mQuickReturnScoreboardUpOffset =0;
    private float mQuickReturnScoreboardDownOffset =0;
    private boolean mAnimateScoreboard = false;
    private ViewTreeObserver.OnGlobalLayoutListener mTreeObvserver;

    private Handler mListSelectionHandler;
    private Runnable mListSelectionRunnable;

    protected int mScrollingDirection = DIRECTION_NO_SCROLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        // Swaps the stock list for the layout from getListViewLayout, at the same child index and
        // with the same layout params, so the surrounding layout is unchanged. That layout's root
        // must be an ObservableListView or the cast fails.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final ListView lv = (ListView) view.findViewById(android.R.id.list);
        FrameLayout parent = (FrameLayout) lv.getParent();
        int lvIndex = parent.indexOfChild(lv);
        parent.removeViewAt(lvIndex);
        mListView = (ObservableListView) inflater.inflate(getListViewLayout(), parent, false);
        parent.addView(mListView, lvIndex, lv.getLayoutParams());

        // Added after the list, so it draws above it at the top edge. WRAP_CONTENT lets it take
        // the height of whatever setQuickReturnView puts in.
        mQuickReturnViewContainer = new FrameLayout(inflater.getContext());
        mQuickReturnViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(mQuickReturnViewContainer);

        // Bottom-gravity container drawn over the list. The scoreboard starts INVISIBLE, so the
        // layout listener measures the container rather than the scoreboard itself.
        mQuickReturnScoreboardViewContainer = new FrameLayout(inflater.getContext());
        mQuickReturnScoreboardViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBugScoreboardView = new BugScoreboardView(inflater.getContext());
        mBugScoreboardView.setVisibility(View.INVISIBLE);
        mQuickReturnScoreboardViewContainer.addView(mBugScoreboardView);
        parent.addView(mQuickReturnScoreboardViewContainer);

        // The placeholder is resized by onResume's listener to the bar height, reserving space
        // under the overlay for the first rows.
        mHeader = inflater.inflate(R.layout.view_quick_return_header_view, null);
        mPlaceHolder = mHeader.findViewById(R.id.placeholder);

        mFooter = inflater.inflate(R.layout.view_quick_return_footer_view, null);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is delegated to the host activity, which must be a MainActivity. The
                // spinner is switched on here and not cleared in this class.
                setRefreshing(true);
                MainActivity activity = (MainActivity) getActivity();
                activity.refreshContent();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set to null before the header and optional footer are added. setObserver
        // makes the list report its scroll deltas to onScroll.
        mListView.setAdapter(null);
        mListView.setObserver(this);
        mListView.addHeaderView(mHeader);
        if (showFooter()) {
            mListView.addFooterView(mFooter);
            mListView.setFooterDividersEnabled(false);
        }
        mListView.setClipToPadding(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is made on each resume and removed in onPause, so only one is registered
        // at a time. On every layout pass the bar height starts from its container. It switches to
        // the quick return view's own height when that view is attached there, visible, non-zero
        // and different.
        mTreeObvserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mQuickReturnHeight = mQuickReturnViewContainer.getHeight();
                if (mQuickReturnView != null && mQuickReturnView.getHeight() > 0 && mQuickReturnView.getParent() == mQuickReturnViewContainer &&
                        mQuickReturnView.getHeight() != mQuickReturnHeight && mQuickReturnView.getVisibility() != View.GONE && mQuickReturnView.getVisibility() != View.INVISIBLE) {
                    mQuickReturnHeight = mQuickReturnView.getHeight();
                }
                // Keep the list header placeholder as tall as the quick return view
                if (mQuickReturnHeight != mPlaceHolder.getLayoutParams().height) {
                    // Params are set only when the height changed, because setLayoutParams
                    // requests another layout, which would fire this listener again.
                    ViewGroup.LayoutParams params = mPlaceHolder.getLayoutParams();
                    params.height = mQuickReturnHeight;
                    mPlaceHolder.setLayoutParams(params);
                }
                // Same measuring rule for the scoreboard. While BugScoreboardView is INVISIBLE,
                // the container height is used.
                mQuickReturnScoreboardHeight = mQuickReturnScoreboardViewContainer.getHeight();
                if (mBugScoreboardView != null && mBugScoreboardView.getHeight() > 0 && mBugScoreboardView.getParent() == mQuickReturnScoreboardViewContainer &&
                        mBugScoreboardView.getHeight() != mQuickReturnScoreboardHeight && mBugScoreboardView.getVisibility() !=  View.GONE && mBugScoreboardView.getVisibility() != View.INVISIBLE) {
                    mQuickReturnScoreboardHeight = mBugScoreboardView.getHeight();
                }
            }
        };
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(mTreeObvserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(mTreeObvserver);
    }

    @Override
    public void onScroll(float deltaY) {
        // Two cases pin the overlays to their top-of-list positions: the header is the first child
        // with its top at zero, or the list has no room to scroll.
        View item = mListView.getChildAt(0);
        boolean firstChildIsHeader = false;
        if(item != null) {
            if(item == mHeader){
                firstChildIsHeader = true;
            }
        }
        if(firstChildIsHeader && item.getTop() == 0){
            showAtTop();
        }
        else if(mListView.getMaxScrollAmount() <= 0) {
            showAtTop();
        }
        else {
            // Zero counts as both signs here, so an event is applied only when it has the same
            // strict sign as the one before. For example, with deltas -5 then -8 only the -8 moves
            // anything, and after showAtTop the first nonzero delta is skipped.
            float prevDelta = mPreviousDelta;
            mPreviousDelta = deltaY;
            // Ignore the first event after a change of scroll direction
            if(deltaY==0 || (prevDelta>=0 && deltaY<=0) || (prevDelta<=0 && deltaY>=0)) {
                return;
            }
            mScrollingDirection = DIRECTION_NO_SCROLL;
            if (deltaY < 0) {
                mScrollingDirection = DIRECTION_SCROLLING_DOWN;
            }
            else if (deltaY > 0) {
                mScrollingDirection = DIRECTION_SCROLLING_UP;
            }
            if (mScrollingDirection != DIRECTION_NO_SCROLL) {
                // The bar follows the delta directly. Example: bar height 120, mTranslate -100 and
                // delta -30 give -130, which is clamped below to -120 with state OFF_SCREEN.
                int translateY = mTranslate + (int) deltaY;
                int translateScoreboardY = mTranslateScoreboard;
                int upOffset = (int) (mQuickReturnScoreboardHeight*mQuickReturnScoreboardUpOffset);
                int downOffset = (int) (mQuickReturnScoreboardHeight*mQuickReturnScoreboardDownOffset);
                // The scoreboard moves only past a threshold of bar travel. With scoreboard height
                // 100 and down offset 0.5, scrolling down moves it once abs(translateY) exceeds
                // 50. Scrolling up moves it only while abs(translateY) is below the up threshold;
                // otherwise it keeps mTranslateScoreboard.
                if((mScrollingDirection == DIRECTION_SCROLLING_DOWN && Math.abs(translateY) > downOffset) ||
                        (mScrollingDirection == DIRECTION_SCROLLING_UP && Math.abs(translateY) < upOffset)) {
                    translateScoreboardY = mTranslateScoreboard + (int) deltaY;
                }

                // A shown bar stays pinned while scrolling up, and a hidden one stays hidden while
                // scrolling down. Only the opposite direction starts it moving.
                if (mState == STATE_ON_SCREEN) {
                    if (mScrollingDirection != DIRECTION_SCROLLING_DOWN) {
                        translateY = 0;
                    }
                } else if (mState == STATE_OFF_SCREEN) {
                    if (mScrollingDirection != DIRECTION_SCROLLING_UP) {
                        translateY = -mQuickReturnHeight;
                    }
                }

                // The scoreboard follows the mirror rule: shown stays shown while scrolling down,
                // and pushed out stays out while scrolling up.
                if (mStateScoreboard == STATE_ON_SCREEN) {
                    if (mScrollingDirection != DIRECTION_SCROLLING_UP) {
                        translateScoreboardY = 0;
                    }
                } else if (mStateScoreboard == STATE_OFF_SCREEN) {
                    if (mScrollingDirection != DIRECTION_SCROLLING_DOWN) {
                        translateScoreboardY = mQuickReturnScoreboardHeight;
                    }
                }

                // Clamp to the allowed range and derive the new state from the result; RETURNING
                // means partly visible.
                if (translateY >= 0) {
                    translateY = 0;
                    mState = STATE_ON_SCREEN;
                } else if (translateY <= -mQuickReturnHeight) {
                    translateY = -mQuickReturnHeight;
                    mState = STATE_OFF_SCREEN;
                } else {
                    mState = STATE_RETURNING;
                }

                if (translateScoreboardY <= 0) {
                    translateScoreboardY = 0;
                    mStateScoreboard = STATE_ON_SCREEN;
                } else if (translateScoreboardY >= mQuickReturnScoreboardHeight) {
                    translateScoreboardY = mQuickReturnScoreboardHeight;
                    mStateScoreboard = STATE_OFF_SCREEN;
                } else {
                    mStateScoreboard = STATE_RETURNING;
                }

                // The fields are updated even when mAnimateScoreboard leaves the scoreboard view
                // in place, so its state keeps tracking the scroll.
                translateQuickReturn(translateY, translateScoreboardY);
                mTranslate = translateY;
                mTranslateScoreboard = translateScoreboardY;

                // Each applied scroll event while the fragment is attached installs a fresh
                // recycler listener, replacing the previous one. Recycled PublisherAdView rows are
                // destroyed and hidden.
                if (isAdded()) {
                    // Release ad views once they are recycled
                    getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
                
                        @Override
                        public void onMovedToScrapHeap(View view) {
                            if (view instanceof PublisherAdView) {
                                ((PublisherAdView)view).destroy();
                                view.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the bar fully and pushes the scoreboard its full height below the edge, as at the very
     * top of the list.
     */
    private void showAtTop() {
        mTranslate = 0;
        mTranslateScoreboard = mQuickReturnScoreboardHeight;
        mPreviousDelta = 0;
        mState = STATE_ON_SCREEN;
        mStateScoreboard = STATE_OFF_SCREEN;
        translateQuickReturn(0, mQuickReturnScoreboardHeight);
    }

    @SuppressLint("NewApi")
    private void translateQuickReturn(int translateY, int translateScoreboardY){
        // The bar translation always applies. The scoreboard's applies only when enabled through
        // setAnimateScoreboard; otherwise it stays where layout put it.
        mQuickReturnViewContainer.setTranslationY(translateY);
        if(mAnimateScoreboard) {
            mQuickReturnScoreboardViewContainer.setTranslationY(translateScoreboardY);
        }
    }

    /**
     * Before onCreateView the container is null, so the view is only stored. Afterwards it
     * replaces any previous content of the container, and the layout listener picks up its height
     * on the next pass.
     */
    public void setQuickReturnView (View v) {
        mQuickReturnView = v;
        if (mQuickReturnViewContainer != null) {
            mQuickReturnViewContainer.removeAllViews();
            mQuickReturnViewContainer.addView(mQuickReturnView);
        }
    } 

   /**
    * Puts both overlays in their top-of-list positions and jumps the list to its first row.
    */
   public void resetList() {
       showAtTop();
       mListView.setSelection(0);
    }

   /**
    * Posting to the list defers the work to the UI thread's queue. An animated call starts a
    * smooth scroll, then any pending selection is cancelled and a hard setSelection is scheduled
    * after 700 ms (200 ms without animation), so the list lands exactly on the row. With repeated
    * calls, only the latest pending selection survives.
    */
   protected void setListSelection(final int selection, final boolean withAnimation) {
       if (mListView != null) {
           mListView.post(new Runnable() {

               @Override
               public void run() {
                   if (withAnimation) {
                       mListView.smoothScrollToPosition(selection);
                   }
                   if (mListSelectionHandler != null && mListSelectionRunnable != null) {
                       mListSelectionHandler.removeCallbacks(mListSelectionRunnable);
                   }
                   mListSelectionRunnable = new Runnable() {
                       @Override
                       public void run() {
                           mListView.setSelection(selection);
                           mListSelectionRunnable = null;
                           mListSelectionHandler = null;
                       }
                   };
                   // The Handler is created inside the posted runnable, so it binds to the UI
                   // thread's looper.
                   mListSelectionHandler = new Handler();
                   mListSelectionHandler.postDelayed(mListSelectionRunnable, withAnimation ? 700 : 200);
               }
           });
       }
   }

    /**
     * Overridable list layout; its root view must be an ObservableListView.
     */
    protected int getListViewLayout () {
        return R.layout.view_quick_return_list;
    }

    public BugScoreboardView getBugScoreboardView() {
        return mBugScoreboardView;
    }

    public FrameLayout getQuickReturnViewContainer() {
        return mQuickReturnViewContainer;
    }

    /**
     * Subclasses return true to have the footer added in onActivityCreated.
     */
    protected boolean showFooter () {
        return false;
    }

    public void setAnimateScoreboard(boolean animateScoreboard) {
        this.mAnimateScoreboard = animateScoreboard;
    }

    /**
     * With zero, scrolling up never moves the scoreboard by delta, because abs(translateY) < 0 is
     * never true.
     */
    public void setScoreboardUpOffset(float offset) {
        mQuickReturnScoreboardUpOffset = offset;
    }

    /**
     * With zero, any nonzero bar translation while scrolling down moves the scoreboard, because
     * abs(translateY) > 0 then holds.
     */
    public void setScoreboardDownOffset(float offset) {
        mQuickReturnScoreboardDownOffset = offset;
    }
}
