/*
 * Screen where the user sets a new password, optionally entering the current one first. While
 * binding the view it hides the current-password field when the top back-stack entry is the
 * temp-password screen. It then fills the footer phone number from merge tags, fetched once and
 * cached in TmGlobalData, and chains straight into a password-policy request whose minimum and
 * maximum fill the requirements text. Pressing the button validates every field locally, then
 * sends a change-password request; a successful response updates the stored password, hides the
 * inputs and turns the button into a continue action that goes home.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.controls.TmNotStyledEditText;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.EditTextColorFocusChangeListener;
import com.dranotix.amgr.sdk.helpers.InputFieldUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmMergeTagsResult;
import com.dranotix.amgr.sdk.objects.TmPasswordPolicyResult;
import com.dranotix.amgr.sdk.objects.TmResultBase;

import java.util.HashMap;

/**
 * Also receives background results, which are treated as change-password results, alongside the
 * SAL success and error callbacks of the base class.
 */
public class TmAccountCreateNewPasswordFragment extends TmBaseFragment
    implements BackgroundTask.OnReceivedBackgroundResultListener{

  /**
   * The tag for support fragment manager
   */
  static final String CREATE_PASSWORD_FRAGMENT_TAG =
      "com.dranotix.amgr.sdk.fragment.create_password_fragment_tag";
  /**
   * Static, so one flag is shared by every instance: it is true from onCreateView until
   * onDestroyView of whichever instance ran last.
   */
  public static boolean isLaunched;
  /**
   * The toolbar
   */
  private Toolbar toolbar;
  @Override
  int getLayout() {
    return R.layout.tm_account_create_new_password;
  }
  /**
   * Widget showing the password requirements
   */
  private TextView mTxtPasswordRequirements = null;
  /**
   * Widget for the error notification of the current password field
   */
  private TextView mTxtErrorNotification = null;
  /**
   * Widget for field for current password
   */
  private TmNotStyledEditText mTxtCurrentPassword = null;
  /**
   * Widget for error icon for current password field
   */
  private ImageView mCurrentPasswordErrorIcon = null;
  /**
   * Whether the current password field is hidden
   */
  private boolean mCurrentPasswordHid = false;

  /**
   * Widget for message saying that the new and confirm passwords don't match
   */
  private TextView mTxtInvalidNewCombo = null;
  /**
   * Widget for field of new password
   */
  private TmNotStyledEditText mTxtNewPassword = null;
  /**
   * Widget for error icon for new password field
   */
  private ImageView mNewPasswordErrorIcon = null;
  /**
   * Widget for field for confirm password
   */
  private TmNotStyledEditText mTxtConfirmPassword = null;
  /**
   * Widget for error icon for confirm password field
   */
  private ImageView mConfirmPasswordErrorIcon = null;
  /**
   * Button that will trigger the checking of fields and if correct, save the new password
   */
  private Button mBtnSetPassword = null;
  /**
   * Footer widget, showing the customer service number
   */
  private TextView mTxtFooter = null;

  /**
   * Loaded in getHandles and shown in place of the requirements text once the password change
   * succeeds.
   */
  private String mStrConfirmationMsg = null;

  public static TmAccountCreateNewPasswordFragment newInstance() {
    return new TmAccountCreateNewPasswordFragment();
  }

  /**
   * Adjust-resize makes the window shrink above the soft keyboard so the fields and button stay
   * reachable while typing.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    isLaunched = true;
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Closes the soft keyboard so it does not stay open over the screen the user returns to.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    isLaunched = false;
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
  }

  /**
   * Handles must be found first because every later step reads those fields; focus goes to the
   * first visible input, which is the new password when the current one is hidden.
   */
  @Override void bindWidgets(View rootView) {
    getHandles(rootView);
    attachListeners();

    // Kept in mCurrentPasswordHid so verifyInputs skips the current-password checks for a field
    // the user cannot see.
    boolean hideCurrentPasswordField = queryPreviousFragment();
    mCurrentPasswordHid = hideCurrentPasswordField;
    setValues(rootView);
    setFocusChangeListeners();
    hideWidgetsWhenCreatingNewPassword(hideCurrentPasswordField);
    if (hideCurrentPasswordField) {
      mTxtNewPassword.requestFocus();
    } else {
      mTxtCurrentPassword.requestFocus();
    }
  }

  /**
   * A single listener instance is shared by all three fields, built from a warm grey and the
   * context's primary colour.
   */
  private void setFocusChangeListeners() {
    EditTextColorFocusChangeListener focusListener =
        new EditTextColorFocusChangeListener(
            getResources().getColor(R.color.warm_grey), getTmContext()
            .getPrimaryColor());
    mTxtCurrentPassword.setOnFocusChangeListener(focusListener);
    mTxtConfirmPassword.setOnFocusChangeListener(focusListener);
    mTxtNewPassword.setOnFocusChangeListener(focusListener);
  }

  private void getHandles(View rootView) {
    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    mStrConfirmationMsg = getResources().getString(R.string.tm_create_new_password_confirmation_message);
    mTxtPasswordRequirements = (TextView) rootView.findViewById(R.id.txt_password_requirements);
    mTxtErrorNotification = (TextView) rootView.findViewById(R.id.txt_error_notification);
    mTxtCurrentPassword = (TmNotStyledEditText) rootView.findViewById(R.id.txt_current_password);
    mCurrentPasswordErrorIcon = (ImageView) rootView.findViewById(R.id.current_password_error_icon);
    mTxtInvalidNewCombo = (TextView) rootView.findViewById(R.id.txt_invalid_new_combo);
    mTxtNewPassword = (TmNotStyledEditText) rootView.findViewById(R.id.txt_new_password);
    mNewPasswordErrorIcon = (ImageView) rootView.findViewById(R.id.new_password_error_icon);
    mTxtConfirmPassword = (TmNotStyledEditText) rootView.findViewById(R.id.txt_confirm_password);
    mConfirmPasswordErrorIcon = (ImageView) rootView.findViewById(R.id.confirm_password_error_icon);
    mBtnSetPassword = (Button) rootView.findViewById(R.id.btn_set_password);
    mTxtFooter = (TextView) rootView.findViewById(R.id.txt_footer);
  }

  /**
   * Each watcher clears a field's error state as soon as its text changes, so stale error icons
   * and messages vanish while the user types.
   */
  private void attachListeners() {
    mBtnSetPassword.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        savePassword(v);
      }
    });
    mTxtCurrentPassword.setTextColor(getResources().getColor(R.color.black_54));
    mTxtCurrentPassword.setHintTextColor(getResources().getColor(R.color.black_54));
    mTxtCurrentPassword.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(mTxtCurrentPassword.hasInputError()){
          mTxtCurrentPassword.assertInputError(false, mCurrentPasswordErrorIcon);
        }
        if(mTxtCurrentPassword.hasComboError()) {
          assertCurrentComboError(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    mTxtNewPassword.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(mTxtNewPassword.hasInputError()){
          mTxtNewPassword.assertInputError(false, mNewPasswordErrorIcon);
        }
        // The new/confirm mismatch is shared by two fields, so it is only cleared when both carry
        // the combo flag; editing either field clears it for both.
        if(isNewComboError()){
          assertNewComboError(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    mTxtConfirmPassword.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(mTxtConfirmPassword.hasInputError()){
          mTxtConfirmPassword.assertInputError(false, mConfirmPasswordErrorIcon);
        }
        if(isNewComboError()){
          assertNewComboError(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * In temp-password mode the current password is prefilled from AccountGateway and its container
   * hidden, so createPassword still sends it as the current value.
   */
  private void setValues(View rootView) {
    setupToolbar();
    showHelpText();
    mBtnSetPassword.setBackgroundColor(getTmContext().getPrimaryColor());
    if(mIsComingFromTempPassword){
      mTxtCurrentPassword.setText(new AccountGateway().getPassword());
      mTxtCurrentPassword.setHint(R.string.tm_input_field_temp_password_from_email);
      rootView.findViewById(R.id.fl_current_password_container).setVisibility(View.GONE);
    }
  }

  /**
   * The title depends on mIsComingFromTempPassword, so that flag must be set before the view is
   * bound.
   */
  private void setupToolbar() {
    if(mIsComingFromTempPassword){
      toolbar.setTitle(R.string.tm_change_password);
    }
    else{
      toolbar.setTitle(R.string.tm_create_new_password_title);
    }
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        goBack();
      }
    });
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
  }

  /**
   * On a cache miss the please-wait dialog is opened here and kept after the merge-tag call
   * (hidePleaseWaitAfterCall false), because onGotMergeTags immediately starts the policy call and
   * the same dialog should cover both requests.
   */
  private void showHelpText() {
    if (TmGlobalData.msMergeTags == null) {
      showPleaseWait("");
      mMergeTagApiCalled = true;
      TmCallerContext callerContext = new TmCallerContext<Object>(getGenericSalListener(), false);
      callerContext.apiCall = TmApiCall.GetMergeTags;
      callerContext.hidePleaseWaitAfterCall = false;
      TmEventManagerEx evtMgr = new TmEventManagerEx(this);
      evtMgr.getMergeTags(callerContext, null);
    } else {
      // With cached tags no dialog is open yet, so the flag tells getPasswordPolicy to open its
      // own.
      mMergeTagApiCalled = false;
      onGotMergeTags(TmGlobalData.msMergeTags);
    }
  }

  /**
   * Opens the dialog only when the merge-tag path did not already leave one showing, so the screen
   * never stacks two waits.
   */
  private void getPasswordPolicy() {
    if (!mMergeTagApiCalled) {
      showPleaseWait("");
    }
    TmCallerContext callerContext = new TmCallerContext<Object>(getGenericSalListener(), false);
    callerContext.apiCall = TmApiCall.GetPasswordPolicy;
    TmEventManagerEx evtMgr = new TmEventManagerEx(this);
    evtMgr.getPasswordPolicy(callerContext, null);
  }

  /**
   * Looks up the phone key case-insensitively, so "Customer_Service_Phone" matches; the value is
   * read from TmGlobalData.msMergeTags, which is the same map in both callers. With no match the
   * footer gets an empty string.
   */
  private void onGotMergeTags(HashMap<String, String> mergeTags) {
    String phoneNumber = "";
    for (String key : mergeTags.keySet()) {
      if (key.compareToIgnoreCase("customer_service_phone") == 0) {
        phoneNumber = TmGlobalData.msMergeTags.get(key);
        break;
      }
    }
    HashMap<String, String> keyvals = new HashMap<String, String>();
    // The footer string carries a [TEAM_NUMBER] placeholder that replaceKeyValues substitutes
    // before writing it to mTxtFooter.
    keyvals.put("[TEAM_NUMBER]", phoneNumber);
    replaceKeyValues(R.string.tm_create_new_password_footer, keyvals, mTxtFooter);
    // The policy request is chained here, so it is only issued once merge tags are available.
    getPasswordPolicy();
  }

  /**
   * Marks or clears the mismatch between the typed current password and the stored one, using the
   * shared notification text and the field's icon.
   */
  private void assertCurrentComboError(boolean currentComboError) {
    InputFieldUtils.updateHalfComboError(currentComboError, mTxtCurrentPassword,
        mTxtErrorNotification, mCurrentPasswordErrorIcon);
  }

  /**
   * Both fields carry the flag together because updateComboError sets them as a pair.
   */
  private boolean isNewComboError(){
    return mTxtNewPassword.hasComboError() && mTxtConfirmPassword.hasComboError();
  }

  /**
   * Sets or clears the mismatch state on the new and confirm fields together, with one message and
   * both icons.
   */
  private void assertNewComboError(boolean newComboError) {
    InputFieldUtils.updateComboError(newComboError,
        mTxtNewPassword,
        mTxtConfirmPassword,
        mTxtInvalidNewCombo,
        mNewPasswordErrorIcon,
        mConfirmPasswordErrorIcon);
  }

  /**
   * Only the edit text is hidden here; the surrounding container stays in the layout.
   */
  private void hideWidgetsWhenCreatingNewPassword(boolean hideCurrentPasswordField) {
    if(hideCurrentPasswordField){
      mTxtCurrentPassword.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the name of the most recent back-stack entry, so with 3 entries it inspects index 2. An
   * empty stack or an unnamed entry yields false, which keeps the current-password field visible.
   */
  private boolean queryPreviousFragment() {
    int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
    String nameOfPrevious = null;
    if (backStackEntryCount > 0) {
      FragmentManager.BackStackEntry previousEntry = getFragmentManager().getBackStackEntryAt(
          backStackEntryCount - 1);
      nameOfPrevious = previousEntry.getName();
    }
    return nameOfPrevious != null
        && nameOfPrevious.equals("com.dranotix.amgr.sdk.fragment.temp_password_fragment_tag");
  }

  /**
   * The keyboard is hidden before anything else so results and the confirmation are not covered.
   */
  private void savePassword(View v){
    if(getActivity().getCurrentFocus() != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    // After a successful change the button reads "continue" and leaves the screen instead of
    // submitting again.
    if(mPasswordChangeSuccessful){
      goHome("");
    }
    else{
      boolean verified = verifyInputs();
      if(verified){
        startBackgroundTasks();
      }
    }
  }

  /**
   * Runs every check without stopping at the first failure, so all faulty fields show their errors
   * at once; it returns true only when no flag is set.
   */
  private boolean verifyInputs() {
    boolean currentPasswordInputError = false;
    boolean unequalCurrentPasswordError = false;

    // When the field is hidden both current-password flags stay false, so they cannot block the
    // save.
    if (!mCurrentPasswordHid) {
      currentPasswordInputError = InputFieldUtils.evaluateField(mTxtCurrentPassword);
      if (currentPasswordInputError) {
        mTxtCurrentPassword.setInputError(false);
        mTxtCurrentPassword.assertInputError(true,mCurrentPasswordErrorIcon);
      }
      String userPassword = TmAccountManager.getPassword();
      String currentPassword = mTxtCurrentPassword.getText().toString();
      // Compared against the stored account password; an empty field counts as a mismatch but only
      // shows the input error, not the combo message.
      unequalCurrentPasswordError = !userPassword.equals(currentPassword);
      if (unequalCurrentPasswordError && !TextUtils.isEmpty(currentPassword)) {
        assertCurrentComboError(true);
      }
    }

    boolean newPasswordInputError = mTxtNewPassword.evaluateField(TmEditText.FieldType.GENERAL);
    if(newPasswordInputError){
      mTxtNewPassword.assertInputError(true, mNewPasswordErrorIcon);
    }
    boolean confirmPasswordInputError = mTxtConfirmPassword.evaluateField(TmEditText.FieldType.GENERAL);
    if(confirmPasswordInputError){
      mTxtConfirmPassword.assertInputError(true, mConfirmPasswordErrorIcon);
    }
    // The result is used as the mismatch flag. As above, the combo message is shown only when both
    // fields have text, yet the flag still fails validation.
    boolean unequalNewPasswordsError = InputFieldUtils.comparePasswordFields(mTxtNewPassword, mTxtConfirmPassword);
    String newPassword = mTxtNewPassword.getText().toString();
    String confirmPassword = mTxtConfirmPassword.getText().toString();
    if (unequalNewPasswordsError && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
      assertNewComboError(true);
    }

    return !(currentPasswordInputError || unequalCurrentPasswordError || newPasswordInputError || confirmPasswordInputError || unequalNewPasswordsError);
  }

  /**
   * Currently the only background task is the change-password request.
   */
  private void startBackgroundTasks(){
    createPassword();
  }

  /**
   * Closes the wait dialog opened by createPassword, then branches on the result's success flag.
   */
  @Override public void onReceivedBackgroundResult(TmResultBase result) {
    hidePleaseWait();
    TmCreatePasswordResult cpResult = (TmCreatePasswordResult)result;
    if(cpResult.success){
      handleSuccess();
    }
    else{
      handleFailure(cpResult);
    }
  }

  /**
   * Unlike the onTmSalSuccess path, it leaves the button text and mPasswordChangeSuccessful
   * unchanged.
   */
  private void handleSuccess() {
    hideWidgetsWhenPasswordChanged();
  }

  /**
   * Failure is only logged at debug level; the form stays as it was so the user can try again.
   */
  private void handleFailure(TmCreatePasswordResult cpResult) {
    Log.d("DEBUG",
        "tmAccountCreateNewPassword.handleFailure(TmCreatePasswordResult) fired: "
            + "\nsuccess: "
            + cpResult.success
            + "\nmessage: "
            + cpResult.message
            + "\ncode:    "
            + cpResult.code
            + "\nhttpStatusCode:   "
            + cpResult.httpStatusCode);
  }

  /**
   * Handles the behavior of responses after the request for password changed succeeded
   */
  private void hideWidgetsWhenPasswordChanged() {
    // The set-password button stays visible because onTmSalSuccess reuses it as the continue
    // action.
    mTxtPasswordRequirements.setText(mStrConfirmationMsg);

    mTxtCurrentPassword.setVisibility(View.GONE);
    mTxtConfirmPassword.setVisibility(View.GONE);
    mTxtFooter.setVisibility(View.GONE);
    mTxtNewPassword.setVisibility(View.GONE);
  }

  /**
   * Sends the current-field text even when that field is hidden; in temp-password mode it holds
   * the prefilled password.
   */
  private void createPassword() {
    TmCreatePasswordInfo cpInfo = new TmCreatePasswordInfo();
    cpInfo.member_id = TmAccountManager.getMemberId();
    cpInfo.new_password = mTxtNewPassword.getText().toString();
    cpInfo.current = mTxtCurrentPassword.getText().toString();

    showPleaseWait("Changing Password");

    TmCallerContext callerContext = new TmCallerContext<Object>(getGenericSalListener(), false);
    callerContext.apiCall = TmApiCall.ChangePassword;
    // The request info rides along in data1 so the success callback can read the new password
    // without re-reading the field.
    callerContext.data1 = cpInfo;
    TmEventManagerEx evtMgr = new TmEventManagerEx(this);
    evtMgr.requestChangePassword(callerContext, TmAccountManager.getSessionId(), cpInfo);
  }

  /**
   * Once true, the set-password button navigates home instead of validating and submitting.
   */
  boolean mPasswordChangeSuccessful = false;
  /**
   * Tracks whether the merge-tag request left the wait dialog open, so getPasswordPolicy does not
   * open a second one.
   */
  boolean mMergeTagApiCalled = false;
  /**
   * The dialog is kept after merge tags because onGotMergeTags starts the policy call straight
   * away; every other call closes it here.
   */
  @Override protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
    if (callerContext.apiCall != TmApiCall.GetMergeTags) {
      hidePleaseWait();
    }
    if (callerContext.apiCall == TmApiCall.ChangePassword) {
      TmCreatePasswordInfo cpInfo = (TmCreatePasswordInfo) callerContext.data1;
      // Updating the stored password keeps later current-password checks against
      // TmAccountManager.getPassword in step with the server.
      TmAccountManager.updateUserPassword(cpInfo.new_password);
      hideWidgetsWhenPasswordChanged();
      mBtnSetPassword.setText(getString(R.string.tm_continue));
      mPasswordChangeSuccessful = true;
    }
    else if (callerContext.apiCall == TmApiCall.GetMergeTags) {
      TmMergeTagsResult mergeTagsResult = (TmMergeTagsResult) data;
      // Caching the processed tags lets later instances skip the network call in showHelpText.
      TmGlobalData.msMergeTags = TmUiUtils.processMergeTags(mergeTagsResult);
      onGotMergeTags(TmGlobalData.msMergeTags);
    }
    else if(callerContext.apiCall == TmApiCall.GetPasswordPolicy){
      TmPasswordPolicyResult passwordPolicyResult = (TmPasswordPolicyResult)data;
      onGotPasswordPolicy(passwordPolicyResult);
    }
  }

  /**
   * Any failed call only closes the dialog; if merge tags fail, the policy is never requested and
   * the footer and requirements text keep their layout defaults.
   */
  @Override protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
    hidePleaseWait();
  }

  /**
   * Holds the last policy response received.
   */
  TmPasswordPolicyResult mPasswordPolicy;
  /**
   * Minimum and maximum fill the header's format arguments, e.g. 8 and 20 become the length range
   * shown to the user; the temp-password flavour uses its own header.
   */
  private void onGotPasswordPolicy(TmPasswordPolicyResult passwordPolicyResult){
    mPasswordPolicy = passwordPolicyResult;
    if (mIsComingFromTempPassword) {
      mTxtPasswordRequirements.setText(getString(R.string.tm_change_temp_password_header,
          passwordPolicyResult.minimum, passwordPolicyResult.maximum));
    } else {
      mTxtPasswordRequirements.setText(getString(R.string.tm_create_new_password_header,
          passwordPolicyResult.minimum, passwordPolicyResult.maximum));
    }
  }

  /**
   * Read by setValues and setupToolbar while binding and again when the policy arrives, so it must
   * be set before the fragment's view is created.
   */
  boolean mIsComingFromTempPassword = false;
  public void setIsComingFromTempPassword(boolean val){
    mIsComingFromTempPassword = val;
  }
}
