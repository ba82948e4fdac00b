/*
 * Supplies the pages behind the sellers guide tabs. Both fragments are built from the same row
 * holder, ticket group and listener, and differ only in the flag selecting sold tickets. Page
 * titles follow the same position order as the fragments.
 */
package com.dranotix.amgr.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.fragment.TmPriceGuideFragment;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

/**
 * Pager adapter for rendering the two seller price guide fragments
 */
public class TmSellerGuidePagerAdapter extends FragmentPagerAdapter {
    TmBaseContext mTmContext;
    TmSellSeatAndPriceAdapter.ViewHolder mViewHolder;
    TmTicketGroupForSale mTicketGroup;
    TmSalListener mSalListener;

    public TmSellerGuidePagerAdapter(TmBaseContext tmContext, 
        TmSellSeatAndPriceAdapter.ViewHolder viewHolder, 
        TmTicketGroupForSale ticketGroup,
        TmSalListener salListener) {
        // Fragments are managed through the context's support fragment manager.
        super(tmContext.getSupportFragmentManager());

        mTmContext = tmContext;
        mViewHolder = viewHolder;
        mTicketGroup = ticketGroup;
        mSalListener = salListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 holds current listings and 1 sold tickets; since getCount returns 2 only
        // these are requested, and any other position returns null.
        switch (position) {

            case 0:
                return TmPriceGuideFragment.getInstance(
                    mTmContext,
                    mViewHolder,
                    mTicketGroup,
                    false, // not sold tickets
                    mSalListener);

            case 1:
                return TmPriceGuideFragment.getInstance(
                    mTmContext,
                    mViewHolder,
                    mTicketGroup,
                    true,   // is sold
                    mSalListener);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Titles match getItem: position 1 is recently sold, 0 recently listed, and any other position
     * gets an empty string.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return position == 1 ? mTmContext.getActivity().getString(R.string.tm_sellers_guide_tab_recently_sold) : 
            position == 0 ? mTmContext.getActivity().getString(R.string.tm_sellers_guide_tab_recently_listed) : "";
    }
}
