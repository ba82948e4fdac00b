/*
 * Final wizard page: it shows the member's current posting preferences read-only with an edit
 * link, plus a button that finishes the step. The button saves the preferences for the current
 * member and tells the host through onArticleSelected to move on; tapping edit calls onBeginAgain
 * to restart the wizard. Server errors arrive through onTmSalError: a need-to-link-account code
 * flags the preferences and moves on, and any other error shows a dialog unless an alert was
 * already shown.
 */
package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.controls.TmPostingPreferencesControl;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmPreferenceItemType;

import java.util.List;

public class TmWizardAlmostDoneFragment extends TmWizardBaseFragment implements View.OnClickListener {

    TmPostingPreferencesControl mPostingPreferences;
    TmWizardStartFragment.DataStorage mStorage;
    Button next;

    public static final String FRAGMENT_TAG = "Fragment6";
	public static final int PAGE_ALMOST_DONE = 6;

	/**
	 * Edit ignores which option and items were tapped and always restarts the wizard;
	 * onCheckChanged does nothing, and populateSelectedOptions turns checkboxes off.
	 */
	TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener mPreferencesClickListener = new TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener() {

		@Override
		public void onClickEdit(int option, List<TmPreferenceItemType> preferenceItems) {
			beginEditPreferences();
			
		}

		@Override
		public void onCheckChanged() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the host dropped on detach, the base class's back handling returns false.
		mCallback = null;
	}

	@Override
	int getLayout() {
		return R.layout.tm_almost_done_fragment;
	}

	@Override
	public boolean showWizardPageNumbers() {	
		return false;
	}
	
	@Override
	public void bindWidgets(View rootView) {
		super.bindWidgets(rootView);
		
		mPostingPreferences = (TmPostingPreferencesControl) rootView.findViewById(R.id.tmPostingPreferences);
  		// mCallback must be set before binding, because super.bindWidgets has already called it.
  		mStorage = mCallback.onDataStorage();
  		
		next = (Button)rootView.findViewById(R.id.page_6_btn);
		next.setOnClickListener(this);

		populateSelectedOptions();
		
		rootView.findViewById(R.id.llEdit);

        addBackListener();

	}

	private void beginEditPreferences() {
		mCallback.onBeginAgain();
	}

	/**
	 * Fills the preferences control from the stored posting preferences with no checkboxes, the
	 * edit link shown, zero selectable items and no height change.
	 */
	private void populateSelectedOptions() {

		mPostingPreferences.setVisibility(View.VISIBLE);

		boolean showCheckBoxes = false;
		boolean showEdit = true;
		int maxSelectable = 0;
		TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);

		List<TmPreferenceItem> preferenceItems =
				TmUiUtils.getPostingPreferencesForDisplayEx(mTmContext, prefs);
		boolean adjustHeight = false;

		mPostingPreferences.updateView(mTmContext, showCheckBoxes, showEdit, mPreferencesClickListener, preferenceItems, maxSelectable, adjustHeight);

	}

	@Override
	public void onClick(View v) {
		// The button makes no request itself; it goes straight to the success path.
		onPayoutPreferenceSuccess();
	}
	
	@Override
	protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
		onPayoutPreferenceSuccess();
	}

    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
        onPayoutPreferenceFailed(error);
    }

	/**
	 * Only the first error is checked; a need-to-link code replaces the error dialog with the
	 * link-account step.
	 */
	private void onPayoutPreferenceFailed(TmApiErrorResponse error) {
		hidePleaseWait();
		
		boolean showError = true;
		
        if (error.errors.size()	> 0) {
        	TmApiError apiError = error.errors.get(0);		    		        

	        // payment account not linked to member
	        if (apiError.error_code == TmErrorCode.CUSTOMER_NEED_TO_LINK_ACCOUNT) {
	        	showError = false;
	        	showLinkAccounts();
	        }
        }
			
        if (showError && !error.alertShown) {
			showAppDialog2("Error", error.toString());
        }
		
	}

	private void onPayoutPreferenceSuccess() {
		hidePleaseWait();
		persistWizardData();
		mCallback.onArticleSelected();
	}
	
	private void showLinkAccounts() {
		
		// Sets the flag on the preferences object the proxy returns, then advances like the
		// success path but without saving.
		TmAccountManagerProxy.getPostingPreferences(mTmContext).mLinkAccountRequired = true;

		mCallback.onArticleSelected();
	}
	
	private void persistWizardData() {
		// Saves under the member id from TmAccountManager, not an id held by the wizard.
		TmAccountManager.savePostingPreferences(mTmContext,
				TmAccountManager.getMemberId());
	}



}
