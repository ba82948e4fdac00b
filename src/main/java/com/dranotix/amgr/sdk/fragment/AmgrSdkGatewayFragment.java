/*
 * Hosts the SDK's screens in one container. Based on login state and a requested page name, it
 * shows the login view, a tabbed main fragment or a standalone page fragment. getInstance returns
 * one shared instance, wired to TmLocal for session, home, logout and action bar callbacks. That
 * instance forwards SDK events to the host activity's OnAmgrSdkEventListener. Page requests arrive
 * as Bundle arguments read in onCreate before the fragment is added, or through showViewEx and
 * showHome once it is added; mPageToLaunch, mViewArgs and mCurrentViewFragment carry the page, its
 * arguments and the shown fragment between these paths.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.AmgrSdkActionBarEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkEventDetailEnd;
import com.dranotix.amgr.sdk.objects.AmgrSdkEventDetailStart;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.twotoasters.servos.util.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class AmgrSdkGatewayFragment extends Fragment
{
    /**
     * Bundle keys shared by the bulk bundles, readPageArguments and onSaveInstanceState;
     * "CallerArgs" is used as a literal alongside them.
     */
    private static final String LAUNCH_PAGE_KEY = "launch_page";
    private static final String BULK_DECORATOR_KEY = "decorator";
    private static final String BULK_EVENT_ID = "EventId";

    /**
     * Tab indexes for page names; getTagIndexToShow and getPageFromTagIndex translate between
     * these and the page strings.
     */
    static final int TAB_INDEX_ALL_EVENTS = 0;
    static final int TAB_INDEX_PENDING = 1;
    static final int TAB_INDEX_ACCOUNTS = 2;
    static final int TAB_INDEX_EDP = 3;
    static final int TAB_INDEX_TABS_MAX = 4;
    /**
     * Evaluates to 4 * 5 = 20, outside 0..4, so the bulk page never shares a switch case with a
     * tab index or with TAB_INDEX_TABS_MAX, the value for unknown pages.
     */
    static final int TAB_INDEX_BULK = TAB_INDEX_TABS_MAX * 5;

    /**
     * Static, so the one instance outlives host activities and is set up only once, when
     * getInstance first creates it.
     */
    private static AmgrSdkGatewayFragment sInstance = null;
    /**
     * Container replaced by launchFragment; it is static and non-final, so every use shares one
     * value.
     */
    static int mContainerId = R.id.tm_gateway_container;
    /**
     * Page that showNextFragment opens. It starts as the all events page and is replaced from
     * arguments, saved state, showViewEx or showHome.
     */
    String mPageToLaunch = "all_events";
    AppCompatActivity mHostActivity;
    OnAmgrSdkEventListener mHostListener;
    /**
     * Caller arguments copied into every bundle that launchFragment builds itself, and saved with
     * the instance state.
     */
    private String mPageArguments = "";
    private static final String TAG = MiscUtils.makeLogTag(AmgrSdkGatewayFragment.class);

    /**
     * Fragment last launched or switched to; showViewEx and showHome check its type to choose
     * between a tab switch and replacing the view.
     */
    Fragment mCurrentViewFragment = null;
    /**
     * Bundle of the latest page request; the standalone bulk page reads its event id from here.
     */
    private Bundle mViewArgs = null;

    /**
     * Event listener registered with TmLocal.
     */
    TmFragmentLocalEventListener mLocalEventListener = new TmFragmentLocalEventListener()
    {
        @Override
        public void onSessionExpired()
        {
            AmgrSdkGatewayFragment.this.handleSessionExpired();
        }

        @Override
        public void onGoHome(String page)
        {
            AmgrSdkGatewayFragment.this.showHome(page);
        }

        @Override
        public void onLogout()
        {
            AmgrSdkGatewayFragment.this.handleLogout();
        }
    };

    /**
     * Opens the bulk transfer view for the given event.
     */
    public static void gotoBulkTransfer(final FragmentActivity inActivity, final String forEventId, final int atLayoutId)
    {
        final AmgrSdkGatewayFragment fragment = getInstance();
        final Bundle bundleArgs = bundleForBulkTransfer(forEventId);
        final FragmentManager manager;

        // If the shared instance is not added yet, the bulk bundle becomes its arguments and
        // onCreate later picks "bulk" as the page. If it is already added, the request goes
        // straight to showViewEx.
        if (fragment != null)
        {
            if (!fragment.isAdded())
            {
                fragment.setArguments(bundleArgs);
                manager = inActivity.getSupportFragmentManager();
                manager.beginTransaction().replace(atLayoutId, fragment).commit();
            }
            else
            {
                // The "bulk" page is passed so that the bulk view is chosen on this path. The
                // bundle reaches TmLocal and, on the standalone path, the new fragment's arguments.
                fragment.showViewEx("bulk", bundleArgs);
            }
        }
    }

    /**
     * Opens the bulk sale view for the given event.
     */
    public static void gotoBulkSale(final FragmentActivity inActivity, final String forEventId, final int atLayoutId)
    {
        final AmgrSdkGatewayFragment fragment = getInstance();
        // Same flow as gotoBulkTransfer; only the decorator value in the bundle differs.
        final Bundle bundleArgs = bundleForBulkSale(forEventId);
        final FragmentManager manager;

        if (fragment != null)
        {
            if (!fragment.isAdded())
            {
                fragment.setArguments(bundleArgs);
                manager = inActivity.getSupportFragmentManager();
                manager.beginTransaction().replace(atLayoutId, fragment).commit();
            }
            else
            {
                fragment.showViewEx("bulk", bundleArgs);
            }
        }
    }

    public static Bundle bundleForBulkTransfer(final String onEventId)
    {
        return bundleForBulk("bulk-transfer", onEventId);
    }

    public static Bundle bundleForBulkSale(final String onEventId)
    {
        return bundleForBulk("bulk-sale", onEventId);
    }

    /**
     * The launch page is always "bulk", so both bulk entry points land on TAB_INDEX_BULK, and only
     * the decorator tells them apart. For example, bundleForBulkSale("42") holds launch_page
     * "bulk", decorator "bulk-sale" and EventId "42".
     */
    private static Bundle bundleForBulk(final String action, final String onEventId)
    {
        final Bundle bundleArgs = new Bundle();

        bundleArgs.putString(LAUNCH_PAGE_KEY, "bulk");
        bundleArgs.putString(BULK_DECORATOR_KEY, action);
        bundleArgs.putString(BULK_EVENT_ID, onEventId);
        return bundleArgs;
    }

    public static int getContainerId()
    {
        return mContainerId;
    }

    /**
     * Returns the shared instance, creating it and hooking up the TmLocal listeners on first use.
     */
    public static AmgrSdkGatewayFragment getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AmgrSdkGatewayFragment();

            // The TmLocal listeners are attached only here, on first creation, so later calls
            // reuse the same hookup.
            TmLocal.setFragmentLocalEventListener(sInstance.mLocalEventListener);
            sInstance.initActionBarListener();
        }
        return sInstance;
    }

    @Override
    public void setArguments(final Bundle args)
    {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.tm_gateway, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the page and the caller args are saved; readPageArguments uses them only when the
        // fragment has no arguments.
        outState.putString(LAUNCH_PAGE_KEY, mPageToLaunch);
        outState.putString("CallerArgs", mPageArguments);
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // This cast is outside the try, so a host that is not an AppCompatActivity fails with a
        // plain ClassCastException. launchFragment needs this activity's support fragment manager.
        mHostActivity = (AppCompatActivity) activity;

        try
        {
            mHostListener = (OnAmgrSdkEventListener) activity;
        }
        catch (final ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement OnTmSdkEventListener.");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters here. The page and caller args are read, and mViewArgs is set, before
        // showInitialView, because showNextFragment uses mPageToLaunch and the standalone bulk
        // page reads mViewArgs.
        readPageArguments(savedInstanceState);
        mViewArgs = getArguments();
        showInitialView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The bus registration lives only between onResume and onPause, so event detail start and
        // end are forwarded to the host only while resumed.
        BusProvider.unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BusProvider.register(this);
    }

    @Subscribe
    public void onEventDetailStart(final TmCarouselViewContainerFragment.EventDetailStartEvent event)
    {
        // Nothing is forwarded before onAttach has set the host listener.
        if (mHostListener != null)
        {
            mHostListener.onAmgrSdkEvent(new AmgrSdkEventDetailStart());
        }
    }

    @Subscribe
    public void onEventDetailEnd(final TmCarouselViewContainerFragment.EventDetailEndEvent event)
    {
        if (mHostListener != null)
        {
            mHostListener.onAmgrSdkEvent(new AmgrSdkEventDetailEnd());
        }
    }

    /**
     * Reads the arguments used to determine what page is to be shown and also client call arguments.
     */
    private void readPageArguments(Bundle savedInstanceState)
    {
        // Arguments win over saved state: while any arguments are set, the saved page is ignored,
        // even after recreation.
        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
            // Arguments without a launch page keep the default page.
            mPageToLaunch = bundle.getString(LAUNCH_PAGE_KEY, mPageToLaunch);
            // Becomes null when the bundle has no "CallerArgs" entry.
            mPageArguments = bundle.getString("CallerArgs");
        }
        else if (savedInstanceState != null)
        {
            // No default is given here, so a saved state without the key leaves mPageToLaunch
            // null.
            mPageToLaunch = savedInstanceState.getString(LAUNCH_PAGE_KEY);
            mPageArguments = savedInstanceState.getString("CallerArgs");
        }
    }

    /**
     * Determines whether login or next view should be displayed, based on login state.
     */
    private void showInitialView()
    {
        // Called from onCreate, and from showHome when the same page is asked for again.
        if (TmAccountManager.isLoggedIn())
        {
            showNextFragment();
        }
        else
        {
            showLogin();
        }
    }

    /**
     * Shows the login view.
     */
    private void showLogin()
    {
        final TmAccountLoginFragment.OnTmLoginListener listener = new TmAccountLoginFragment.OnTmLoginListener()
        {
            @Override
            public void onLoginResult(AmgrSdkLoginEvent loginEvent)
            {
                // The host gets the login result whether it succeeded or not; only success moves
                // on to mPageToLaunch, run on the UI thread.
                mHostListener.onAmgrSdkEvent(loginEvent);

                if (loginEvent.isSuccess)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showNextFragment();
                        }
                    });
                }
            }
        };
        final Activity act = getActivity();

        // This is the framework action bar, not the AppCompat one, and it is shown only when the
        // activity has one.
        if ((act != null) && (act.getActionBar() != null))
        {
            act.getActionBar().show();
        }
        TmAccountLoginFragment loginFrag = TmAccountLoginFragment.newInstance();

        loginFrag.setOnTmLoginListener(listener);
        // With a null bundle, launchFragment builds one holding only the caller args.
        launchFragment(loginFrag, null);
    }

    private void launchFragment(final Fragment fragment, final Bundle useThisBundle)
    {
        final Bundle bundle;
        // The given bundle is used as is; otherwise a new one carries only mPageArguments. Either
        // way, it goes to TmLocal and becomes the fragment's arguments.
        if (useThisBundle != null)
        {
            bundle = useThisBundle;
        }
        else
        {
            bundle = new Bundle();
            bundle.putString("CallerArgs", mPageArguments);
        }

        TmLocal.setBundleArgs(bundle);
        fragment.setArguments(bundle);
        final FragmentManager manager = mHostActivity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(mContainerId, fragment);
        // commit schedules the replace on the host's fragment manager, so the view changes after
        // this method returns.
        transaction.commit();
    }

    /**
     * Returns the fragment for the given page: the tabbed main fragment when navigation is enabled
     * (except for the event detail page), otherwise a standalone fragment.
     */
    private Fragment getFragmentToShow(final String page, boolean getNewInstance)
    {
        final Fragment ret;

        // "edp" is compared case-sensitively here but case-insensitively in getTagIndexToShow, so
        // with navigation on, "EDP" opens the main fragment at tab 3.
        if ((AmgrGlobal.getInstance().getConfig().getShowNavigation() == true) && ("edp".equals(page) == false))
        {
            int tabToShow = getTagIndexToShow(page);
            // getNewInstance is true when called from showNextFragment and false when called from
            // showHome.
            ret = TmSdkMainFragment.getInstance(mHostActivity, tabToShow, getNewInstance);
        }
        else
        {
            // The standalone fragment follows the page asked for.
            ret = getStandaloneFragment(page);
        }
        return ret;
    }

    /**
     * Launches the fragment for the page to be shown.
     */
    private void showNextFragment()
    {
        final Fragment nextFragment = getFragmentToShow(mPageToLaunch, true);
        mCurrentViewFragment = nextFragment;
        // When getArguments() is null, launchFragment falls back to the caller-args bundle;
        // bundles given later through showViewEx are not used here.
        launchFragment(mCurrentViewFragment, getArguments());
    }

    /**
     * @return the standalone fragment for the page to be shown.
     */
    private Fragment getStandaloneFragment(final String page)
    {
        Fragment frag;
        int index = getTagIndexToShow(page);

        switch (index)
        {
            // Unknown pages map to TAB_INDEX_TABS_MAX and land here. For example, "foo" gives 4,
            // which opens TmNextEventFragment.
            default:
                frag = TmNextEventFragment.getInstance(mHostActivity);
                break;
            case TAB_INDEX_ALL_EVENTS:
                frag = TmUpcomingFragment.getInstance(mHostActivity);
                break;
            case TAB_INDEX_PENDING:
                frag = TmPendingFragmentEx.getInstance(mHostActivity);
                break;
            case TAB_INDEX_ACCOUNTS:
                // The accounts and bulk pages are built new on each call; the others come from
                // their getInstance methods.
                frag = new TmAccountNavigationFragment();
                break;
            case TAB_INDEX_EDP:
                frag = TmCarouselViewContainerFragment.getInstance();
                break;
            case TAB_INDEX_BULK:
                final TmEdpFragment bulkFragment = new TmEdpFragment();
                final List<String> eventsList = new ArrayList<>();

                // EventId is read from the bundle of the latest page request, as set by
                // gotoBulkTransfer or gotoBulkSale. The list always holds exactly one id.
                eventsList.add(mViewArgs.getString(BULK_EVENT_ID));
                // The bulk page reuses TmEdpFragment, limited to the one requested event under the
                // NextEvent type.
                bulkFragment.setEventIds(TmEventTicketsType.NextEvent, eventsList);
                frag = bulkFragment;
                break;
        }

        return frag;
    }

    /**
     * Maps a page name to its tab index; unknown pages map to TAB_INDEX_TABS_MAX.
     */
    public int getTagIndexToShow(final String pageTag)
    {
        // Matching is case-insensitive, so "BULK" and "bulk" both give 20.
        int ret = TAB_INDEX_TABS_MAX;

        if (pageTag.compareToIgnoreCase("all_events") == 0)
        {
            ret = TAB_INDEX_ALL_EVENTS;
        }
        else if (pageTag.compareToIgnoreCase("edp") == 0)
        {
            ret = TAB_INDEX_EDP;
        }
        else if (pageTag.compareToIgnoreCase("activity") == 0)
        {
            ret = TAB_INDEX_PENDING;
        }
        else if (pageTag.compareToIgnoreCase("account") == 0)
        {
            ret = TAB_INDEX_ACCOUNTS;
        }
        else if (pageTag.compareToIgnoreCase("bulk") == 0)
        {
            ret = TAB_INDEX_BULK;
        }
        return ret;
    }

    /**
     * Maps a tab index to its page name; unknown indexes map to the all events page.
     */
    public String getPageFromTagIndex(final int tagIndex)
    {
        // This is not the exact inverse of getTagIndexToShow. TAB_INDEX_TABS_MAX (4) maps to
        // "all_events", so an unknown page such as "foo" comes back as "all_events".
        final String ret;

        if (tagIndex == TAB_INDEX_ALL_EVENTS)
        {
            ret = "all_events";
        }
        else if (tagIndex == TAB_INDEX_EDP)
        {
            ret = "edp";
        }
        else if (tagIndex == TAB_INDEX_PENDING)
        {
            ret = "activity";
        }
        else if (tagIndex == TAB_INDEX_ACCOUNTS)
        {
            ret = "account";
        }
        else if (tagIndex == TAB_INDEX_BULK)
        {
            ret = "bulk";
        }
        else
        {
            ret = "all_events";
        }
        return ret;
    }

    /**
     * API used by client to dynamically change the page to show.
     */
    public void showViewEx(String page, Bundle bundleArgs)
    {
        // TmLocal receives the bundle before login is checked, so it is set even when the login
        // view is shown instead.
        TmLocal.setBundleArgs(bundleArgs);

        final boolean isLoggedIn = TmAccountManager.isLoggedIn();

        // Page and args are stored before the login check, so a later successful login opens this
        // page through showNextFragment.
        mPageToLaunch = page;
        mViewArgs = bundleArgs;

        if (isLoggedIn)
        {
            // Inside the tabbed main fragment only a tab switch is needed. "edp" always leaves it
            // for a standalone fragment, as in getFragmentToShow.
            if (mCurrentViewFragment instanceof TmSdkMainFragment && !"edp".equals(page))
            {
                ((TmSdkMainFragment) mCurrentViewFragment).showView(page);
            }
            else
            {
                final Fragment newFrag = getStandaloneFragment(page);
                // The standalone fragment replaces the container and receives bundleArgs as its
                // arguments.
                launchFragment(newFrag, bundleArgs);
                mCurrentViewFragment = newFrag;
            }
        }
        else
        {
            showLogin();
        }
    }

    private void handleLogout()
    {
        showLogin();
    }


    /**
     * Returns to the given page, or notifies the leaving listener when no page is given.
     */
    public void showHome(final String page)
    {
        // A null page means leaving the gateway: nothing new is shown, and the configured leaving
        // listener is notified if one is set.
        if (page == null)
        {
            if (AmgrGlobal.getInstance().getConfig().getAmgrSdkGatewayLeavingListener() != null)
            {
                AmgrGlobal.getInstance().getConfig().getAmgrSdkGatewayLeavingListener().isLeaving();
            }
        }
        else
        {
            final FragmentManager fm = getActivity().getSupportFragmentManager();

            // With getNewInstance false, the main fragment is requested without a new instance, so
            // a fragment that is already shown can match mCurrentViewFragment below.
            Fragment fragmentToShow = getFragmentToShow(page, false);

            // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, and it does so
            // immediately, before the choice below.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // When the same fragment and the same non-empty page are requested again, the
            // login-dependent initial view is re-run instead of switching. fragmentToShow is
            // compared first, since nothing is current yet when home is asked for from the login
            // screens.
            if (fragmentToShow.equals(mCurrentViewFragment) && mPageToLaunch.equals(page) && !TextUtils.isEmpty(page))
            {
                showInitialView();
            }
            else
            {
                mPageToLaunch = page;
                // For a main fragment, the tab switch runs 100 ms later, after the pop has
                // completed, on the calling thread's Looper.
                mCurrentViewFragment = fragmentToShow;
                // A fragment that the pop did not bring back is committed, so home is shown.
                if (!fragmentToShow.isAdded())
                {
                    launchFragment(fragmentToShow, null);
                }

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mCurrentViewFragment instanceof TmSdkMainFragment)
                        {
                            final TmSdkMainFragment mainFragment = (TmSdkMainFragment) mCurrentViewFragment;

                            mainFragment.showView(page);
                        }
                    }
                }, 100);
            }
        }
    }

    private void handleSessionExpired()
    {
        // Shows the framework action bar if there is one, then returns to login. mPageToLaunch is
        // kept, so the next successful login reopens it.
        if (getActivity().getActionBar() != null)
        {
            getActivity().getActionBar().show();
        }
        showLogin();
    }

    /**
     * Hook up to TmLocal to capture the action bar events.
     */
    private void initActionBarListener()
    {
        TmLocal.ITmActionBarEventListener actionBarEventListener = new TmLocal.ITmActionBarEventListener()
        {
            @Override
            public void onActionBarEvent(AmgrSdkActionBarEvent event)
            {
                // mHostListener is read when the event fires, so action bar events go to whichever
                // host attached last.
                mHostListener.onAmgrSdkEvent(event);
            }
        };
        TmLocal.setActionBarEventListener(actionBarEventListener);
    }

    /**
     * The host activity must implement this interface; onAttach casts to it and throws if it does
     * not.
     */
    public interface OnAmgrSdkEventListener
    {
        public void onAmgrSdkEvent(AmgrSdkEvent event);
    }
}
