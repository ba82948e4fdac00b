/*
 * Hosts the top-level tabbed screen: a ViewPager of two or three pages joined to a TabLayout, plus
 * a toolbar and options menu styled with the global header colors. getInstance reuses one shared
 * fragment and sets its activity and starting tab. onCreateView takes the starting tab from a
 * "launch_page" argument or from saved state. Every onResume rebuilds the pager adapter, listeners
 * and tab styling, then switches to the chosen tab through showView, which posts the switch with a
 * short delay. Each page change invalidates the options menu, and onCreateOptionsMenu shows its
 * items only on the "all_events" page.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSlidePagerAdapterEx;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.helpers.MiscUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The tabbed top-level screen. A single shared instance is kept in sInstance and reused across
 * getInstance calls until it is destroyed.
 */
public class TmSdkMainFragment extends Fragment {

    private static final String TAG = MiscUtils.makeLogTag(TmSdkMainFragment.class);
    /**
     * getInstance hands out this shared instance. The page listener and updateMenuForSelectedPage
     * act on the fragment they belong to.
     */
    private static TmSdkMainFragment sInstance = null;
    ViewPager mViewPager;
    FragmentActivity mActivity;
    TmSlidePagerAdapterEx mAdapter;
    TabLayout tabs;
    boolean mIsComingAfterPause = false;
    /**
     * Starting tab index, written by getInstance, onCreateView and showView. onSaveInstanceState
     * saves it under "launch_page".
     */
    private int mTabIndexToShow;
    /**
     * Stays null until onCreateOptionsMenu runs, and updateMenuForSelectedPage does nothing while
     * it is null.
     */
    private Menu mMenu;
    /**
     * Kept so the next call to setMenuItemButtonTextColor can remove it before adding its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mMenuColorLayoutListener;

    private void setTabIndexToShow(int tabIndexToShow) {
        this.mTabIndexToShow = tabIndexToShow;
    }

    /**
     * Installed again on every initializeView. A page selection rebuilds the menu, so item
     * visibility follows the new page.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        int                 mPreviousPagePosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateMenuForSelectedPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    };

    /**
     * With getNewInstance true, the shared instance is dropped and a fresh one is made. Either
     * way, the activity and tab index are overwritten on each call, and options-menu callbacks are
     * turned on.
     */
    public static TmSdkMainFragment getInstance(final FragmentActivity TmActivity,
                                                int         tabIndexToShow,
                                                boolean     getNewInstance) {
        if (getNewInstance) sInstance = null;
        if (sInstance == null) {
            sInstance = new TmSdkMainFragment();
        }
        // Get the instance
        sInstance.mActivity = TmActivity;
        sInstance.setHasOptionsMenu(true);
        sInstance.setTabIndexToShow(tabIndexToShow);
        return sInstance;
    }

    /**
     * The layout listener stays registered and reapplies the color on every later layout pass.
     * Each call replaces the listener added by the previous call.
     */
    private void setMenuItemButtonTextColor(final int menuItemViewByIdRefToSet,
                                            final int desiredColor) {
        // Needs the fragment to be attached, because getActivity() is dereferenced right away.
        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        if (mMenuColorLayoutListener != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(mMenuColorLayoutListener);
        }
        mMenuColorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The menu item view only exists once the toolbar has been laid out
                final ActionMenuItemView menuItemView = (ActionMenuItemView) decorView.findViewById(menuItemViewByIdRefToSet);
                if (menuItemView != null) {
                    menuItemView.setTextColor(desiredColor);
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(mMenuColorLayoutListener);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // mViewPager must already be set by onCreateView, since the current item picks the
        // visibility.
        inflater.inflate(R.menu.tm_nextevents_menu, menu);
        mMenu = menu;
        boolean enable = false;

        String pageTitle = AmgrSdkGatewayFragment.getInstance().getPageFromTagIndex(mViewPager.getCurrentItem());
        // Case-sensitive match against the title mapped from the current index. Only the
        // "all_events" page shows the menu items.
        if (pageTitle.equals("all_events")) {
            enable = true;
        }

        // Make text color of the "Manage" menu item appear like the "Focused" color of the page header
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).getItemId() == R.id.manage_item) {
                // Adds a fresh color listener on each menu creation; the previous one is removed
                // inside setMenuItemButtonTextColor.
                setMenuItemButtonTextColor(R.id.manage_item, AmgrGlobal.getInstance().getHeaderTextColor());
            }
            // Applies to every item in the menu, the Manage item included.
            mMenu.getItem(i).setVisible(enable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.manage_item) {
            ((TmNextEventFragment) mAdapter.getFragment(0)).enableActionModeOnAllNextEventAdapters();
            ((TmNextEventFragment) mAdapter.getFragment(0)).showActionModeToolbar();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a FragmentActivity host is accepted, since mActivity is used as one for
        // invalidateOptionsMenu.
        if (activity instanceof FragmentActivity) {
            mActivity = (FragmentActivity) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must be FragmentActivity.");
        }
    }

