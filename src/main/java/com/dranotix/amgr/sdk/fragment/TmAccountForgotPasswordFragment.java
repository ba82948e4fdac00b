/*
 * Lets a user request a temporary password for the email typed into its field. The send button
 * only opens a ResetPasswordDialog, and the user's choice there comes back as an Otto bus event.
 * The team-account choice checks the email and runs a TempPasswordTask off the UI thread. Its
 * result comes back through onReceivedBackgroundResult, which shows a success or error dialog.
 * Those dialogs answer with more bus events that pop the back stack or refocus the field, and all
 * of these events reach the fragment only between onResume and onPause, while it is registered.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.dialog.CredentialErrorDialogFragment;
import com.dranotix.amgr.sdk.dialog.CredentialsResetDialogFragment;
import com.dranotix.amgr.sdk.dialog.ResetPasswordDialog;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.EditTextColorFocusChangeListener;
import com.dranotix.amgr.sdk.helpers.InputFieldUtils;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;
import com.twotoasters.servos.util.otto.BusProvider;

public class TmAccountForgotPasswordFragment extends TmBaseFragment implements BackgroundTask.OnReceivedBackgroundResultListener {
	private static final String TAG = MiscUtils.makeLogTag(TmAccountForgotPasswordFragment.class);

	/* Enclosed Members */
	private class TempPasswordTask extends BackgroundTask<TmTempPasswordInfo, TmTempPasswordResult> {
		TempPasswordTask() {
			super(TmTempPasswordResult.class);
		}

		@Override
		protected TmTempPasswordResult doBackgroundTask(TmTempPasswordInfo info) {

			return TmAccountManager.getTempPassword(info);
		}
	}

	/* Private Data */
	private EditText mTxtEmail = null;
	private Button mBtnSendEmail = null;
	/**
	 * Dialog opened by the send button, kept so handleSuccess can dismiss it; it stays null until
	 * the button is first pressed.
	 */
	ResetPasswordDialog resetPasswordDialog;

	/* Public Helpers */
	@Override
	int getLayout() {
		return R.layout.tm_account_forgot_password;
	}

	public static TmAccountForgotPasswordFragment newInstance(){
		return new TmAccountForgotPasswordFragment();
	}

	/* Public overrides */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so events posted while the fragment is paused
		// are not handled here.
		BusProvider.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.register(TmAccountForgotPasswordFragment.this);
		
		// Keeps the keyboard shown and resizes the layout around it, so the email field and send
		// button stay visible while typing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mTxtEmail, InputMethodManager.SHOW_IMPLICIT);
	}

	/* Protected Helpers */
	@Override
	void bindWidgets(View rootView) {
		// Order matters: the widget handles must be found before listeners are attached and before
		// the field is filled in.
		getHandles(rootView);
		attachListeners();
		setValues();
		
		setupToolbar(rootView);
		
		mTxtEmail.requestFocus();
	}
	
	private void setupToolbar(View rootView)
	{
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.tm_login_forgot_password);
		toolbar.setTitleTextColor(getResources().getColor(R.color.charcoal_grey));
		
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);					
		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

	private void getHandles(View rootView) {
		mTxtEmail = (EditText) rootView.findViewById(R.id.login_email);
		mTxtEmail.setTextColor(getTmContext().getPrimaryColor());
		mBtnSendEmail = (Button) rootView.findViewById(R.id.btn_send_email);
		mBtnSendEmail.setBackgroundColor(getTmContext().getPrimaryColor());
	}

	private void attachListeners() {
		// Any edit clears the error set by verifyInputs, so a stale invalid-format message goes
		// away as soon as the user changes the text.
		mTxtEmail.addTextChangedListener( new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				mTxtEmail.setError(null);
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* Do Nothing */}
			@Override public void afterTextChanged(Editable s) {/* Do Nothing */}
		});
		
		mTxtEmail.setOnFocusChangeListener(new EditTextColorFocusChangeListener(getResources().getColor(R.color.warm_grey), getTmContext().getPrimaryColor()));

		mBtnSendEmail.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A click sends nothing by itself; the request starts only after the dialog posts
				// ResetTeamAccountPasswordEvent.
				showResetPasswordDialog();
			}
		});
	}

	private void setValues() {
		// An email carried over from the login screen takes precedence; if it is empty, the email
		// stored from an earlier use of this screen fills the field instead.
		String passedEmail = TmAccountManager.getLoginTransferEmail();
		if (passedEmail.equals("")) {
			String storedEmail = TmAccountManager.getForgotPasswordInputEmail();
			mTxtEmail.setText(storedEmail);
		} else
			mTxtEmail.setText(passedEmail);
	}

	/* Private helpers */
	private void sendEmail() {
		if(verifyInputs())
			startBackgroundTasks();
	}

	private boolean verifyInputs() {
		// evaluateEmailField returns true when the field is in error, so the value is inverted on
		// return: true from verifyInputs means the input may be sent.
		boolean emailInputError = InputFieldUtils.evaluateEmailField(mTxtEmail);
		if(emailInputError)
			mTxtEmail.setError(getString(R.string.tm_invalid_email_format));

		return !emailInputError;
	}

	private void startBackgroundTasks() {
		// The wait indicator and the disabled button block a second request until
		// onReceivedBackgroundResult restores both.
		showPleaseWait("");
		mBtnSendEmail.setEnabled(false);
		requestTempPassword();
	}

	private void requestTempPassword()
	{
		TmTempPasswordInfo tpInfo = new TmTempPasswordInfo();
		// The typed email is sent as the username for the temporary password.
		tpInfo.username = mTxtEmail.getText().toString();

		TempPasswordTask tpTask = new TempPasswordTask();
		tpTask.setOnReceivedBackgroundResultListener(this);
		tpTask.execute(tpInfo);
	}

	@Override
	public void onReceivedBackgroundResult(TmResultBase result) {
		// Both the indicator and the button are restored before branching, so the screen is usable
		// again after success or failure.
		hidePleaseWait();
		mBtnSendEmail.setEnabled(true);

		TmTempPasswordResult tpResult = (TmTempPasswordResult)result;

		// Only tpResult.success picks the branch; for example, a result with success false and
		// httpStatusCode 404 goes to handleFailure and shows the no-matching-account message.
		if (tpResult.success)
			handleSuccess();
		else
			handleFailure(tpResult);
	}
	
	/**
	 * Marker event that carries no data; receiving it runs onCredentialResetDialogFragmentEvent.
	 */
	public static class CredentialResetDialogFragmentEvent {
		public CredentialResetDialogFragmentEvent() {}
	}
	
	@SuppressWarnings("unused")	
	@Subscribe public void onCredentialResetDialogFragmentEvent(CredentialResetDialogFragmentEvent event) {
		// Pops the back stack only when it has an entry, which leaves this screen; with an empty
		// back stack nothing happens. The keyboard is hidden only when the view still exists,
		// because its window token is needed.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            
            if (getView() != null){
	            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }		
	}    	

	public static class CredentialErrorDialogFragmentEvent {
		public CredentialErrorDialogFragmentEvent() {}
	}

	@SuppressWarnings("unused")	
	@Subscribe public void onCredentialErrorDialogConfirmEvent(CredentialErrorDialogFragmentEvent event) {
		// Puts focus back in the email field so the user can correct the address after confirming
		// an error dialog.
		mTxtEmail.requestFocus();
	}
	
	@SuppressWarnings("unused")	
	@Subscribe public void onResetTicketmasterPassword(ResetPasswordDialog.ResetTicketmasterPasswordEvent event) {
		// This choice makes no request from this screen; it only opens the reset page in a
		// browser.
		launchResetTicketmasterPasswordFromBrowser();
	}

	@SuppressWarnings("unused")	
	@Subscribe public void onResetTeamAccountPassword(ResetPasswordDialog.ResetTeamAccountPasswordEvent event) {
		// The only caller of sendEmail, so the check and the network request happen only after
		// this dialog choice.
		sendEmail();
	}

	
	private void handleSuccess() {
		// Closes the reset dialog before the confirmation dialog appears; if the reset dialog was
		// never created, nothing is dismissed.
		dismissResetPasswordDialog();
		
		// Records which username the temporary password was requested for, using the text that was
		// sent.
		TmAccountManager.setUsernameForTempPassword(mTxtEmail.getText().toString());

		DialogFragment frag = CredentialsResetDialogFragment.newInstance(R.string.rx_reset_request, R.string.you_will_receive_temp);

		frag.show(getFragmentManager(), "dialog");
	}

	private void handleFailure(TmTempPasswordResult tpResult) {
		Log.d(TAG, " - handleFailure(TmTempPasswordResult): \n" +

				"success: " + tpResult.success +"\n"+
				"message: " + tpResult.message +"\n"+
				"code:    " + tpResult.code +"\n" +
				"httpStatusCode:   " + tpResult.httpStatusCode );
		
		// A 404 status is taken to mean no account matches the email; every other failure gets the
		// generic reset-error message.
		if (tpResult.httpStatusCode == 404) {
			DialogFragment frag = CredentialErrorDialogFragment.newInstance(R.string.no_matching_acct_msg);
			frag.show(getFragmentManager(), "dialog");			
		} else {
			DialogFragment frag = CredentialErrorDialogFragment.newInstance(R.string.tm_dialog_error_reseting_password);
			frag.show(getFragmentManager(), "dialog");
		}
	}
	
	private void launchResetTicketmasterPasswordFromBrowser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_mweb_reset_password)));		
        startActivity(browserIntent);
	}
	
	private void showResetPasswordDialog() {
		resetPasswordDialog = new ResetPasswordDialog();
		resetPasswordDialog.show(getTmSupportFragmentManager(), "reset");
	}	
	
	private void dismissResetPasswordDialog() {
		if (resetPasswordDialog != null) {
			resetPasswordDialog.dismiss();
		}
	}
}
