/*
 * Runs a multi-step wizard inside the R.id.tmWizardContainer view, showing one step fragment at a
 * time above a row of page-number labels. bindWidgets adds the first step, and each step then
 * calls onArticleSelected through OnHeadlineSelectedListener. getNext finds the current step by
 * matching the top back-stack entry's name against mFragments, then builds the class that follows
 * it. Every step goes on the back stack under its simple class name, and that stack is the state
 * getNextIndex, onBeginAgain and the removal methods all read. When no step follows, the wizard's
 * entries are popped and the waiting listener is told the work is done.
 */
package com.dranotix.amgr.sdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.ArrayList;
import java.util.List;

public class TmWizardStartFragment extends TmBaseFragment implements View.OnClickListener,
        TmWizardBaseFragment.OnHeadlineSelectedListener {
    /**
     * Tags returned by getTag(Fragment).
     */
    public final static String FRAGMENT_0 = "FRAGMENT_0";
    public final static String FRAGMENT_1 = "FRAGMENT_1";
    public final static String FRAGMENT_2 = "FRAGMENT_2";

    /**
     * Page-number strip over mPageWidget; it is built in bindWidgets, so it is null until then.
     */
    PageWidget mWigdet;
    /**
     * Ordered step classes. Each must be a TmWizardBaseFragment with a public no-argument
     * constructor, because steps are built with newInstance and then cast. In Full mode
     * TmWizardWelcome runs first and is not in this list.
     */
    List<Class<?>> mFragments = new ArrayList<Class<?>>();

    private TmWaitingListener mWaitingListener;
    /**
     * Handed back to mWaitingListener.onWorkDone when the wizard finishes.
     */
    private TmCallerContext mOriginalCallerContext;
    /**
     * Full starts with TmWizardWelcome and shows one page label fewer than the step count; Mini
     * starts with the first listed step.
     */
    private TmEnterWizardMode mWizardMode = TmEnterWizardMode.Full;

    LinearLayout mPageWidget;
    DataStorage mStorage;

    Fragment mFirstFragment;
    protected TmWizardEventListener mListener;
    protected List<TmTicketData> mTickets;

    /**
     * Last index computed by getNext; onBeginAgain lowers it by one per popped entry.
     */
    private int index;

    /**
     * Default Full-mode step order; setMiniFragments replaces the whole list.
     */
    public TmWizardStartFragment() {
        TAG = MiscUtils.makeLogTag(TmWizardStartFragment.class);
        mFragments.add(TmWizardPricingMethod.class);
        mFragments.add(TmWizardEndSaleFragment.class);
        mFragments.add(TmWizardPaymentMethodFragment.class);
        mFragments.add(TmWizardSeatSplitsFragment.class);
        mFragments.add(TmWizardSeatDetailsFragment.class);
        mFragments.add(TmWizardAlmostDoneFragment.class);
    }

    public void setWaitingListener(TmWaitingListener listener, TmCallerContext originalCallerContext) {
        mWaitingListener = listener;
        mOriginalCallerContext = originalCallerContext;
    }

    /**
     * Call this before the view is bound, because bindWidgets reads the mode and list size to size
     * the page strip and to choose the first step.
     */
    public void setMiniFragments(List<Class<?>> fragments) {
        mWizardMode = TmEnterWizardMode.Mini;
        mFragments = fragments;
    }

    @Deprecated
    public void setWizardEventListener(TmWizardEventListener listener) {
        mListener = listener;
    }

    /**
     * Each step receives this list when it is created, so set it before bindWidgets builds the
     * first step.
     */
    public void setTickets(List<TmTicketData> tickets) {
        mTickets = tickets;
    }

    /**
     * Sets a static flag on TmAccountManager, not state held by this fragment.
     */
    public void setWizardFinishRequired(boolean val) {
        TmAccountManager.setWizardFinishRequired(val);
    }

    /**
     * Holder returned by onDataStorage; a new one is created on each bindWidgets.
     */
    public class DataStorage {

        public DataStorage() {
        }

    }

    /**
     * Shows up to five numbered labels, page1_img to page5_img, and highlights the current one.
     */
    public class PageWidget {
        private ArrayList<TextView> pages = new ArrayList<TextView>();
        int mNumberPages = 0;
        public LinearLayout mLinear;

        public PageWidget(LinearLayout linear, int numPages) {
            mLinear = linear;
            mNumberPages = numPages;
        }

        /**
         * page is a label index. A negative page shows the strip with nothing highlighted, and
         * showPages false hides it whatever page is; setInitial first clears any earlier
         * highlight.
         */
        public void selectPage(int page, boolean showPages) {
            setInitial();
            if (!showPages) {
                mLinear.setVisibility(View.GONE);
            } else {
                if (page < 0) {
                    mLinear.setVisibility(View.VISIBLE);
                } else {
                    getTag(page).setSelected(true);
                    mLinear.setVisibility(View.VISIBLE);
                    getTag(page).setTextColor(getResources().getColor(R.color.tm_white));
                }
            }
        }

        private void setInitial() {
            mLinear.setVisibility(View.GONE);
            for (TextView text : pages) {
                text.setTextColor(getResources().getColor(R.color.tm_wizard_pager_active_background));
                text.setSelected(false);
            }
        }

        /**
         * Hides all five label slots, then reveals and keeps the first mNumberPages, tagging each
         * with its index; an mNumberPages above five makes imgIds.get throw. Must run before
         * selectPage, which reads the kept labels.
         */
        public void initViews() {
            List<Integer> imgIds = new ArrayList<Integer>();
            imgIds.add(R.id.page1_img);
            imgIds.add(R.id.page2_img);
            imgIds.add(R.id.page3_img);
            imgIds.add(R.id.page4_img);
            imgIds.add(R.id.page5_img);

            for (int i = 0; i < imgIds.size(); i++) {
                mLinear.findViewById(imgIds.get(i)).setVisibility(View.GONE);
            }

            for (int i = 0; i < mNumberPages; i++) {
                TextView tv = (TextView) mLinear.findViewById(imgIds.get(i));
                tv.setVisibility(View.VISIBLE);
                pages.add(tv);

                pages.get(i).setTag(i);
            }

        }

        /**
         * Returns the label at position i, not its view tag.
         */
        public TextView getTag(int i) {
            return pages.get(i);
        }
    }

    /**
     * Returns the position just after the top back-stack entry's class in mFragments, matched by
     * simple name ignoring case. With the default steps and TmWizardEndSaleFragment on top, there
     * is no match at 0 and a match at 1, so ret is 2 and TmWizardPaymentMethodFragment comes next.
     * A top entry not in the list, such as TmWizardWelcome in Full mode, gives 0.
     */
    private int getNextIndex() {
        int add = 0;

        if (mWizardMode == TmEnterWizardMode.Mini) {
            add = 0;
        } else {
            add = 0;
        }

        int ret = 0;
        FragmentManager manager = this.getTmFragmentManager();

        int count = manager.getBackStackEntryCount();
        int current = count - 1;

        // Clamped so an empty stack still reads entry 0; any exception from that read is caught
        // below and yields 0.
        if (current < 0) {
            current = 0;
        }

        boolean match = false;
        try {
            FragmentManager.BackStackEntry currentFrag = manager.getBackStackEntryAt(current);

            for (Class<?> frag : mFragments) {
                if (frag.getSimpleName().compareToIgnoreCase(currentFrag.getName()) == 0) {
                    match = true;
                    ret = ret + 1;
                    break;
                } else {
                    ret = ret + 1;
                }
            }

            if (!match) {
                ret = add;
            }
        } catch (Exception e) {
            ret = 0;
        }

        return ret;
    }

    /**
     * Builds the step at getNextIndex, sets this fragment as its listener and gives it the
     * tickets. Returns null once the index reaches the list size, which ends the wizard;
     * instantiation errors are printed and also give null.
     */
    private TmWizardBaseFragment getNext() {
        TmPostingPreferences pref = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        TmWizardBaseFragment fragment = null;

        try {
            index = getNextIndex();
            int max = mFragments.size();

            if (mWizardMode == TmEnterWizardMode.Mini) {
                max = mFragments.size();
            }

            // Whether or not mLinkAccountRequired is set, an index equal to the size leaves
            // fragment null, because the next branch also needs the index to be below the size.
            if (index == max && !pref.mLinkAccountRequired) {
                fragment = null;
            } else if (index < mFragments.size()) {
                fragment = (TmWizardBaseFragment) mFragments.get(index).newInstance();
                fragment.setOnHeadlineSelectedListener(this);
                fragment.setTickets(this.mTickets);

                if (fragment instanceof TmWizardWelcome) {
                    mActionModeBar.updateView(View.GONE, getString(R.string.tm_cancel), getHeaderTextColor());
                }
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(true);
    }

    @Override
    int getLayout() {
        return R.layout.tm_wizard_container;
    }

    @Override
    protected void setupActionBar() {
        updateActionBar(View.GONE, getString(R.string.tm_cancel));
    }

    /**
     * Order matters here. The strip is sized from the mode and the list, its labels are collected
     * before selectPage, and posting preferences are initialized before the first step is built.
     */
    @Override
    public void bindWidgets(View mainView) {
        mPageWidget = (LinearLayout) mainView.findViewById(R.id.page_widget);
        mActionModeBar = (TmActionModeBar) mainView.findViewById(R.id.tmActionMode);

        // Mini shows one label per listed step. With the default six steps, Full gets five labels,
        // the most the strip has slots for.
        if (mWizardMode == TmEnterWizardMode.Mini) {
            mWigdet = new PageWidget(mPageWidget, mFragments.size());
        } else {
            mWigdet = new PageWidget(mPageWidget, mFragments.size() - 1);
        }

        mStorage = new DataStorage();

        mWigdet.initViews();

        initializePostingPreferences();

        mFirstFragment = getFirstWizardFragment();

        if (mWizardMode == TmEnterWizardMode.Mini) {
            mWigdet.selectPage(-1, true);
        } else {
            mWigdet.selectPage(0, true);
        }

        FragmentTransaction trans = getTmFragmentManager().beginTransaction();
        // The back-stack name is the step's simple class name, which getNextIndex looks up in
        // mFragments; in Mini the first listed step therefore leads to index 1.
        trans.add(R.id.tmWizardContainer, mFirstFragment, mFirstFragment.getClass().getSimpleName());
        trans.addToBackStack(mFirstFragment.getClass().getSimpleName());
        trans.commit();
    }

    /**
     * Mini starts with mFragments.get(0) and Full with TmWizardWelcome; on any exception the error
     * is printed and null is returned.
     */
    private Fragment getFirstWizardFragment() {
        TmWizardBaseFragment frag = null;

        try {
            if (mWizardMode == TmEnterWizardMode.Mini) {
                frag = (TmWizardBaseFragment) mFragments.get(0).newInstance();
            } else {
                frag = (TmWizardBaseFragment) TmWizardWelcome.class.newInstance();
            }

            frag.setOnHeadlineSelectedListener(this);
            frag.setTickets(this.mTickets);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (frag instanceof TmWizardWelcome) {
            mActionModeBar.updateView(View.GONE, getString(R.string.tm_cancel), getHeaderTextColor());
        }

        return frag;
    }

    /**
     * Creates new posting preferences only if none exist yet.
     */
    private void initializePostingPreferences() {
        TmPostingPreferences pref = TmAccountManagerProxy.getPostingPreferences(mTmContext);

        if (pref == null) {
            TmAccountManager.initializeNewPostingPreferences();
        }
    }

    /**
     * Replaces the visible step and records it under its simple class name, the name the
     * stack-walking methods compare.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getTmFragmentManager().beginTransaction();
        transaction.replace(R.id.tmWizardContainer, fragment);

        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Maps a wizard fragment to its tag constant.
     *
     * @param fragment
     * @return the tag for the fragment, or null if it has none
     */
    public String getTag(Fragment fragment) {
        // Uses instanceof, so subclasses of these classes share their tag; other steps get null.
        if (fragment instanceof TmWizardWelcome) {
            return FRAGMENT_0;
        } else if (fragment instanceof TmWizardPricingMethod) {
            return FRAGMENT_1;
        } else if (fragment instanceof TmWizardEndSaleFragment) {
            return FRAGMENT_2;
        } else {
            return null;
        }
    }

    private FragmentManager getTmFragmentManager() {
        return this.mTmContext.getSupportFragmentManager();
    }

    /**
     * Pops from the top down to and including the entry named TmWizardStartFragment. For example,
     * [A, TmWizardStartFragment, TmWizardWelcome, TmWizardPricingMethod] leaves [A]. Pops are
     * immediate, so count stays in step with the stack.
     */
    private void removeAllWizardFragmentsFromStack() {
        FragmentManager manager = getTmFragmentManager();
        int count = manager.getBackStackEntryCount();
        String finalFragment = TmWizardStartFragment.class.getSimpleName();

        // Down to entry 0, since the wizard is the bottom entry when a list's quick action starts it.
        while (count > 0) {
            // If no entry has that name, the loop pops every entry and stops at count 0.
            FragmentManager.BackStackEntry bs = manager.getBackStackEntryAt(count - 1);

            if (bs.getName().compareToIgnoreCase(finalFragment) == 0) {
                // We made it all the way.
                manager.popBackStackImmediate();
                break;
            } else {
                manager.popBackStackImmediate();
                count = count - 1;
            }
        }
    }

    /**
     * This and onTmSalSuccess end in the same completion steps.
     */
    private void saveWizardPreferences() {
        this.onMiniWizardComplete();
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        onMiniWizardComplete();
    }

    /**
     * Pops the wizard's entries first, then saves posting preferences for the current member,
     * flags the wizard for rerun and notifies the waiting listener with the original caller
     * context.
     */
    private void onMiniWizardComplete() {
        removeAllWizardFragmentsFromStack();

        TmAccountManager.savePostingPreferences(mTmContext, TmAccountManager.getMemberId());
        TmLocal.setWizardRerun(true);

        if (mWaitingListener != null) {
            mWaitingListener.onWorkDone(mOriginalCallerContext);
        }
    }

    /**
     * Called by a step to advance. A following step is pushed; otherwise the wizard ends. Mini
     * saves posting preferences through onMiniWizardComplete, while Full pops its entries and
     * marks the wizard finished without saving them here.
     */
    @Override
    public void onArticleSelected() {
        mActionModeBar.updateView(View.GONE, getString(R.string.tm_go_back), getHeaderTextColor());
        Fragment nextFrag = getNext();

        if (nextFrag != null) {
            this.showFragment(nextFrag);
        } else {
            TmLocal.setIsGoingToSell(true);

            if (mWizardMode == TmEnterWizardMode.Mini) {
                saveWizardPreferences();
            } else {
                removeAllWizardFragmentsFromStack();

                TmAccountManager.setWizardFinished(true);

                if (mWaitingListener != null) {
                    mWaitingListener.onWorkDone(mOriginalCallerContext);
                }
            }
        }
    }

    @Override
    public DataStorage onDataStorage() {
        return mStorage;
    }

    /**
     * Highlights the label whose position equals newPage's position in mFragments, matched by
     * simple class name ignoring case; with the default list, "TmWizardEndSaleFragment" gives page
     * 1. A name not in the list gives -1, so the strip shows with nothing highlighted when
     * showHide is true.
     */
    @Override
    public void onSetPageEx(String newPage, boolean showHide) {
        int page = -1;
        int i = 0;

        int j = 0;
        int k = 0;

        if (mWizardMode == TmEnterWizardMode.Mini) {
            j = 0;
            k = mFragments.size();
        } else {
            j = 0;
            k = mFragments.size();
        }

        for (j = 0; j < k; j++) {
            Class<?> frag = mFragments.get(j);
            if (frag.getSimpleName().compareToIgnoreCase(newPage) == 0) {
                page = i;
                break;
            }
            i = i + 1;
        }

        mWigdet.selectPage(page, showHide);
    }

    /**
     * Pops entries from the top until TmWizardPricingMethod is on top or only one entry is left,
     * lowering index once per pop. From [Welcome, PricingMethod, EndSale, PaymentMethod] it pops
     * two entries and leaves PricingMethod showing.
     */
    @Override
    public void onBeginAgain() {
        FragmentManager manager = getTmFragmentManager();
        int count = manager.getBackStackEntryCount();
        String finalFragment = TmWizardPricingMethod.class.getSimpleName();
        while (count > 1) {
            FragmentManager.BackStackEntry bs = manager.getBackStackEntryAt(count - 1);

            if (bs.getName().compareToIgnoreCase(finalFragment) == 0) {
                // We made it all the way.
                break;
            } else {
                manager.popBackStackImmediate();
                count = count - 1;
                index = index - 1;
            }

        }

    }

    @Override
    public boolean onBackButton(String popText) {
        return onSystemBack();
    }

    @Override
    public void onTmActionBarModeClicked(int type) {
        goBackNew();
    }

    @Override
    public void onClick(View v) {
        goBackNew();

    }

    /**
     * Pops the current step, then also pops the entry below it if that entry is named
     * TmWizardStartFragment. From [TmWizardStartFragment, TmWizardWelcome] both go, closing the
     * wizard; from [..., TmWizardWelcome, TmWizardPricingMethod] only the top goes and the welcome
     * page returns.
     */
    private void goBackNew() {
        FragmentManager fm = getTmFragmentManager();
        fm.popBackStackImmediate();
        removeWizardStartFragment();
    }

    /**
     * Returns true so the caller treats back as handled.
     */
    private boolean onSystemBack() {
        goBackNew();
        return true;
    }

    /**
     * Checks only the top entry; an empty stack or any other name leaves the stack as it is.
     */
    protected void removeWizardStartFragment() {
        FragmentManager fm = mTmContext.getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(backStackEntryCount - 1);
            if (bse.getName().compareToIgnoreCase(TmWizardStartFragment.class.getSimpleName()) == 0) {
                fm.popBackStackImmediate();
            }
        }
    }

    // ---------------------------------------------------------------------------------
    // -- Enums
    public enum TmEnterWizardMode {
        Full,
        Mini
    }

    // ---------------------------------------------------------------------------------
    // -- TmWizardEventListener

    public interface TmWizardEventListener {
        void onTmWizardCompleted(List<TmTicketData> tickets);
    }
}