    public void showView(String pageTitle) {
        // Any index at or above the one mapped for "MAX TABS" falls back to the "all_events"
        // index.
        mTabIndexToShow = AmgrSdkGatewayFragment.getInstance().getTagIndexToShow(pageTitle);

        if (mTabIndexToShow >= AmgrSdkGatewayFragment.getInstance().getTagIndexToShow("MAX TABS")) {
            mTabIndexToShow = AmgrSdkGatewayFragment.getInstance().getTagIndexToShow("all_events");
        }

        final int index = mTabIndexToShow;

        // With no attached activity, the page switch is skipped. Otherwise the switch runs 50 ms
        // later on the looper of the calling thread.
        if (getActivity() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(index);
                    // If this is a Transfer to Friend,  enter selection mode, and select the single event
                    final Bundle bundleArgs = TmLocal.getBundleArgs();
                    // Selection mode starts only when both "decorator" and "EventId" are present.
                    // It runs a further 50 ms later, so about 100 ms after showView.
                    if (bundleArgs != null) {
                        if (bundleArgs.getString("decorator") != null) {
                            if (bundleArgs.getString("EventId") != null) {
                                // Get ready to show selected one in selection mode
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.v(TAG, "Show selection mode Transfer");
                                        ((TmNextEventFragment) mAdapter.getFragment(0)).enterSelectionStateForEvent(bundleArgs.getString("EventId"),
                                                bundleArgs.getString("decorator"));
                                    }
                                }, 50);
                            }
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Case-insensitive mapping: "all_events" and "edp" give 0, "activity" gives 1, "account" gives
     * 2, and any other tag gives 0.
     */
    private int getTagIndexToShow(String fragmentPageTag) {
        int ret = 0;  // Just in case
        if (fragmentPageTag.compareToIgnoreCase("all_events") == 0) {
            ret = 0;
        } else if (fragmentPageTag.compareToIgnoreCase("activity") == 0) {
            ret = 1;
        } else if (fragmentPageTag.compareToIgnoreCase("account") == 0) {
            ret = 2;
        } else if (fragmentPageTag.compareToIgnoreCase("edp") == 0) {
            ret = 0;
        }

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tm_main, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.tmMainPager);
        tabs = (TabLayout) view.findViewById(R.id.tmMainTabs);

        // Get launch page from argument
        Bundle argument = getArguments();
        // On first creation, only a "launch_page" argument can override the index set by
        // getInstance.
        if (savedInstanceState == null) {
            // Without a "launch_page" argument, the tab passed to getInstance is kept.
            if (argument != null && argument.getString("launch_page") != null) {
                mTabIndexToShow = AmgrSdkGatewayFragment.getInstance().getTagIndexToShow(argument.getString("launch_page"));
            }
        }
        else { // Get back launch page from saved instance state
            // Bundle.getInt gives 0 if the key is absent.
            mTabIndexToShow = savedInstanceState.getInt("launch_page");
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the adapter is rebuilt and the page switch in showView repeats
        // each time the screen returns.
        initializeView();
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsComingAfterPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance is let go with the fragment, so it no longer holds the activity.
        if (sInstance == this) {
            sInstance = null;
        }
    }


    private void setupActionBar() {
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP keeps the arrow's shape and paints it in the header text color.
        upArrow.setColorFilter(AmgrGlobal.getInstance().getHeaderTextColor(), PorterDuff.Mode.SRC_ATOP);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Styling happens only if the host layout has R.id.toolbar. The host must be an
        // AppCompatActivity for the casts below.
        if (toolbar != null) {
            toolbar.setTitleTextColor(AmgrGlobal.getInstance().getHeaderTextColor());
            toolbar.setBackgroundColor(AmgrGlobal.getInstance().getHeaderBackgroundColor());
            toolbar.setTitle(R.string.account_manager);

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(upArrow);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
        }

    }

    private void initializeView() {
        // getChildFragmentManager and getResources below both need the fragment to be added.
        if (!isAdded()) return;

        mAdapter = new TmSlidePagerAdapterEx(mActivity, getChildFragmentManager());
        AmgrGlobal amgrGlobal = AmgrGlobal.getInstance();
        if (amgrGlobal != null) {
            // The account page is index 2, so the two-page setup leaves it out.
            if (amgrGlobal.getConfig().getShowAccountLink()) {
                mAdapter.setPagerCount(3);
            }
            else  {
                mAdapter.setPagerCount(2);
            }

            mViewPager.setAdapter(mAdapter);
            // Clearing first stops repeated resumes from stacking copies of mPageChangeListener.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(mPageChangeListener);

            // 3 dp becomes 6 px at density 2.0, and the cast truncates any fraction.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            mViewPager.setPageMargin(pageMargin);

            //Style up tab bar indicator color
            try {
                // Reaches TabLayout's private strip by reflection to set the indicator color. If
                // the field, class or method is not found, the error is logged and the default
                // color stays.
                Field tabStripField = TabLayout.class.getDeclaredField("mTabStrip");
                tabStripField.setAccessible(true);
                Object tabStrip = tabStripField.get(tabs);
                Class<?> slidingTabStripClass = Class.forName("android.support.design.widget.TabLayout$SlidingTabStrip");
                Method setIndicatorColorMethod = slidingTabStripClass.getDeclaredMethod("setSelectedIndicatorColor", int.class);
                setIndicatorColorMethod.setAccessible(true);
                setIndicatorColorMethod.invoke(tabStrip, AmgrGlobal.getInstance().getConfig().getPrimaryColor());
            } catch (NoSuchFieldException e) {
                Log.e(TAG, e.getMessage());
            } catch (NoSuchMethodException e) {
                Log.e(TAG, e.getMessage());
            } catch (InvocationTargetException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }

            //Set tab text colors to header color
            tabs.setTabTextColors(AmgrGlobal.getInstance().getHeaderTextColor(), AmgrGlobal.getInstance().getHeaderTextColor());

            //Set tab bar bg color to header bg color
            tabs.setBackgroundColor(AmgrGlobal.getInstance().getHeaderBackgroundColor());

            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tapped tab moves the pager with a smooth scroll.
                    mViewPager.setCurrentItem(tab.getPosition(), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            tabs.setupWithViewPager(mViewPager);

            // Converts the index to a page title and back inside showView, so the "MAX TABS"
            // fallback also applies here.
            showView(AmgrSdkGatewayFragment.getInstance().getPageFromTagIndex(mTabIndexToShow));
        }


    }

    public void updateMenuForSelectedPage() {
        if (mMenu != null) {
            // Makes the activity rebuild the menu, which calls onCreateOptionsMenu again with the
            // new current page.
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView when the fragment is recreated.
        outState.putInt("launch_page", mTabIndexToShow);
    }
}
