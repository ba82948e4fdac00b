/*
 * Lets a signed-in member change the account email: the user types the new email twice, and the
 * save button is enabled only while both entries match. A click on save validates both fields and
 * then opens a password dialog. The dialog's positive button sends a copy of the stored member,
 * carrying the new email, through TmEventManagerEx. On success that copy replaces the member held
 * by TmAccountManager, and the button becomes a way back. A second route runs
 * TmAccountManager.editProfile in EditProfileTask and reports to onReceivedBackgroundResult, while
 * flags such as mChangesConfirmedVisible and mEmailUpdated carry state between the text watchers,
 * the click handler and the result handlers.
 */
package com.dranotix.amgr.sdk.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.google.gson.Gson;

/**
 * Registers itself as the result listener of its own EditProfileTask, so
 * onReceivedBackgroundResult receives that task's outcome.
 */
public class TmAccountEditProfileFragment extends TmBaseFragment implements BackgroundTask.OnReceivedBackgroundResultListener {

    private static final String TAG = MiscUtils.makeLogTag(TmAccountEditProfileFragment.class);

    private static final String DIALOG_CONFIRM_PASSWORD = "com.dranotix.amgr.sdk.fragment.dialog_confirm_password";

    private static final boolean INVALID_PASSWORD = true;

    private TextView mTxtGeneralNotification = null;

    private TextView mTxtUserName = null;
    private TextView mTxtUserEmail = null;

    private TmEditText mTxtNewEmail = null;
    private ImageView mNewEmailErrorIcon = null;

    private TmEditText mTextConfirmEmail = null;

    private ImageView mConfirmEmailErrorIcon = null;

    private TmButton mBtnSaveChanges = null;

    /**
     * Copy of the member built by getEditProfileData for the latest submit; the success handlers
     * show its email and pass it to TmAccountManager.setMember.
     */
    private TmMember mMember = null;

    private boolean mAllUserInfoHid = false;
    private boolean mUserNameHid = false;
    private boolean mUserEmailHid = false;
    private boolean mUserPhoneHid = false;

    /**
     * True while mTxtGeneralNotification shows a success or failure message; the next keystroke in
     * either email field clears it through hideChangesConfirmed.
     */
    private boolean mChangesConfirmedVisible = false;
    /**
     * Set by onTmSalSuccess when the new-email field was non-empty at reply time; once true,
     * saveChanges navigates back instead of submitting again.
     */
    private boolean mEmailUpdated = false;
    private boolean mPhoneUpdated = false;

    /**
     * Resolved once in getHandles and applied only to failure messages.
     */
    private int mInputFieldErrorColor = 0;

    private String mNewEmailStandardHint = null;
    private String mConfirmEmailStandardHint = null;

    public static TmAccountEditProfileFragment newInstance() {
        TmAccountEditProfileFragment f = new TmAccountEditProfileFragment();
        return f;
    }

    @Override
    int getLayout() {
        return R.layout.tm_account_edit_profile;
    }

    /**
     * The order matters: getHandles must fill the widget fields first, since every later step
     * dereferences them.
     */
    @Override
    void bindWidgets(View rootView) {
        // Get handles for special controls
        getHandles(rootView);

        // Attach listeners for special controls
        attachListeners();

        // Set values and controls that need them
        setValues();

        // Display appropriate widgets
        displayAppropriateWidgets();

        // Set focus
        mTxtNewEmail.requestFocus();

    }
    
    /**
     * Caches resources and view handles; the other methods assume these fields are set, so this
     * has to run before anything else touches them.
     */
    private void getHandles(View rootView) {
        mInputFieldErrorColor = getResources().getColor(R.color.tm_general_input_field_error);

        mNewEmailStandardHint = getResources().getString(R.string.tm_input_field_new_email);
        mConfirmEmailStandardHint = getResources().getString(R.string.tm_input_field_new_phone);

        mTxtGeneralNotification = (TextView)rootView.findViewById(R.id.txt_general_notification);

        mTxtUserName = (TextView)rootView.findViewById(R.id.txt_user_name);
        mTxtUserEmail = (TextView)rootView.findViewById(R.id.txt_user_email);
        
        mTxtNewEmail = (TmEditText)rootView.findViewById(R.id.txt_new_email);
        mNewEmailErrorIcon = (ImageView)rootView.findViewById(R.id.new_email_error_icon);
        
        mTextConfirmEmail = (TmEditText)rootView.findViewById(R.id.tmConfirmEmail);

        mConfirmEmailErrorIcon = (ImageView)rootView.findViewById(R.id.new_phone_error_icon);

        mBtnSaveChanges = (TmButton)rootView.findViewById(R.id.tmBtnSaveChanges);

        // Container for the input fields, hidden as a whole once a save succeeds.
        mEditFields = rootView.findViewById(R.id.tmEditFields);
    }
    
