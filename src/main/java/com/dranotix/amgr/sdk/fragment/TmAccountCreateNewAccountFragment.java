package com.dranotix.amgr.sdk.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.InputFieldUtils;
import com.dranotix.amgr.sdk.objects.TmCreateAccountInfo;
import com.dranotix.amgr.sdk.objects.TmCreateAccountResult;
import com.dranotix.amgr.sdk.objects.TmResultBase;

/**
 * This screen is displayed when the user needs to create a new Account.
 */
public class TmAccountCreateNewAccountFragment extends TmBaseFragment implements BackgroundTask.OnReceivedBackgroundResultListener {

    private TextView mTxtCreateNewAccount = null;
    private TextView mTxtUserEmail = null;
    private TextView mTxtFirstNameHeader = null;
    private EditText mTxtFirstName = null;
    private TextView mTxtLastNameHeader = null;
    private EditText mTxtLastName = null;
    private TextView mTxtPhoneHeader = null;
    private EditText mTxtPhone = null;
    private TextView mTxtCreatePasswordHeader = null;
    private EditText mTxtCreatePassword = null;
    private TextView mTxtConfirmPasswordHeader = null;
    private EditText mTxtConfirmPassword = null;
    private CheckBox mChkSubscribe = null;
    private CheckBox mChkCoppa = null;
    private TmButton mBtnCreateAccount = null;

    /**
     * Keys, one per input field, each prefixed with the package path so they stay distinct from
     * other keys.
     */
    static final String CREATE_ACCOUNT_INPUT_FIELDS                = "com.dranotix.amgr.sdk.fragment.create_account_input_fields";
    static final String CREATE_ACCOUNT_INPUT_FIRST_NAME            = "com.dranotix.amgr.sdk.fragment.create_account_input_first_name";
    static final String CREATE_ACCOUNT_INPUT_LAST_NAME             = "com.dranotix.amgr.sdk.fragment.create_account_input_last_name";
    static final String CREATE_ACCOUNT_INPUT_PHONE                 = "com.dranotix.amgr.sdk.fragment.create_account_input_phone";
    static final String CREATE_ACCOUNT_INPUT_CREATE_PASSWORD       = "com.dranotix.amgr.sdk.fragment.create_account_input_create_password";
    static final String CREATE_ACCOUNT_INPUT_CONFIRM_PASSWORD      = "com.dranotix.amgr.sdk.fragment.create_account_input_confirm_password";
    static final String CREATE_ACCOUNT_INPUT_SUBSCRIBE             = "com.dranotix.amgr.sdk.fragment.create_account_input_subscribe";
    static final String CREATE_ACCOUNT_INPUT_COPPA                 = "com.dranotix.amgr.sdk.fragment.create_account_input_coppa";

    @Override
    int getLayout() {
        return R.layout.tm_create_new_account;
    }

    public static TmAccountCreateNewAccountFragment newInstance() {
        TmAccountCreateNewAccountFragment fragment = new TmAccountCreateNewAccountFragment();

        return fragment;
    }

