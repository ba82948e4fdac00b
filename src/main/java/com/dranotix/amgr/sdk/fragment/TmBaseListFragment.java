/*
 * Applies to a ListFragment the same TmCommonFragment wiring that TmBaseFragment uses: onAttach
 * creates the TmBaseContext and helper, registers the terms-of-use listener and applies
 * full-screen mode, and onCreate turns on the options menu. Dialogs, please-wait, action mode,
 * launching and SAL error handling are delegated to the helper, with empty hooks left for
 * subclasses. No method of this class calls doExtraBindWidgets, so mActionModeBar stays null until
 * a subclass calls it. Styling uses a primary colour that is read from the global config the first
 * time it is needed.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmUser;

public class TmBaseListFragment extends ListFragment implements TmSalListener {
	protected String TAG = MiscUtils.makeLogTag(TmBaseListFragment.class);
	
	TmActionModeBar mActionModeBar;
	TmCommonFragment mCommonFragment;
    TmBaseContext mTmContext;
	/**
	 * -1 marks a colour that has not been read from the config yet.
	 */
	int mPrimaryColor = -1;
	
	/**
	 * The action mode is held by the helper, not by this fragment.
	 */
	protected ActionMode getActionMode() {
        return mCommonFragment.getActionMode();
    }

    protected void setActionMode(ActionMode actionMode) {
        mCommonFragment.setActionMode(actionMode);
    }
    public FragmentManager getTmSupportFragmentManager() {
        return mTmContext.getSupportFragmentManager();
    }
	
	/**
	 * The first call loads the configured primary colour, and later calls return the cached value.
	 */
	public int getPrimaryColor() {
		if (mPrimaryColor == -1) {
			mPrimaryColor = AmgrGlobal.getInstance().getConfig().getPrimaryColor();
		}
		
		return mPrimaryColor;
	}

    /**
     * Both flags are set only by onDataDirty.
     */
    boolean mIsDataDirty = false;
    boolean mBackgroundUpdate = false;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mTmContext = new TmBaseContext(activity);
        mCommonFragment = new TmCommonFragment(mTmContext, mCommonFragmentListener, this);
        mCommonFragment.setTermsOfUseListener(mTermOfUseDialogListener);

        switchToFullScreenMode();
		
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mark that this fragment add options to the Action Bar
        setHasOptionsMenu(true);
    }
	
	
	
	/**
	 * Tabs default to off here, unlike TmBaseFragment; mForceFreshData is not read in this class.
	 */
	protected boolean mShowActionBarTabs = false;
    protected boolean mLoadDataOnLaunch = true;
    protected boolean mForceFreshData = false;

	
    protected void applyTmStyle(View view) {
		// Goes through getPrimaryColor so the configured colour is loaded if not yet read.
		TmUiUtils.applyTmStyle(mTmContext, view, getPrimaryColor());
	}
    
   
    
    
    
        
   
    
    public void onTmActionBarModeClicked(int id) {
        //default action - just fall back one fragment 
        mTmContext.getSupportFragmentManager().popBackStackImmediate();
       
    }

    protected void launchFragmentEx2(Fragment fragment, String tag) {
    	mCommonFragment.launchFragment(fragment, tag, true);
    }
   
    /**
     * containerViewId is not passed on; the helper decides where the fragment goes, and it is
     * always added to the back stack.
     */
    protected void launchFragment(int containerViewId, Fragment fragment, String tag) {
        launchFragment(
                containerViewId, fragment, tag, true);
    }
    
    protected void launchFragment(
    		int containerViewId, Fragment fragment, String tag, boolean addToBackStack) {
        mCommonFragment.launchFragment(fragment, tag, addToBackStack);
    }
    
    /**
     * Null or empty titles are ignored, so the current activity title remains.
     */
    protected void setTitle(String title) {
    	if (!TextUtils.isEmpty(title))
    		mTmContext.getActivity().setTitle(title);
    }
    
    /**
     * Unlike TmBaseFragment, no busy flag is kept here.
     */
    protected void showPleaseWait(String message) {
    	mCommonFragment.showPleaseWait(message, "Please Wait");
    }

    protected void hidePleaseWait() {
    	mCommonFragment.hidePleaseWait();
    }

    public void showAppDialog(Object caller, String title, String error) {
        mCommonFragment.showAppDialog(caller, title, error);
    }

    public void switchToFullScreenMode() {
        boolean shouldBeFullScreen = isFullScreenFragment();
        mCommonFragment.handleFullScreen(shouldBeFullScreen);
    }

    public boolean isFullScreenFragment()  {
        return false;
    }

    protected void restoreActionBarIfNeeded () {
        mCommonFragment.restoreActionBarIfNeeded();
    }

    /**
     * Declining does nothing by default, whereas TmBaseFragment logs the user out.
     */
    protected void onTermsOfUseDecline() {
        //the inheriting class will define this if necessary
    }

    protected void onTermsOfUseAcceptSuccess() {
        //the inheriting class will define this if necessary
    }

    protected void onTermsOfUseError(String msg, TmApiErrorResponse error) {
        mCommonFragment.showTermsOfUseError(msg, error);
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
     * Sets mBackgroundUpdate when the top back-stack entry's name differs, ignoring case, from
     * this class's simple name; an empty back stack leaves it unchanged.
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
        //override this and act on data changing on a background screen
    }

    public void onAlertDialogOkClick(Object caller) {
        //for any inheriting classes to act on this
    }

    protected String getSalErrorTitle(TmCallerContext caller) {
        return "Error";
    }

    protected void onTmSalSuccess(TmCallerContext caller, Object data) {
        //inheriting classes will interpret this
    }

    protected void onTmSalError(TmCallerContext caller, TmApiErrorResponse error) {
        //inheriting classes will interpret this
    }

    protected TmEventManagerEx.PostDataListener getGenericSalListener() {
        return mCommonFragment.mGenericSalListener;
    }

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
     * mActionModeBar is null unless doExtraBindWidgets has already found the bar.
     */
    protected void updateActionBar(int iconVisibility, String title) {
        mCommonFragment.updateActionBar(mActionModeBar, iconVisibility, title);
    }

    /**
     * Only stores the flag in TmLocal; isFullScreenFragment is not affected.
     */
    public boolean setIsFullScreenFragment(boolean isIt) {
        TmLocal.setCurrentScreenIsFullScreen(isIt);
        return isIt;
    }

    /**
     * onError and onDataReady both hide the please-wait dialog that the terms flow shows.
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

    /**
     * Subclasses call this with their root view, and the bar's clicks then go to
     * onTmActionBarModeClicked.
     */
    protected void doExtraBindWidgets(View v) {


        mActionModeBar = (TmActionModeBar) v.findViewById(R.id.tmActionMode);
        if (mActionModeBar != null) {
            TmActionModeBar.ITmActionModeClickListener btnClickListener =
                    new TmActionModeBar.ITmActionModeClickListener() {

                        @Override
                        public void onClick(int id) {
                            onTmActionBarModeClicked(id);

                        }
                    };
            mActionModeBar.setClickListener(btnClickListener);
        }
    }
   

}