    private void attachListeners() {
        // Both watchers do the same three things on each change: re-evaluate whether save is
        // enabled, clear a shown error marker, and dismiss any success or failure message so stale
        // feedback never sits next to edited input.
        mTxtNewEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonTransparency();

                if (mTxtNewEmail.hasInputError()) {
                    mTxtNewEmail.assertInputError(false, mNewEmailErrorIcon);
                }

                if (mChangesConfirmedVisible) {
                    hideChangesConfirmed();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTextConfirmEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonTransparency();

                if (mTextConfirmEmail.hasInputError()) {
                    mTextConfirmEmail.assertInputError(false, mConfirmEmailErrorIcon);
                }

                if (mChangesConfirmedVisible) {
                    hideChangesConfirmed();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges(v);
            }
        });

        // Starts disabled; only updateButtonTransparency or a successful save turns it on.
        mBtnSaveChanges.setEnabled(false);
    }
    
    private void setValues() {
        // Preloads the success text; showUpdateProfileSuccess makes it visible, and
        // showUpdateProfileFailure overwrites it.
        mTxtGeneralNotification.setText(R.string.tm_edit_profile_changes_confirmed);
    }
    
    private void displayAppropriateWidgets() {
        // Used as the displayed email when the member record has none.
        String inputNewEmail = TmAccountManager.getEditProfileInputEmail();
        TmMember member = TmAccountManager.getMember();
        // With a member, the user-info views are restored and then those whose data is empty are
        // hidden; without one, both name and email views are hidden and mAllUserInfoHid records
        // it.
        if (member != null) {
            if (mAllUserInfoHid) {
                showAllUserInfoWidgets();
            }
            else {
                showSelectUserInfoWidgets();
            }
            hideSelectUserInfoWidgets(member, inputNewEmail);
        }
        else {
            hideAllUserInfoWidgets();
        }
    }
    
    private void updateButtonTransparency() {
        if (mTxtNewEmail.inputLength() > 0 && mTextConfirmEmail.inputLength() > 0) {
            if (mTxtNewEmail.getText().toString().compareTo(mTextConfirmEmail.getText().toString()) == 0) {
                mBtnSaveChanges.setEnabled(true);
            }
            else {
                mBtnSaveChanges.setEnabled(false);
            }
        }
        else if (mTxtNewEmail.inputLength() == 0 || mTextConfirmEmail.inputLength() == 0) {
            mBtnSaveChanges.setEnabled(false);
        }
    }
    
    private void makeButtonTransparent() {
        mBtnSaveChanges.setEnabled(false);
    }
    
    /**
     * Also restores the standard hints and clears the flag, so the watchers stop calling this
     * until a new message is shown.
     */
    private void hideChangesConfirmed() {
        mTxtGeneralNotification.setVisibility(View.GONE);
        mTxtNewEmail.setHint(mNewEmailStandardHint);
        mTextConfirmEmail.setHint(mConfirmEmailStandardHint);

        mChangesConfirmedVisible = false;
    }
    
    private void showAllUserInfoWidgets() {
        mAllUserInfoHid = false;
        mTxtUserName.setVisibility(View.VISIBLE);
        mTxtUserEmail.setVisibility(View.VISIBLE);
    }

    private void showSelectUserInfoWidgets() {
        if (mUserNameHid) {
            mTxtUserName.setVisibility(View.VISIBLE);
        }
        if (mUserEmailHid) {
            mTxtUserName.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideAllUserInfoWidgets() {
        mAllUserInfoHid = true;
        mTxtUserName.setVisibility(View.GONE);
        mTxtUserEmail.setVisibility(View.GONE);
    }
    
    private void hideSelectUserInfoWidgets(TmMember member, String inputNewEmail) {
        // The name view shows first and last name joined by a space, e.g. "Ana" and "Ruiz" become
        // "Ana Ruiz"; it is hidden when the first name is empty, whatever the last name holds.
        if (TextUtils.isEmpty(member.first_name)) {
            mTxtUserName.setVisibility(View.GONE);
        }
        else {
            mTxtUserName.setText(member.first_name + " " + member.last_name);
        }

        // If the member has no email, fall back to the stored edit profile input email.
        if (TextUtils.isEmpty(member.email)) {
            if (TextUtils.isEmpty(inputNewEmail)) {
                mTxtUserEmail.setVisibility(View.GONE);
            }
            else {
                mTxtUserEmail.setText(inputNewEmail);
            }
        }
        else {
            mTxtUserEmail.setText(member.email);
        }
    }

    // Event handlers

    private void saveChanges(View v) {
        // Once a new email has been saved successfully, mEmailUpdated stays set and the button
        // reads "continue", so a click leaves the screen instead of opening the password dialog
        // again.
        if (mEmailUpdated) {
            goBack();
        }
        else {
            // On failure the button is disabled; the next edit in either field re-evaluates it
            // through updateButtonTransparency.
            boolean verified = verifyInputs();

            if (verified) {
                showConfirmPasswordDialog();
            }
            else {
                makeButtonTransparent();
            }
        }
    }

    private boolean verifyInputs() {
        boolean valid = true;
        // A true return from evaluateFieldAllowingBlanks is treated as an error flag.
        boolean emailInputError = mTxtNewEmail.evaluateFieldAllowingBlanks(TmEditText.FieldType.EMAIL);
        if (emailInputError) {
            mTxtNewEmail.assertInputError(true, mNewEmailErrorIcon);
        }
        // The confirm field holds the email again, so it is checked as an email.
        boolean confirmEmailInputError = mTextConfirmEmail.evaluateFieldAllowingBlanks(TmEditText.FieldType.EMAIL);
        if (confirmEmailInputError) {
            mTextConfirmEmail.assertInputError(true, mConfirmEmailErrorIcon);
        }

        boolean bothEmpty;
        // Blank input may pass the per-field checks, so the both-empty case is tracked separately
        // and rejected below.
        if (TextUtils.isEmpty(mTxtNewEmail.getText()) &&
            TextUtils.isEmpty(mTextConfirmEmail.getText()))
        {
            bothEmpty = true;
        }
        else {
            bothEmpty = false;
        }

        // Verify that input email and confirm email are identical
        if (mTxtNewEmail.getText().toString().trim().compareToIgnoreCase(
                mTextConfirmEmail.getText().toString().trim()) == 0)
        {
            if (emailInputError || confirmEmailInputError || bothEmpty) {
                //There is invalid or empty input
                valid = false;
            }
        }
        else {
            //The two input fields do not contain the same values
            valid = false;
        }

        return valid;
    }

    // Edit profile backgroundTask/supporting methods
    private void startBackgroundTasks(String password) {
        startEditProfile();
    }

    /**
     * Copies the member from TmAccountManager and overwrites the copy's email only when the
     * new-email field is non-empty; the untrimmed text is sent. mMember keeps this copy so the
     * success handlers can display and store it.
     */
    private TmEditProfileInfo getEditProfileData() {
        TmEditProfileInfo epInfo = new TmEditProfileInfo();
        epInfo.member_id = TmAccountManager.getMemberId();
        // The JSON round trip through Gson yields a separate TmMember, so changing its email
        // leaves the member held by TmAccountManager untouched until a save succeeds.
        epInfo.member = new Gson().fromJson(new Gson().toJson(TmAccountManager.getMember()), TmMember.class);
        String inputEmail = mTxtNewEmail.getText().toString();
        if (!TextUtils.isEmpty(inputEmail)) {
            epInfo.member.email = inputEmail;
        }
        mMember = epInfo.member;
        return epInfo;
    }

    /**
     * Builds the request, registers this fragment as listener and executes EditProfileTask; the
     * outcome arrives in onReceivedBackgroundResult.
     */
    private void startEditProfile() {
        TmEditProfileInfo epInfo = getEditProfileData();

        EditProfileTask epTask = new EditProfileTask();
        epTask.setOnReceivedBackgroundResultListener(this);
        epTask.execute(epInfo);
    }

    @Override
    public void onReceivedBackgroundResult(TmResultBase result) {
        // The wait indicator is hidden before the type check, so a result of any other type only
        // dismisses it.
        hidePleaseWait();

        if (result instanceof TmEditProfileResult) {
            TmEditProfileResult epResult = (TmEditProfileResult)result;

            if (epResult.success) {
                handleSuccess();
            }
            else {
                handleFailure(epResult);
            }
        }
    }

    /**
     * Unlike onTmSalSuccess, this leaves mEmailUpdated as it is, so showUpdateProfileSuccess
     * refreshes the displayed email only if that flag was already set.
     */
    private void handleSuccess() {
        Log.d("DEBUG", "editProfileFragment.handleSuccess(TmEditProfileResult) fired");
        // First show success in interface
        showUpdateProfileSuccess();

        // Then update value in TmAccountManager
        TmAccountManager.setMember(mMember);
    }

    /**
     * Passes false, so the generic failure text is shown rather than the invalid-password one, and
     * the result's fields are logged.
     */
    private void handleFailure(TmEditProfileResult epResult) {
        showUpdateProfileFailure(false);
        Log.d("DEBUG", "editProfileFragment.handleFailure(TmEditProfileResult) fired: " +
                "\nsuccess: " + epResult.success +
                "\nmessage: " + epResult.message + "\ncode:    " + epResult.code +
                "\nhttpStatusCode:   " + epResult.httpStatusCode);
    }

    /**
     * Shows the notification, updates the displayed email from mMember when mEmailUpdated is set,
     * and hides the whole edit-field container; setting mChangesConfirmedVisible lets the next
     * keystroke dismiss the message.
     */
    private void showUpdateProfileSuccess() {
        mTxtGeneralNotification.setVisibility(View.VISIBLE);

        if (mEmailUpdated) {
            mTxtUserEmail.setText(mMember.email);
            mTxtUserEmail.setVisibility(View.VISIBLE);
        }

        mChangesConfirmedVisible = true;

        mEditFields.setVisibility(View.GONE);
        
    }

    View mEditFields;
    
    /**
     * Reuses the notification view for errors by swapping its text and switching its color to the
     * error color; the message stays until an edit in either field hides it.
     */
    private void showUpdateProfileFailure(boolean invalidPassword) {
        if (invalidPassword) {
            mTxtGeneralNotification.setText(R.string.tm_edit_profile_invalid_password);
        }
        else {
            mTxtGeneralNotification.setText(R.string.tm_edit_profile_changes_failed);
        }
        mTxtGeneralNotification.setTextColor(mInputFieldErrorColor);
        mTxtGeneralNotification.setVisibility(View.VISIBLE);

        mChangesConfirmedVisible = true;
    }
    
    @SuppressLint("ValidFragment")
    public static class TmConfirmPasswordDialog extends TmUiUtils.TmAlertDialog {
        EditText mPassword;
        TmAccountEditProfileFragment mFragment;

        /**
         * Android re-creates the dialog through this constructor; TmAlertDialog then closes it.
         */
        public TmConfirmPasswordDialog() {
        }

        @SuppressLint("ValidFragment")
        public TmConfirmPasswordDialog(TmBaseContext tmContext,
                                       TmUiUtils.ITmAlertDialogOnClickListener clickListener, String titleText,
                                       String yesText, String noText) {
            super(tmContext.getActivity(), clickListener, titleText,
                    "", yesText, noText, tmContext.getPrimaryColor());
        }

        @Override
        public int getLayoutId() {
            return R.layout.tm_account_confirm_password_dialog;
        }

        @Override
        public void populateBody(View rootView) {
            mPassword = (EditText) rootView.findViewById(R.id.txt_confirm_password);
        }

        /**
         * Resolves the fragment set through setTargetFragment in showConfirmPasswordDialog and
         * caches it in mFragment.
         */
        private TmAccountEditProfileFragment getAccountEditProfileTargetFragment() {
            if (mFragment == null) {
                mFragment = (TmAccountEditProfileFragment)getTargetFragment();
            }
            return mFragment;
        }

        @Override
        protected boolean validateFields() {
            // Compares the entered text with TmAccountManager.getPassword() exactly and
            // case-sensitively; on a mismatch the error appears as an app dialog through the
            // target fragment and focus returns to the password field.
            String password = mPassword.getText().toString();
            String savedPassword = TmAccountManager.getPassword();
            boolean matches;
            if (password.compareTo(savedPassword) == 0) {
                //accept
                matches = true;
            }
            else {
                //show error
                getAccountEditProfileTargetFragment().showAppDialog(
                        getString(R.string.tm_confirm_password_does_not_match));
                mPassword.requestFocus();
                matches = false;
            }
            return matches;
        }
    }

    private void onVerifyPasswordSuccess() {
    }

    private void showConfirmPasswordDialog() {
        // The dialog's buttons report to alertDialogOnClickListener, whose positive click starts
        // the save; 1002 is the request code passed with the target fragment.
        mConfirmDialog = new TmConfirmPasswordDialog(
                mTmContext,
                alertDialogOnClickListener,
                getString(R.string.account_edit_profile_dialog_title_text),
                getString(R.string.account_edit_profile_dialog_yes_text),
                getString(R.string.account_edit_profile_dialog_no_text));
        mConfirmDialog.setTargetFragment(this, 1002);
        mConfirmDialog.show(getFragmentManager(), "confirm");
    }

    private void onSaveProfileChanges() {
        showPleaseWait(getString(R.string.account_edit_profile_dialog_progress_dialog_text));
        
        // The reply goes to the base class's generic listener; onTmSalSuccess below handles
        // success.
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), false);
        // Builds a fresh member copy from the current field text, replacing mMember.
        TmEditProfileInfo epInfo = getEditProfileData();
        new TmEventManagerEx(this).updateProfile(callerContext, TmAccountManager.getSessionId(), epInfo);
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        hidePleaseWait();
        // Recomputed from the field at reply time; when set, the member copy carried a new email.
        mEmailUpdated = !TextUtils.isEmpty(mTxtNewEmail.getText().toString());
        
        if (mEmailUpdated) {
            // Re-enables the button with continue text, so the next click takes the mEmailUpdated
            // branch of saveChanges and goes back.
            mBtnSaveChanges.setEnabled(true);
            mBtnSaveChanges.setText(getString(R.string.tm_continue));
        }
        
        // Runs after mEmailUpdated is set, so the displayed email is refreshed from mMember.
        showUpdateProfileSuccess();

        // Then update value in TmAccountManager
        TmAccountManager.setMember(mMember);
    }

