/*
 * Supplies the ViewPager's fragments by position: 0 the next-event fragment, 1 the pending
 * fragment, and any higher position a new account fragment; page titles follow the same mapping.
 * Each fragment the pager instantiates is recorded by position, so getFragment can return the one
 * actually shown. The page count starts at 3, and setPagerCount changes it and refreshes the
 * pager.
 */
package com.dranotix.amgr.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.fragment.TmAccountNavigationFragment;
import com.dranotix.amgr.sdk.fragment.TmNextEventFragment;
import com.dranotix.amgr.sdk.fragment.TmPendingFragmentEx;

/**
 * Main tabs of the SDK: events, activity and, when the account link is shown, account.
 */
public class TmSlidePagerAdapterEx extends FragmentPagerAdapter {
    private final FragmentActivity mActivity;
    /**
     * 3 shows the account tab and 2 drops it; every position from 2 up maps to the account
     * fragment and title.
     */
    private int mPagerCount = 3;
    /**
     * The fragment shown at each position, including those the fragment manager kept from an
     * earlier adapter.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public TmSlidePagerAdapterEx(FragmentActivity activity, FragmentManager fm) {
        super(fm);
        mActivity = activity;
    }

    public void setPagerCount(int count) {
        mPagerCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPagerCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position; otherwise it reuses the kept one.
        switch (position) {
            case 0:
                return TmNextEventFragment.getInstance(mActivity);
            case 1:
                return TmPendingFragmentEx.getInstance(mActivity);
            default:
                return new TmAccountNavigationFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either the fragment the manager kept or a new one from getItem; recording
        // it keeps mFragments pointing at the instance on screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getFragment(int position) {
        Fragment fragment = mFragments.get(position);
        // Before the pager has instantiated a position this returns a detached fragment from
        // getItem; for the account position that is a new instance on each call.
        return fragment != null ? fragment : getItem(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mActivity.getString(R.string.tm_title_events);
            case 1:
                return mActivity.getString(R.string.tm_title_activity);
            default:
                return mActivity.getString(R.string.tm_title_account);
        }
    }
}
