/*
 * Base support-library fragment that hands shared UI work (dialogs, please-wait, action bar, full
 * screen, terms of use, SAL errors) to a TmCommonFragment helper and gives subclasses hook methods
 * with empty or zero defaults. onAttach builds the TmBaseContext and the helper, so nearly every
 * other method assumes attach has already run. onCreateView inflates the layout from getLayout,
 * binds and styles the widgets, and hooks up the action mode bar. onActivityCreated then places
 * the first child fragment, installs the back-key listener and starts data loading. onResume
 * chooses between refreshing after a pause and loading on first launch, and data-dirty
 * notifications record whether this fragment is on top of the back stack before reaching
 * onTmDataDirty.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TmBaseFragment extends Fragment implements TmFragmentLifecycle, TmSalListener {
	protected String TAG = MiscUtils.makeLogTag(TmBaseFragment.class);
	
	protected TmActionModeBar mActionModeBar;
	protected TmCommonFragment mCommonFragment;
	
	

    protected TmBaseContext mTmContext;
    protected View mRootView;
    /**
     * mIsPaused is set by onPauseFragment and cleared by onResumeFragment; mIsDataDirty is set by
     * onDataDirty and is not cleared in this class; mBackgroundUpdate becomes true when the top
     * back-stack entry is named differently from this class.
     */
    boolean mIsPaused = false;
    boolean mIsDataDirty = false;
    boolean mBackgroundUpdate = false;


    /**
     * onStop also sets this flag, and onResume reads and clears it to choose refreshView over
     * launch loading.
     */
    protected boolean mWasPaused = false; //changed when pause/resume are called
    /**
     * True between showPleaseWait and hidePleaseWait.
     */
    protected boolean mBusy = false;
    protected boolean mShowActionBarTabs = true;
    /**
     * When false, the first onResume does not call refreshView.
     */
    protected boolean mLoadDataOnLaunch = true;

    public void setTmBaseContext(TmBaseContext context) {
        mTmContext = context;
    }

    /**
     * mTmContext is null until onAttach or setTmBaseContext runs, so calling this earlier throws a
     * NullPointerException.
     */
    public FragmentManager getTmSupportFragmentManager() {
        return mTmContext.getSupportFragmentManager();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any context passed earlier through setTmBaseContext; the helper is built on
        // this new context.
        mTmContext = new TmBaseContext(activity);
        mCommonFragment = new TmCommonFragment(mTmContext, mCommonFragmentListener, this);
        mCommonFragment.setTermsOfUseListener(mTermOfUseDialogListener);

        // The helper must already exist here, and the full-screen choice comes from
        // isFullScreenFragment as overridden by the subclass.
        switchToFullScreenMode();
    }

    public void switchToFullScreenMode() {
        boolean shouldBeFullScreen = isFullScreenFragment();
        mCommonFragment.handleFullScreen(shouldBeFullScreen);
    }

    protected void applyTmTransparentStyle(TmButton button) {
        if (mTmContext != null)
            mTmContext.applyTmTransparentStyle(button);
    }

    protected void applyTmOpaqueStyle(TmButton button) {
        if (mTmContext != null)
            mTmContext.applyTmOpaqueStyle(button);
    }

    protected void applyTmStyle(View view) {
        if (mTmContext != null)
            mTmContext.applyTmStyle(view);
    }

    /**
     * Subclasses override this with the layout resource that onCreateView inflates; the default 0
     * names no resource.
     */
    int getLayout() {
        return 0;
    }

    void bindWidgets(View view) {
        return;
    }
	
	/**
	 * Layouts without a tmActionMode view leave mActionModeBar null, and updateActionBar then
	 * passes null to the helper.
	 */
	private void doExtraBindWidgets(View v) {
		
		
		mActionModeBar = (TmActionModeBar) v.findViewById(R.id.tmActionMode);
		if (mActionModeBar != null) {
			TmActionModeBar.ITmActionModeClickListener btnClickListener = new TmActionModeBar.ITmActionModeClickListener() {
				
				@Override
				public void onClick(int id) {
					onTmActionBarModeClicked(id);
					
				}
			};
			mActionModeBar.setClickListener(btnClickListener);
		}
	}
	
	/**
	 * Pops the top entry at once rather than queuing the pop as goBack does.
	 */
	public void onTmActionBarModeClicked(int id) {
		//default action - just fall back one fragment 
		mTmContext.getSupportFragmentManager().popBackStackImmediate();
       
	}

    protected void setupActionBar() {
        return;
    }

    protected void updateActionBar(int iconVisibility, String title) {
        mCommonFragment.updateActionBar(mActionModeBar, iconVisibility, title);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: bindWidgets runs before styling so subclass widgets exist, and
        // setupActionBar runs last so an override can use mActionModeBar.
        int layout = getLayout();
        View v = inflater.inflate(layout, container, false);
        mRootView = v;

        bindWidgets(mRootView);
        applyTmStyle(mRootView);
		
		doExtraBindWidgets(mRootView);
		
        setupActionBar();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
		
        // Stops event callbacks to a fragment whose views are gone and clears the global
        // transaction flag.
        TmEventManagerEx.removeMeFromListeners(this);
        AmgrGlobal.setIsInTransaction(false);
        mCommonFragment.dismissLinkAccountDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Here is where we create the first fragment on this view
        //it would be the inner fragment placed inside our container view

        createFirstFragment();

        // Needs getView to be non-null, which holds here because onCreateView has already returned
        // the root view.
        setupBackListener();

        beginDataLoading();
		
		
		
    }

    /**
     * Each key is replaced literally in the resource string, and entries with a null value are
     * skipped; for example "Hello NAME" with NAME mapped to "world" gives "Hello world". HashMap
     * iteration order is unspecified, so keys that overlap can give different results.
     */
    protected void replaceKeyValues(int id, HashMap<String, String> vars, TextView view) {
        String text = getResources().getString(id);

        Iterator<Map.Entry<String, String>> it = vars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> me = it.next();

            String repl = me.getValue();
            if (repl != null)
                text = text.replace(me.getKey(), repl);
        }

        view.setText(text);
    }

    /**
     * The chain ends in showAppDialog3 with an empty title and a null caller.
     */
    public void showAppDialog(String error) {
        showAppDialog2("", error);
    }

    public void showAppDialog2(String title, String error) {
        showAppDialog3(null, title, error);
    }

    public void showAppDialog3(Object caller, String title, String error) {
        mCommonFragment.showAppDialog(caller, title, error);
    }

    /**
     * Both launch paths add the new fragment to the back stack.
     */
    protected void launchFragmentEx(Fragment fragment, String title) {
        launchFragment(fragment, title);
    }

    public void launchFragmentEx2(Fragment fragment, String title, boolean addToBackStack) {
        mCommonFragment.launchFragment(fragment, title, addToBackStack);
    }

    public void launchFragment(Fragment fragment, String title) {
        launchFragmentEx2(fragment, title, true);
    }

    Fragment getFirstFragment() {
        return null;
    }

    int getFirstFragmentContainerId() {
        return 0;
    }

    /**
     * Does nothing when getFirstFragment returns null, which is the default. Otherwise it replaces
     * the container's content without adding a back-stack entry, and the commit is asynchronous.
     */
    void createFirstFragment() {
        Fragment firstFrag = getFirstFragment();
        if (firstFrag != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(getFirstFragmentContainerId(), firstFrag);

            ft.commit();
        }

    }
    protected void beginDataLoading() {

    }
	
	

    protected void showPleaseWait(String message) {
        mBusy = true;
        mCommonFragment.showPleaseWait(message, "Please Wait");
    }

    protected void hidePleaseWait() {
        mBusy = false;
        mCommonFragment.hidePleaseWait();
    }

    protected void updatePleaseWait(String message) {
        mCommonFragment.updatePleaseWait(message);
    }


    /**
     * popBackStack is queued, unlike the immediate pop in onTmActionBarModeClicked.
     */
    protected void goBack() {
        mTmContext.getSupportFragmentManager().popBackStack();
    }

    /**
     * The view must be focusable in touch mode and focused to receive key events. Only the
     * ACTION_DOWN of the back key is forwarded, and the result of onTmBackPressed decides whether
     * the key is consumed. Exceptions are printed and swallowed.
     */
    protected void setupBackListener() {
        try {

		
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return onTmBackPressed();
                            }
                        }

                        return false;

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onTmBackPressed() {
        //return false to simply call the back procedure
        //return true to consume the back key
        return false;
    }

    /**
     * Pops every back-stack entry synchronously, one at a time; with 3 entries the loop runs for
     * count 2, 1 and 0, so it pops three times.
     */
    @Override
    public void onPauseFragment() {
        mIsPaused = true;

        try {
            FragmentManager fm = mTmContext.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            while (count-- > 0) {
                FragmentManager.BackStackEntry bs = fm.getBackStackEntryAt(count);
                fm.popBackStackImmediate();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResumeFragment(boolean dataChanged) {
        // The dataChanged argument is ignored here.
        mIsPaused = false;
    }

    public void refreshView() {

    }

    /**
     * Only records the flag in TmLocal and echoes it back; isFullScreenFragment still returns its
     * own value.
     */
    public boolean setIsFullScreenFragment(boolean isIt) {
        TmLocal.setCurrentScreenIsFullScreen(isIt);
        return isIt;
    }

    public boolean isFullScreenFragment()  {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWasPaused = true;

    }
	
	@Override
	public void onStop() {
		super.onStop();
        mWasPaused = true;
	}

    /**
     * Hides the activity's platform action bar for full-screen fragments. The first resume goes
     * through beginDataLoadingOnLaunch, and a resume after onPause or onStop calls refreshView
     * directly, so both paths end in refreshView unless mLoadDataOnLaunch is false.
     */
    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null && isFullScreenFragment()) {
            actionBar.hide();
        }

        if (mWasPaused) {
            mWasPaused = false;
            refreshView();
        } else
            beginDataLoadingOnLaunch();

        mCommonFragment.setTmActionBarVisibilityEx(isFullScreenFragment());
    }

    protected void beginDataLoadingOnLaunch() {
        if (mLoadDataOnLaunch) {
            refreshView();
        }
    }

    protected void restoreActionBarIfNeeded() {
        mCommonFragment.restoreActionBarIfNeeded();
    }

    public void closeMe() {
        mTmContext.getSupportFragmentManager().popBackStack();
    }

    public void goHome(String page) {
        mCommonFragment.goHome(page);
    }

    /**
     * Clears the Volley cache and the event manager's Logoff cache, tells the listener about the
     * logout, then logs out the account.
     */
    protected void onTermsOfUseDecline() {
        TmVolleyWrapper.getInstance(AmgrGlobal.getInstance().getApplicationContext()).clearCache();

        TmEventManagerEx.clearCache(TmApiCall.Logoff);
        
        TmLocal.getBossListener().onLogout(); 
        
        TmAccountManager.logout(false);
    }

    protected void onTermsOfUseAcceptSuccess() {
    }

    protected void onTermsOfUseError(String msg, TmApiErrorResponse error) {
        mCommonFragment.showTermsOfUseError(msg, error);
    }

    protected void launchTermsOfUseDialog(View v, int tosMode) {
        mCommonFragment.launchTermsOfUseDialog(v, tosMode);
    }

    //handle any common stuff and then pass it down
    protected void handleSalErrorCommon(TmCallerContext caller, TmApiErrorResponse error) {
        mCommonFragment.handleSalError(caller, error);
    }

    @Override
    public void onSalError(TmCallerContext caller, TmApiErrorResponse error) {
        handleSalErrorCommon(caller, error);
    }

    @Override
    public TmBaseContext getTmContext() {
        return mTmContext;
    }
	
	/**
	 * Decides whether the change arrived while another screen is on top by comparing the top
	 * back-stack entry name, ignoring case, with this class's simple name. For example, a top
	 * entry named TmListFragment seen by a TmDetailFragment sets mBackgroundUpdate to true. With
	 * an empty back stack the previous value is kept.
	 */
	@Override
	public void onDataDirty(TmApiCall apiCall) {
        mIsDataDirty = true;
        FragmentManager fm = mTmContext.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            mBackgroundUpdate = false;

            FragmentManager.BackStackEntry bs = fm.getBackStackEntryAt(count - 1);
            String myName = getClass().getSimpleName();
            if (bs.getName().compareToIgnoreCase(myName) != 0)
                mBackgroundUpdate = true;
		} 

        onTmDataDirty(apiCall);
	}

    @Override
    public TmUser getTmUser() {
        return TmAccountManager.getTmUser();
    }

    public void onTmDataDirty(TmApiCall apiCall) {

    }

    public void onAlertDialogOkClick(Object caller) {

    }

    protected String getSalErrorTitle(TmCallerContext caller) {
        return "Error";
    }

    protected void onTmSalSuccess(TmCallerContext caller, Object data) {

    }

    protected void onTmSalError(TmCallerContext caller, TmApiErrorResponse error) {

    }
	
	/**
	 * Exposes the helper's listener so subclasses can pass it to post-data calls.
	 */
	protected TmEventManagerEx.PostDataListener getGenericSalListener() {
        return mCommonFragment.mGenericSalListener;
    }

    protected int getHeaderTextColor() {
        return mCommonFragment.getHeaderTextColor();
    }

    /**
     * Routes helper callbacks to the overridable hooks of this fragment.
     */
    private TmCommonFragmentListener mCommonFragmentListener = new TmCommonFragmentListener() {
        @Override
        public String getSalErrorTitleEx(TmCallerContext caller) {
            return getSalErrorTitle(caller);
        }

        @Override
        public void onTmSalSuccessEx(TmCallerContext caller, Object data) {
            onTmSalSuccess(caller, data);
        }

        @Override
        public void onTmSalErrorEx(TmCallerContext caller, TmApiErrorResponse error) {
            onTmSalError(caller, error);
        }

        @Override
        public void onAlertDialogOkClickEx(Object caller) {
            onAlertDialogOkClick(caller);
        }
    };

    /**
     * Both onError and onDataReady close the please-wait dialog before anything else runs.
     */
    TmTermsOfUsePromptDialog.ITmOnTermsOfUseAction mTermOfUseDialogListener =
            new TmTermsOfUsePromptDialog.ITmOnTermsOfUseAction() {
                @Override
                public void onAcceptSuccess(Object callerContext) {
                    onTermsOfUseAcceptSuccess();
                }

                @Override
                public void onDecline(Object callerContext) {
                    onTermsOfUseDecline();
                }

                @Override
                public void onError(String msg, TmApiErrorResponse error) {
                    hidePleaseWait();
                    onTermsOfUseError(msg, error);
                }

                @Override
                public void onDataReady(Object ctx) {
                    hidePleaseWait();
                }
            };

    public void launchUsingTempPasswordFragment() {
        mCommonFragment.launchUsingTempPasswordFragment(true);
    }
}