/**
 * Latest password dialog created by showConfirmPasswordDialog.
 */
TmConfirmPasswordDialog mConfirmDialog = null;
    TmAccountConfirmPasswordDialogFragment.OnConfirmPasswordDialogListener mPasswordConfirmListener =
      new TmAccountConfirmPasswordDialogFragment.OnConfirmPasswordDialogListener()
      {
        @Override
        public void onConfirmPasswordDialogPositiveClick(String result) {
            onVerifyPasswordSuccess();
          }

          @Override
          public void onConfirmPasswordDialogNegativeClick() {
          }
      };
      
      /**
       * A positive click in the password dialog starts onSaveProfileChanges; a negative click does
       * nothing and leaves the fields as typed.
       */
      TmUiUtils.ITmAlertDialogOnClickListener alertDialogOnClickListener = 
              new TmUiUtils.ITmAlertDialogOnClickListener() {
          @Override
            public void onClickPositive(Object tag) {
              onSaveProfileChanges();
            }

          @Override
            public void onClickNegative(Object tag) {
            }
        };

    // Edit Profile task inner class
    private class EditProfileTask extends BackgroundTask<TmEditProfileInfo, TmEditProfileResult> {

        /**
         * Passes the result class to BackgroundTask; doBackgroundTask returns
         * TmAccountManager.editProfile's result unchanged, and the listener set in
         * startEditProfile receives it.
         */
        public EditProfileTask() { super(TmEditProfileResult.class); }

        @Override
        protected TmEditProfileResult doBackgroundTask(TmEditProfileInfo param) {
            TmEditProfileResult result = TmAccountManager.editProfile(param);
            return result;
        }
    }
}
