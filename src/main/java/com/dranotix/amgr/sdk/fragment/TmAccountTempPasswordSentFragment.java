/*
 * Lets a user who was sent a temporary password sign in with it, then moves them on to choosing a
 * new password. bindWidgets looks up the views, builds the error helper, attaches listeners, fills
 * the footer and focuses the password field. Typing toggles the login button and clears any shown
 * errors. Pressing the button validates the field, shows a wait indicator and sends a login
 * request whose caller context carries the login info. On success the result is stored, a
 * logged-in intent is broadcast and the create-password fragment is launched; on failure the wait
 * indicator is hidden, the button is re-enabled and an error dialog or inline notice is shown.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.business.UserLoggedInIntentFactory;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmApiErrorHelper;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmAccountTempPasswordSentFragment extends TmBaseFragment implements TmAccountManager.OnLoginListener
{
    private static final String TAG = MiscUtils.makeLogTag(TmAccountTempPasswordSentFragment.class);
    /**
     * Creates a fragment with no arguments; all of its state is set up later in bindWidgets.
     */
    public static TmAccountTempPasswordSentFragment newInstance() {

        TmAccountTempPasswordSentFragment f = new TmAccountTempPasswordSentFragment();
        return f;
    }

    final static String TEMP_PASSWORD_FRAGMENT_TAG = "com.dranotix.amgr.sdk.fragment.temp_password_fragment_tag";

    private TextView 	mTxtErrorNotifier = null;
    private TmEditText  mTxtPassword = null;
    private ImageView mPasswordErrorIcon = null;
    private TmButton mBtnLogin = null;
    private TextView mTxtFooter = null;

    private String mStrInvalidCredentials = null;
    private String mStrGeneralError = null;

    /**
     * Reassigned in setupHelpers, so after bindWidgets it maps both InvalidCredentials and General
     * to the single error notifier.
     */
    private TmApiErrorHelper mApiErrorHelper = null;

    @Override
    int getLayout()
    {
        return R.layout.tm_account_temp_password_sent;
    }

    /**
     * Order matters: setupHelpers and the listeners use the views and strings that getHandles
     * looks up, and they would hit null fields if run first.
     */
    @Override
    void bindWidgets(View rootView) {
        //----- handles

        getHandles(rootView);

        setupHelpers();

        //----- event handlers
        attachListeners();

        setValues();

        mTxtPassword.requestFocus();
    }

    private void getHandles(View rootView) {
        mStrInvalidCredentials = getResources().getString(R.string.tm_login_invalid_email_password_combination);
        mStrGeneralError = getResources().getString(R.string.tm_error_general);

        mTxtErrorNotifier = (TextView) rootView.findViewById(R.id.temp_password_error_notification);

        mTxtPassword = (TmEditText) rootView.findViewById(R.id.login_password);

        mPasswordErrorIcon = (ImageView)rootView.findViewById(R.id.temp_password_error_icon);
        mBtnLogin = (TmButton) rootView.findViewById(R.id.btn_login);
        mTxtFooter = (TextView)rootView.findViewById(R.id.txt_footer);

        // Built for the General code only; setupHelpers replaces it straight after.
        mApiErrorHelper = new TmApiErrorHelper(mTmContext, mTxtErrorNotifier, mStrGeneralError, mBtnLogin, TmErrorCode.General);
    }

    private void setupHelpers()
    {
        // Both error codes share one TextView, so only the message differs: InvalidCredentials
        // shows the invalid email/password string and General shows the generic error.
        Map<TmErrorCode, TextView> notifiers = new HashMap<TmErrorCode, TextView>();
        notifiers.put(TmErrorCode.InvalidCredentials, mTxtErrorNotifier);
        notifiers.put(TmErrorCode.General, mTxtErrorNotifier);

        Map<TmErrorCode, String> notices = new HashMap<TmErrorCode, String>();
        notices.put(TmErrorCode.InvalidCredentials, mStrInvalidCredentials);
        notices.put(TmErrorCode.General, mStrGeneralError);

        mApiErrorHelper = new TmApiErrorHelper(mTmContext, notifiers, notices, mBtnLogin);
    }


    private void attachListeners()
    {
        // Every keystroke re-evaluates the button and clears both the field's error icon and any
        // API error notice, so old errors disappear as soon as the user edits.
        mTxtPassword.addTextChangedListener(new TextWatcher(){
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                updateButtonTransparency();
                if (mTxtPassword.hasInputError())
                    mTxtPassword.assertInputError(false, mPasswordErrorIcon);

                mApiErrorHelper.assertError(false, TmErrorCode.All);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // A click while already logged in does nothing.
        mBtnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TmAccountManager.isLoggedIn())
                    logIn();
            }
        });
    }

    private void setValues()
    {
        onGotMergeTags(TmGlobalData.msMergeTags);
    }

    private void onGotMergeTags(HashMap<String,String> mergeTags)
    {
        // Defaults to empty, so the footer placeholder is still replaced when no phone tag exists.
        String phoneNumber = "";
        // Keys are matched ignoring case, so CUSTOMER_SERVICE_PHONE also matches, and the first
        // match wins; the map must not be null, because its key set is iterated.
        for (String key : mergeTags.keySet()) {
            if (key.compareToIgnoreCase("customer_service_phone") == 0)
            {
                phoneNumber = TmGlobalData.msMergeTags.get(key);
                break;
            }
        }

        HashMap<String, String> keyvals = new HashMap<String, String>();
        keyvals.put("[TEAM_NUMBER]", phoneNumber);

        // Substitutes [TEAM_NUMBER] in the footer string resource and puts the result in the
        // footer view.
        replaceKeyValues(R.string.tm_temp_password_sent_footer, keyvals, mTxtFooter);
    }

    /**
     * Enables the login button only while the field has text: a length of 3 enables it and a
     * length of 0 disables it.
     */
    private void updateButtonTransparency()
    {
        if (mTxtPassword.inputLength() > 0)
            mBtnLogin.setEnabled(true);
        else if (mTxtPassword.inputLength() == 0)
            mBtnLogin.setEnabled(false);
    }

    private void makeButtonTransparent()
    {
        mBtnLogin.setEnabled(false);
    }

    //------------------------- LOGIN ---------------------------

    public void logIn()
    {
        // Hides the soft keyboard only when some view has focus, because the focused view's window
        // token is needed.
        if (getActivity().getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // The button is enabled first and disabled again if validation fails, so a rejected click
        // leaves it unusable until the text changes.
        mBtnLogin.setEnabled(true);

        boolean verified = verifyInputs();
        if (verified)
            startBackgroundTasks();
        else
            makeButtonTransparent();
    }

    private boolean verifyInputs()
    {
        // evaluateField returns true when the field is in error, so the result is inverted before
        // it is returned.
        boolean inputError = mTxtPassword.evaluateField(TmEditText.FieldType.GENERAL);
        if (inputError)
            mTxtPassword.assertInputError(true, mPasswordErrorIcon);

        return inputError ? false : true;
    }

    private void startBackgroundTasks()
    {
        // Disables the button while the request is in flight; the success and failure paths enable
        // it again.
        showPleaseWait("");
        mBtnLogin.setEnabled(false);
        startLogin();
    }

    /**
     * Error codes handed to the caller context as the ones this login call expects; a new list is
     * built on each call.
     */
    private List<Integer> getExpectedErrors() {
        List<Integer> errors = new ArrayList<Integer>();
        errors.add(TmErrorCode.NOT_FOUND);
        errors.add(TmErrorCode.USING_TEMPORARY_PASSWORD);
        errors.add(TmErrorCode.MUST_ACCEPT_TERMS_OF_USE);
        errors.add(TmErrorCode.USERNAME_NOT_FOUND);
        errors.add(TmErrorCode.INVALID_PASSWORD);
        errors.add(TmErrorCode.PASSWORD_MISMATCH);

        errors.add(TmErrorCode.INVALID_CREDENTIAL);
        errors.add(TmErrorCode.ACCOUNT_LOCKED);
        errors.add(TmErrorCode.MEMBER_ID_NOT_FOUND);

        return errors;
    }

    private void newLogin(TmLoginInfo loginInfo)
    {
        // data1 carries the login info through the request, so onTmSalSuccess can pass it on to
        // onLoginSuccessEx.
        TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), true);
        callerContext.apiCall = TmApiCall.Login;
        callerContext.expectedErrorCodes = getExpectedErrors();
        callerContext.data1 = loginInfo;
        new TmEventManagerEx(this).loginUser(callerContext, loginInfo);
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        // Assumes the login call delivers a TmAuthResultEx; any other type throws
        // ClassCastException.
        TmAuthResultEx result = (TmAuthResultEx)data;
        TmLoginInfo loginInfo =  (TmLoginInfo)callerContext.data1;
        onLoginSuccessEx(loginInfo, result);
    }

    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
        onLoginFailureEx(error);
    }

    private void startLogin()
    {
        TmLoginInfo lInfo = new TmLoginInfo();
        // The username comes from TmAccountManager's stored temporary-password username and is
        // paired with the typed password.
        lInfo.username = TmAccountManager.getUsernameForTempPassword();
        lInfo.password = mTxtPassword.getText().toString();
        newLogin(lInfo);
    }

    private void onLoginFailureEx(final TmApiErrorResponse error)
    {
        hidePleaseWait();
        AmgrSdkLoginEvent loginEvent = new AmgrSdkLoginEvent();
        loginEvent.isSuccess = false;
        loginEvent.email = "";
        loginEvent.firstName = "";
        loginEvent.message = error.toString();
        loginEvent.clientId = AmgrGlobal.getInstance().getConfig().getTmServiceParams().xClient;

        // UI changes run on the main thread: the button is re-enabled, and a dialog with the
        // mapped error message appears only if no alert was already shown for this error.
        mTmContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnLogin.setEnabled(true);
                if (!error.alertShown)
                    showAppDialog2("Login Error", TmUiUtils.getErrorMessageEx(mTmContext, error).mMessage);
            }
        });
    }


    private void onLoginSuccessEx(TmLoginInfo loginInfo, TmAuthResultEx result)
    {
        // Stores the result first, then broadcasts a logged-in intent built from the login info.
        TmAccountManager.updateLoginResult(loginInfo, result);
        mTmContext.getActivity().sendBroadcast(UserLoggedInIntentFactory.getUserLoggedInIntent(mTmContext.getActivity(), loginInfo));

        onLoginSuccess();
    }

    @Override
    public void onLoginSuccess() {
        Log.d("DEBUG", "tempPasswordSentFragment.onLoginSuccess() fired");
        // Widgets and the stored temp username are touched only while the fragment is attached,
        // but the create-password fragment is launched either way, flagged as reached from the
        // temporary-password screen.
        if (isAdded()) {
            updateWidgets();
            TmAccountManager.setUsernameForTempPassword("");
        }

        TmAccountCreateNewPasswordFragment frag = new TmAccountCreateNewPasswordFragment();
        frag.setIsComingFromTempPassword(true);
        launchFragment(frag, "com.dranotix.amgr.sdk.fragment.create_password_fragment_tag");
    }

    private void updateWidgets()
    {
        mTmContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                mBtnLogin.setEnabled(true);
                hidePleaseWait();
            }
        });
    }

    @Override
    public void onLoginFailure(TmAuthResult result)
    {
        // This listener callback passes on only the error type.
        showLoginError(result.errorType);
    }
    //-------------------------- End Login helpers -----------------------------
    private void showLoginError(final TmErrorCode errorType)
    {

        Log.d("DEBUG", "tempPasswordSentFragment.showLoginError() fired");

        mTmContext.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hidePleaseWait();
                mBtnLogin.setEnabled(true);
                // Only InvalidCredentials gets its own notice; every other code falls back to the
                // General message.
                if (errorType == TmErrorCode.InvalidCredentials)
                    mApiErrorHelper.assertError(true, TmErrorCode.InvalidCredentials);
                else
                    mApiErrorHelper.assertError(true, TmErrorCode.General);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
