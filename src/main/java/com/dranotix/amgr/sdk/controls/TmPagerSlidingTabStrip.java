/*
 * Draws a row of equal-width text tabs, one per page of a ViewPager's adapter, plus a full-width
 * underline and a sliding indicator bar under the current tab. setViewPager must be called first,
 * because it registers the page listener and builds the tabs. The listener writes the current page
 * and scroll offset into shared fields and invalidates. onDraw reads those fields to place the
 * indicator between two tabs. Text colors change only when a page is selected or a style setter
 * runs.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, an indicator under the current tab that
 * follows the scrolling, and an underline across the whole strip. Tapping a tab selects its page.
 */
public class TmPagerSlidingTabStrip extends HorizontalScrollView
{
    /**
     * Only child of the scroll view, and it holds only TextViews created by addTab;
     * updateTabStyles relies on that when it casts.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;

    /**
     * Written by the page listener and read by onDraw: the page at the left of the current scroll,
     * and the fraction, from 0 up to below 1, scrolled toward the next page.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;

    /**
     * Colors are ARGB ints; the indicator color also marks the selected tab's text.
     */
    private int mIndicatorColor = 0xFF666666;
    private int mIndicatorHeight;
    private int mUnderlineColor = 0x1A000000;
    private int mUnderlineHeight;
    private int mTabPadding;
    private int mTabTextColor = 0xFF666666;
    private boolean mAllCaps = true;

    //------------------------------------------------------------------
    public TmPagerSlidingTabStrip(Context context)
    //------------------------------------------------------------------
    {
        this(context, null);
    }

    //------------------------------------------------------------------
    public TmPagerSlidingTabStrip(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        this(context, attrs, 0);
    }

    //------------------------------------------------------------------
    public TmPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab container to the strip's width so the weighted tabs
        // share it; without setWillNotDraw(false) onDraw would not run, since a FrameLayout skips
        // drawing by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        // Sizes are held in pixels, converted from dp for this display; for example, at a density
        // of 2, 3 dp becomes 6 px.
        mIndicatorHeight = dp(3);
        mUnderlineHeight = dp(2);
        mTabPadding = dp(12);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
    }

    private int dp(int value)
    {
        // The cast truncates, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    //------------------------------------------------------------------
    public void setViewPager(ViewPager pager)
    //------------------------------------------------------------------
    {
        // Throws when the pager has no adapter, since buildTabs reads its count and titles right
        // away.
        if (pager.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        mPager = pager;
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Only moves the indicator; tab text colors stay as they are until a page is
                // selected.
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position)
            {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0f;
                updateTabStyles();
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        buildTabs();
    }

    //------------------------------------------------------------------
    private void buildTabs()
    //------------------------------------------------------------------
    {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // Tabs reflect the adapter's count and titles at this moment; a null title becomes an
        // empty label.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // Takes the pager's current page so the right tab is highlighted before any scroll event
        // arrives.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title)
    {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPager.setCurrentItem(position);
            }
        });
        // Width 0 with weight 1 gives every tab an equal share of the container.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles()
    {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++)
        {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setAllCaps(mAllCaps);
            tab.setTextColor(i == mCurrentPosition ? mIndicatorColor : mTabTextColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (isInEditMode() || mTabsContainer.getChildCount() == 0)
        {
            return;
        }
        final int height = getHeight();

        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        // Clamps the position to the last tab in case the pager reports a page beyond the tabs
        // that were built.
        View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, mTabsContainer.getChildCount() - 1));
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // While scrolling, both edges move linearly toward the next tab. Example: current tab
        // spans 0 to 100 and next spans 100 to 220; offset 0.25 gives left 0 + 0.25*100 = 25 and
        // right 100 + 0.25*120 = 130.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1)
        {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = left + mCurrentPositionOffset * (nextTab.getLeft() - left);
            right = right + mCurrentPositionOffset * (nextTab.getRight() - right);
        }
        // Drawn after the underline so the indicator covers it where they overlap.
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    public void setIndicatorColor(int indicatorColor)
    {
        mIndicatorColor = indicatorColor;
        updateTabStyles();
        invalidate();
    }

    /**
     * Takes pixels, not dp.
     */
    public void setIndicatorHeight(int indicatorHeightPx)
    {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor)
    {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    public void setAllCaps(boolean allCaps)
    {
        mAllCaps = allCaps;
        updateTabStyles();
    }
}
