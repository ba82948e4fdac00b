/*
 * Supplies a ViewPager with one TmCarouselViewFragment page per ticket, using the list and event
 * type given to setTickets. getItem builds a new page and gives it its ticket, the whole list, a
 * footer counter, the action listener and one HologramHelper shared by all pages. instantiateItem
 * then records each page the pager returns in a map keyed by position and pushes the current
 * actionMode, upgrades and credit flags to it; destroyItem removes the entry. The flag setters and
 * the refresh methods reach only pages held in that map. The helper is registered with the
 * activity in the constructor, and destroy unregisters it and clears the field, so destroy belongs
 * at the end of the adapter's use.
 */
package com.dranotix.amgr.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.fragment.TmCarouselViewFragment;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmTicketActionListener;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.hologram.HologramHelper;

import java.util.ArrayList;
import java.util.List;

public class TmCarouselViewPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MiscUtils.makeLogTag(TmCarouselViewPagerAdapter.class);
    /**
     * Holds the pages currently attached, keyed by position. It is filled in instantiateItem and
     * emptied in destroyItem, so it holds only the pages the pager keeps alive.
     */
    private SparseArray<Fragment> mFragments;
    TmBaseContext mTmContext;
    TmEventTicketsType mEventTicketsType;
    /**
     * Starts as an empty list, so getCount returns 0 until setTickets is called.
     */
    List<TmTicketData> mTickets = new ArrayList<TmTicketData>();
    TmTicketActionListener mTicketActionListener;
    private HologramHelper hologramHelper;
    /**
     * The last values given to the setters. Each is false until set, and each is applied to every
     * page as it is instantiated.
     */
    private boolean actionMode;
    private boolean hasUpgrades;
    private boolean canCredit;

    public TmCarouselViewPagerAdapter(TmBaseContext TmContext, FragmentManager fm, TmTicketActionListener ticketActionListener) {
        super(fm);
        mFragments = new SparseArray<Fragment>();
        mTmContext = TmContext;
        mTicketActionListener = ticketActionListener;
        hologramHelper = new HologramHelper();
        // The helper is created and registered once, here, and every page receives this same
        // instance.
        hologramHelper.register(mTmContext.getActivity());
    }

    /**
     * Replaces the list reference and does not notify the pager. Pages built earlier keep the list
     * reference they were given.
     */
    public void setTickets(TmEventTicketsType eventTicketsType, List<TmTicketData> tickets){
        mEventTicketsType = eventTicketsType;
        mTickets = tickets;
    }

    @Override
    public Fragment getItem(int position) {

        // The page is created with no arguments, so all of its data comes from the setters below.
        TmCarouselViewFragment newFrag = (TmCarouselViewFragment)Fragment.instantiate(mTmContext.getActivity(), TmCarouselViewFragment.class.getName(), null);
        newFrag.setTmBaseContext(mTmContext);

        String strFmt = "%d of %d";
        // For position 2 with 5 tickets, the footer reads "3 of 5".
        String footerText = String.format(strFmt, position + 1, mTickets.size());

        // The position must be below mTickets.size(), which is the count getCount reports to the
        // pager.
        newFrag.setTicket(mTickets.get(position));
        newFrag.setTickets(mTickets);
        newFrag.setTmEventTicketsType(mEventTicketsType);
        newFrag.setFooterText(footerText);
        newFrag.setTicketActionListener(mTicketActionListener);
        newFrag.setHologramHelper(hologramHelper);
        // The flags actionMode, hasUpgrades and canCredit are given to the page in instantiateItem.

        return newFrag;
    }

    @Override
    public int getCount() {
        return mTickets.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The superclass either returns a page already held by the FragmentManager or calls
        // getItem, so obj may be a reused page.
        Object obj = super.instantiateItem(container, position);

        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            // Overwrites any earlier entry for this position.
            mFragments.put(position, f);
            if (f instanceof TmCarouselViewFragment) {
                // Every page, whether just created by getItem or reattached, gets the current flags
                // here.
                TmCarouselViewFragment cf = (TmCarouselViewFragment) f;
                cf.setActionMode(actionMode);
                cf.setViewUpgrades(hasUpgrades);
                cf.setCanCredit(canCredit);
            }
        }

        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragments.remove(position);
    }

    /**
     * Logs a debug message and returns null for any position that is not attached, so every caller
     * checks for null before using the result.
     */
    public TmCarouselViewFragment getFragment(int position) {
        Fragment f = mFragments.get(position);
        if (f == null)
        {
            Log.d(TAG,"fragment for " + position + " is null!");
        }
        return (TmCarouselViewFragment) f;
    }

    @Override
    public float getPageWidth(int position)
    {
        // Each page takes 99.5% of the pager's width, so the edge of the next page starts just
        // inside the view.
        return(0.995f);
    }

    public void destroy() {
        hologramHelper.unregister();
        hologramHelper = null;
    }

    /**
     * Store the value for pages created later and push it to the live ones. Pages not in the map
     * pick it up in instantiateItem.
     */
    public void setActionMode(boolean actionMode) {
        this.actionMode=actionMode;
        // Loops over every position, but only attached pages get the call, and getFragment logs
        // once for each missing page.
        for (int i=0; i < getCount(); i++) {
            TmCarouselViewFragment f = getFragment(i);
            if (f!=null) {
                f.setActionMode(actionMode);
            }
        }
    }
    /**
     * Stores the value in hasUpgrades and, like setActionMode, updates the attached pages.
     */
    public void setViewUpgrades(boolean viewUpgrades) {
        this.hasUpgrades=viewUpgrades;
        for (int i=0; i < getCount(); i++) {
            TmCarouselViewFragment f = getFragment(i);
            if (f!=null) {
                f.setViewUpgrades(viewUpgrades);
            }
        }
    }
    public void setCanCredit(boolean canCredit) {
        this.canCredit=canCredit;
        for (int i=0; i < getCount(); i++) {
            TmCarouselViewFragment f = getFragment(i);
            if (f!=null) {
                f.setCanCredit(canCredit);
            }
        }
    }
    /**
     * Does nothing when the page at this position is not attached; the same holds for
     * refreshExperienceOptions.
     */
    public void refreshSelection(int position) {
        TmCarouselViewFragment f = getFragment(position);
        if (f!=null) {
            f.refreshSelection();
        }
    }

    public void refreshExperienceOptions(int position) {
        TmCarouselViewFragment f = getFragment(position);
        if (f!=null) {
            f.refreshExperienceOptions();
        }
    }


}
