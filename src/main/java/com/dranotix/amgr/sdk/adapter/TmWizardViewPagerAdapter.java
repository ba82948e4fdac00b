/*
 * Supplies wizard pages to a pager by creating a fresh fragment from a list of fragment classes.
 * It also keeps a position-indexed map of the fragments the pager currently holds. instantiateItem
 * records each fragment as it is created or restored, and destroyItem drops it again. The page
 * count follows the size of the class list.
 */
package com.dranotix.amgr.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class TmWizardViewPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = MiscUtils
        .makeLogTag(TmWizardViewPagerAdapter.class);
        
    /**
     * Holds only pages between instantiateItem and destroyItem, keyed by pager position.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    
    TmBaseContext mTmContext;
    List<Class<?>> mWizardFragments = new ArrayList<Class<?>>();
    
    private FragmentManager mFragmentManager;
    
    public TmWizardViewPagerAdapter(TmBaseContext tmContext, FragmentManager fm, List<Class<?>> fragments) {
        super(fm);
        
        mTmContext = tmContext;
        mFragmentManager = fm;
        // The list is held by reference, so getCount follows any later change the caller makes to
        // it.
        mWizardFragments = fragments;
    }
    
    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.format("getItem Called Position = %d", position));
        // Each call builds a new instance by class name with no arguments; the position must be a
        // valid index into the class list.
        return Fragment.instantiate(mTmContext.getActivity(), 
            mWizardFragments.get(position).getName(), null);
    }
    
    @Override
    public int getCount() {
        return mWizardFragments.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment it already holds instead of calling getItem, so
        // recording here covers both new and reused pages.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            
            f.getTag();
            
            mFragments.put(position, f);     
        }   
        
        return obj;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps the map limited to the pages the pager still holds.
        mFragments.remove(position);
    }
}