    @Override
    void bindWidgets(View rootView){
        mTxtCreateNewAccount = (TextView) rootView.findViewById(R.id.txtCreateNewAccount);
        mTxtFirstNameHeader = (TextView) rootView.findViewById(R.id.txtFirstNameHeader);
        mTxtLastNameHeader = (TextView) rootView.findViewById(R.id.txtLastNameHeader);
        mTxtPhoneHeader = (TextView) rootView.findViewById(R.id.txtPhoneHeader);
        mTxtCreatePasswordHeader = (TextView) rootView.findViewById(R.id.txtCreatePasswordHeader);
        mTxtConfirmPasswordHeader = (TextView) rootView.findViewById(R.id.txtConfirmPasswordHeader);
        mTxtUserEmail = (TextView) rootView.findViewById(R.id.txtUserEmail);

        // Every bind starts with empty text fields and both checkboxes unchecked.
        String storedFirstName = "";
        String storedLastName = "";
        String storedPhone = "";
        String storedCreatePassword = "";
        String storedConfirmPassword = "";
        boolean storedSubscribe = false;
        boolean storedCoppa = false;

        mTxtFirstName       = (EditText)rootView.findViewById(R.id.tmTxtFirstName);
        mTxtFirstName.setText(storedFirstName);
        mTxtLastName        = (EditText)rootView.findViewById(R.id.tmTxtLastName);
        mTxtLastName.setText(storedLastName);
        mTxtPhone           = (EditText)rootView.findViewById(R.id.tmTxtPhone);
        mTxtPhone.setText(storedPhone);
        mTxtCreatePassword = (EditText)rootView.findViewById(R.id.tmTxtCreatePassword);
        mTxtCreatePassword.setText(storedCreatePassword);
        mTxtConfirmPassword = (EditText)rootView.findViewById(R.id.tmTxtConfirmPassword);
        mTxtConfirmPassword.setText(storedConfirmPassword);
        mChkSubscribe = (CheckBox)rootView.findViewById(R.id.chkSubscribe);
        mChkSubscribe.setChecked(storedSubscribe);
        mChkCoppa = (CheckBox)rootView.findViewById(R.id.chkCoppa);
        mChkCoppa.setChecked(storedCoppa);
        mBtnCreateAccount = (TmButton)rootView.findViewById(R.id.tmBtnCreateAccount);
        // The button stays transparent until a create attempt starts; createNewAccount switches it
        // to opaque.
        applyTmTransparentStyle(mBtnCreateAccount);
        mBtnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewAccount(v);
            }
        });

    }


    /**
     * Start the workflow to create a new account
     * @param v
     */

    private void createNewAccount(View v){
        // The button goes opaque while validating. It returns to transparent if any field fails
        // and stays opaque once the task is started.
        applyTmOpaqueStyle(mBtnCreateAccount);
        boolean verified = verifyInputs();

        if(verified){
            startBackgroundTasks();
        } else {
            applyTmTransparentStyle(mBtnCreateAccount);
        }
    }

    /**
     * Verify User's Input in all the fields
     * Gives the necessary error messages if the user input is not recognized and removes the error messages when input is accepted
     * @return true if user input is verified accepted. False if otherwise.
     */

    private boolean verifyInputs(){
        String firstName = mTxtFirstName.getText().toString();
        String lastName = mTxtLastName.getText().toString();
        String phone = mTxtPhone.getText().toString();
        String createPassword = mTxtCreatePassword.getText().toString();
        mTxtConfirmPassword.getText().toString();

        // Each field is checked before the results are combined, so every field's error state is
        // updated in one pass, not just up to the first error.
        boolean firstNameInputError = InputFieldUtils.updateField(firstName, mTxtFirstName);
        boolean lastNameInputError = InputFieldUtils.updateField(lastName, mTxtLastName);
        boolean phoneInputError = InputFieldUtils.updateField(phone, mTxtPhone);
        boolean createPasswordInputError = InputFieldUtils.updateField(createPassword, mTxtCreatePassword);
        // Checks the confirmation field against the create-password field.
        boolean confirmPasswordInputError = InputFieldUtils.compareAndUpdatePasswordFields(mTxtCreatePassword, mTxtConfirmPassword);

        return (!firstNameInputError && !lastNameInputError && !phoneInputError && !createPasswordInputError && !confirmPasswordInputError);
    }

    /**
     * Starts the background task to create a new user account from the entered details
     */

    private void startBackgroundTasks(){

        // The request carries the member id, email, first and last name, and phone.
        TmCreateAccountInfo caInfo = new TmCreateAccountInfo();
        caInfo.member_id = TmAccountManager.getMemberId();
        // The email comes from the read-only text view, not from an editable field.
        caInfo.member.email = mTxtUserEmail.getText().toString();
        caInfo.member.first_name = mTxtFirstName.getText().toString();
        caInfo.member.last_name = mTxtLastName.getText().toString();
        caInfo.member.phone = mTxtPhone.getText().toString();

        // The wait indicator and the disabled button block a second submission until
        // onReceivedBackgroundResult restores them.
        showPleaseWait("");
        mBtnCreateAccount.setEnabled(false);
        CreateAccountTask caTask = new CreateAccountTask();
        caTask.setOnReceivedBackgroundResultListener(this);
        caTask.execute(caInfo);
    }

    /**
     * Hides the wait indicator and re-enables the create account button once the task finishes.
     */

    @Override
    public void onReceivedBackgroundResult(TmResultBase result) {
        // The cast relies on CreateAccountTask being declared to produce TmCreateAccountResult.
        TmCreateAccountResult createResult = (TmCreateAccountResult)result;
        hidePleaseWait();
        // The button is re-enabled on every result, whatever its outcome.
        mBtnCreateAccount.setEnabled(true);

    }

    private void handleSuccess(){

    }

    private void handleFailure(TmCreateAccountResult caResult){

    }

    /**
     * Background task for account creation
     */
    private class CreateAccountTask extends BackgroundTask<TmCreateAccountInfo, TmCreateAccountResult> {
        public CreateAccountTask() {
            super(TmCreateAccountResult.class);
        }

        @Override
        protected TmCreateAccountResult doBackgroundTask(TmCreateAccountInfo accountInfo) {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dynamically set visibility of action bar items
     *
     * @param menu Complete menu.  By modifying the visibility of items in the menu,
     *             we will hide or show them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Only make the "please wait" graphic visible when the activity is "busy" (e.g. working in
        // the background and user is not supposed to interact with buttons.)
        menu.findItem(R.id.menu_wait).setVisible(mBusy);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when we must construct the action bar.  Typically use for menu items.
     *
     * @param menu     Structure representing the action bar.
     * @param inflater Use to create items in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.tm_lib_main, menu);

        // Only make the "please wait" graphic visible when the activity is "busy" (e.g. working in
        // the background and user is not supposed to interact with buttons.)
        menu.findItem(R.id.menu_wait).setVisible(mBusy);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Left empty; this screen's styling is applied per widget in bindWidgets.
     */
    @Override
    protected void applyTmStyle(View rootView) {
    }


}
