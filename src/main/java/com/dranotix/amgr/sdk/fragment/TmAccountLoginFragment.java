/*
 * Runs a sign-in screen. It styles the form from the global config, shows a landing layout on
 * first login, checks the email and password, and sends a Login request through TmEventManagerEx.
 * A successful login saves the result, broadcasts a logged-in intent, then requests GetMember. The
 * member record decides whether to show the terms-of-use dialog, open the temporary-password
 * screen, or report success to the OnTmLoginListener. Both results come back through
 * onTmSalSuccess and onTmSalError, told apart by callerContext.apiCall, and Otto bus events reach
 * this fragment only between onResume and onPause.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.business.UserLoggedInIntentFactory;
import com.dranotix.amgr.sdk.controls.TmRegularTextView;
import com.dranotix.amgr.sdk.controls.TmTextView;
import com.dranotix.amgr.sdk.dialog.ForgotPasswordDialogFragment;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.EditTextColorFocusChangeListener;
import com.dranotix.amgr.sdk.helpers.InputFieldUtils;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUtils;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.widgets.LandingLayout;
import com.dranotix.amgr.sdk.widgets.NoConnectionLayout;
import com.twotoasters.servos.util.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * TmAccountLoginFragment
 * The main entry point for the logic for logging in.
 */
public class TmAccountLoginFragment extends TmBaseFragment implements TmAccountManager.OnLoginListener {

    @SuppressWarnings("unused")
    private static final String TAG = MiscUtils.makeLogTag(TmAccountLoginFragment.class);

    /**
     * View handles filled by getHandles; later code uses them without null checks, so the layout
     * must contain every one of them.
     */
    private TextView txtLoginInstructions;
    private EditText mTxtEmail = null;
    private EditText mTxtPassword = null;
    private TmTextView mTxtForgotPassword = null;
    private Button mBtnLogin = null;

    /**
     * Set only when a GetMember result asks for terms acceptance; once true, a later login tap
     * while logged in reopens the terms dialog instead of finishing.
     */
    private boolean mTosRequired = false;
    private LandingLayout landingLayout;
    private NoConnectionLayout noConnectionLayout;
    private Toolbar toolbar;
    private RelativeLayout login_container;

    /**
     * OnTmLoginListener
     * This class will call onLoginResult and pass info about this authentication
     * request.
     */
    OnTmLoginListener mLoginListener;

    /**
     * Empty marker event handled through the Otto bus by onForgotPasswordForgotEvent, which opens
     * the forgot-password screen.
     */
    public static class ForgotPasswordForgotEvent {
    }

    /**
     * Empty marker event handled by onForgotPasswordCancelEvent, which puts focus back on the
     * password field.
     */
    public static class ForgotPasswordCancelEvent {
    }

    /**
     * Must be set before a login can finish, because onOkLaunchNextView calls the listener without
     * a null check and would throw NullPointerException.
     */
    public void setOnTmLoginListener(OnTmLoginListener listener) {
        mLoginListener = listener;
    }

    public static TmAccountLoginFragment newInstance() {
        return new TmAccountLoginFragment();
    }

    /**
     * The landing layout posts this event; the login form is revealed and the keyboard opened on
     * the right field.
     */
    @Subscribe
    public void onGetStartedButtonTap(LandingLayout.GetStartedButtonTapEvent event) {
        login_container.setVisibility(View.VISIBLE);
        setFocusAndShowKeyboard();
    }

    /**
     * Rechecks connectivity so the no-connection layout shows the current state.
     */
    @Subscribe
    public void onRefreshButtonTap(NoConnectionLayout.RefreshTapEvent event) {
        noConnectionLayout.refresh();
    }

    @Override
    int getLayout() {
        return R.layout.tm_account_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Colors come from the global config, and each view is null-checked before styling so a
        // layout without it is skipped; the local toolbar here is separate from the toolbar field
        // that setupToolbar fills.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        //style the form
        int primaryColor = AmgrGlobal.getInstance().getConfig().getPrimaryColor();
        int loginBackgroundColor = AmgrGlobal.getInstance().getConfig().getLoginBackgroundColor();
        int headerBackgroundColor = AmgrGlobal.getInstance().getConfig().getHeaderBackgroundColor();
        int headerTextColor = AmgrGlobal.getInstance().getConfig().getHeaderTextColor();

        View ll_login = view.findViewById(R.id.ll_login);
        if(ll_login != null) {
            ll_login.setBackgroundColor(loginBackgroundColor);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setBackgroundColor(headerBackgroundColor);
            toolbar.setTitleTextColor(headerTextColor);
        }

        EditText login_email = (EditText) view.findViewById(R.id.login_email);
        if(login_email != null) {
            login_email.setHighlightColor(primaryColor);
        }

        EditText login_password = (EditText) view.findViewById(R.id.login_password);
        if(login_password != null) {
            login_password.setHighlightColor(primaryColor);
        }

        TmRegularTextView forgot_password = (TmRegularTextView) view.findViewById(R.id.forgot_password);
        if(forgot_password != null) {
            forgot_password.setTextColor(primaryColor);
        }

        Button btn_login = (Button) view.findViewById(R.id.btn_login);
        if(btn_login != null) {
            btn_login.setBackgroundColor(primaryColor);
        }

        return view;
    }


    /**
     * Order matters: getHandles must run first because every later step reads the fields it fills,
     * and setValues runs after the text watchers exist, so setting the email also clears any error
     * on that field.
     */
    @Override
    void bindWidgets(View rootView) {
        //links to xml handles
        getHandles(rootView);
        //get icons and colors
        getStylingResources();
        //setup listeners
        attachListeners();
        //display dynamic values in TextViews, etc
        setValues();
        //setupToolbar
        setupToolbar(rootView);

        // On first login the landing layout supplies its own toolbar and the form stays hidden
        // until the GetStarted event makes it visible.
        if(TmAccountManager.isFirstLogin()){
            landingLayout.setupLandingToolbar((AppCompatActivity) getActivity());

            landingLayout.setVisibility(View.VISIBLE);
            login_container.setVisibility(View.GONE);

        }else{
            landingLayout.setVisibility(View.GONE);
            login_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first navigation listener clears field errors, hides the keyboard and slides the landing
     * layout back to translationY 0; when it is not the first login, a second listener replaces
     * it, and the toolbar becomes the support action bar with up navigation.
     */
    private void setupToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.sign_in);
        toolbar.setTitleTextColor(AmgrGlobal.getInstance().getHeaderTextColor());
        toolbar.setBackgroundColor(AmgrGlobal.getInstance().getHeaderBackgroundColor());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtEmail.setError(null);
                mTxtEmail.clearFocus();

                mTxtPassword.setError(null);
                mTxtPassword.clearFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                landingLayout.animate()
                        .translationY(0f)
                        .setInterpolator(new FastOutLinearInInterpolator());

            }
        });

        // The back arrow is tinted with the header text color using SRC_ATOP, so only its drawn
        // pixels change and it matches the title.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(AmgrGlobal.getInstance().getHeaderTextColor(), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        if(!TmAccountManager.isFirstLogin()) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppCompatActivity) getActivity()).onSupportNavigateUp();
                }
            });

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            if (getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDefaultDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

    /**
     * Also stores the root view in the inherited mRootView; input text and the login button take
     * the primary color from the TmContext.
     */
    private void getHandles(View rootView) {
        mRootView = rootView;

        int textColor = getTmContext().getPrimaryColor();

        txtLoginInstructions = (TextView) rootView.findViewById(R.id.txt_login_instructions);

        mTxtEmail = (EditText) rootView.findViewById(R.id.login_email);
        mTxtEmail.setTextColor(textColor);

        mTxtPassword = (EditText) rootView.findViewById(R.id.login_password);
        mTxtPassword.setTextColor(textColor);

        mTxtForgotPassword = (TmTextView) rootView.findViewById(R.id.forgot_password);
        mTxtForgotPassword.setTextColor(textColor);

        mBtnLogin = (Button) rootView.findViewById(R.id.btn_login);
        mBtnLogin.setBackgroundColor(getTmContext().getPrimaryColor());

        landingLayout = (LandingLayout) rootView.findViewById(R.id.landing_layout);
        noConnectionLayout = (NoConnectionLayout) rootView.findViewById(R.id.layout_no_connection);
        login_container = (RelativeLayout) rootView.findViewById(R.id.login_container);
    }

    /**
     * Delegates to the shared TmContext, which must be ready before the views are styled.
     */
    private void getStylingResources() {
        mTmContext.initializeStyleResources();
    }

    /**
     * Registers this fragment as TmAccountManager's login listener so onLoginSuccess and
     * onLoginFailure reach it.
     */
    private void attachListeners() {
        //register this class to listen for onLoginSuccess, onLoginFailure
        TmAccountManager.setOnLoginListener(this);

        // Typing in a field clears the error that verifyInputs set on it, so a message disappears
        // as soon as the user edits.
        mTxtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTxtEmail.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Intentionally left blank.
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Intentionally left blank.
            }
        });

        mTxtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTxtPassword.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Intentionally left blank.
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Intentionally left blank.
            }
        });

        // The keyboard's Go action on the password field runs the same path as the login button;
        // it returns true only for Go, so other actions are left to default handling.
        mTxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean edited = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onClickLogin();
                    edited = true;
                }
                return edited;
            }
        });

        //Colors the input fields according to their focus state.
        EditTextColorFocusChangeListener myFocuListen = new EditTextColorFocusChangeListener(
                                                        getResources().getColor(R.color.warm_grey),
                                                        getTmContext().getPrimaryColor());

        // One listener instance is shared by both fields; it switches between warm grey and the
        // primary color as focus changes.
        mTxtEmail.setOnFocusChangeListener(myFocuListen);
        mTxtPassword.setOnFocusChangeListener(myFocuListen);

        // The no-connection layout is refreshed first so it shows the current state, and the
        // forgot-password screen opens only when the device is connected.
        mTxtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnectionLayout.refresh();
                if (TmUtils.hasConnectivity(getActivity())) {
                    launchForgotPassword();
                }
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });
    }


    /**
     * Joins the two string resources around the configured team name, with single spaces between
     * the parts.
     */
    private void setValues() {
        String instruction = getString(R.string.with) + " " +
                AmgrGlobal.getInstance().getConfig().getTeamName() + " " +
                getString(R.string.or_ticketmaster_acct);

        txtLoginInstructions.setText(instruction);
        setEmail();
    }


    //If they unchecked remember me, set it back to the one passed into the sdk
    //If they checked remember me, use the stored email
    //If the stored email is not set, use the one passed into sdk
    private void setEmail() {
        boolean isChecked = TmAccountManager.getRememberMe();

        String emailFromHostApp = AmgrGlobal.getInstance().getConfig().getEmail();
        String userEmail = TmAccountManager.getEmail();

        // Example: remember-me on with an empty stored email uses the host app's email;
        // remember-me on with a stored email uses the stored one; remember-me off always uses the
        // host app's email.
        if (isChecked) {
            if (TextUtils.isEmpty(userEmail)) {
                mTxtEmail.setText(emailFromHostApp);
            } else {
                mTxtEmail.setText(userEmail);
            }
        } else {
            mTxtEmail.setText(emailFromHostApp);
        }
    }

    /**
     * No data is loaded when the screen opens; requests start only from the login action.
     */
    @Override
    protected void beginDataLoading() {
    }

    /**
     * Launch the Forgot Password view.
     */
    public void launchForgotPassword() {
        // Does nothing once logged in; otherwise hands the typed email to TmAccountManager so the
        // forgot-password fragment can read it.
        if(!TmAccountManager.isLoggedIn()) {
            TmAccountManager.setLoginTransferEmail(mTxtEmail.getText().toString());
            launchFragment(new TmAccountForgotPasswordFragment(), null);
        }
    }

    /**
     * Call this to sign in with new account.
     */
    public void logIn() {
        //validate all edit texts here
        boolean verified = verifyInputs();
        //if input verification passed, go ahead and start the background tasks
        if (verified) {
            startBackgroundTasks();
        }
    }

    //Simple method for now to make sure fields are not empty, etc
    private boolean verifyInputs() {
        //Make sure email address format is correct
        boolean emailHasError = InputFieldUtils.evaluateEmailField(mTxtEmail);
        // Both fields are checked without a short circuit, so an empty email and a bad password
        // show their errors at the same time.
        if (emailHasError) {
            mTxtEmail.setError(getString(R.string.tm_invalid_email_format));
        }

        //Make sure password format is correct
        boolean passwordHasError = InputFieldUtils.evaluateField(mTxtPassword);

        if (passwordHasError) {
            mTxtPassword.setError(
                    getString(R.string.tm_invalid_password_format));
        }

        // True only when neither field has an error.
        return !emailHasError && !passwordHasError;
    }

    /**
     * Starts the login.
     */
    private void startBackgroundTasks() {
        startLogin();
    }


    //Fill out the login info from the edit text fields
    private void startLogin() {
        // Email and password are copied exactly as typed, with no trimming.
        TmLoginInfo loginInfo = new TmLoginInfo();
        loginInfo.username = mTxtEmail.getText().toString();
        loginInfo.password = mTxtPassword.getText().toString();

        //Start the login call now
        newLogin(loginInfo);
    }

    @Override
    public void onLoginSuccess() {
        // The fields are read only while the fragment is attached, because their views may be
        // gone; the member lookup runs either way.
        if (this.isAdded()) {
            updateFields();
        }

        beginGetMember();
    }

    /**
     * Saves the email and password in TmAccountManager; setEmail reads the stored email the next
     * time the form opens.
     */
    private void updateFields() {
        String userEmail = mTxtEmail.getText().toString();
        TmAccountManager.setEmail(userEmail);

        String userPassword = mTxtPassword.getText().toString();
        TmAccountManager.setPassword(userPassword);

    }

    /**
     * Only closes the progress dialog; the error dialog is shown by onLoginFailureEx from
     * onTmSalError.
     */
    @Override
    public void onLoginFailure(TmAuthResult result) {
        hidePleaseWait();
    }

    /**
     * Unregistering stops bus events reaching a paused fragment, and the window is set to keep the
     * keyboard hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
        getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Each resume registers on the bus and sets remember-me to true; the keyboard opens only when
     * the landing layout is gone.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
        TmAccountManager.setUserRememberMe(true);

        if (landingLayout.getVisibility() == View.GONE) {
            setFocusAndShowKeyboard();
        }

        noConnectionLayout.refresh();
    }

    @Override
    protected void applyTmStyle(View rootView) {
    }

    /**
     * The progress text is updated through runOnUiThread so the view change runs on the main
     * thread whatever thread calls this.
     */
    private void beginGetMember() {
        final Activity act = mTmContext.getActivity();

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePleaseWait("Getting Member Information");
            }
        });

        // Session and member ids were stored by updateLoginResult in onLoginSuccessEx, so the
        // lookup depends on that running first.
        String sessionId = TmAccountManager.getSessionId();
        String memberId = TmAccountManager.getMemberId();

        // The reply returns to onTmSalSuccess, whose non-Login branch treats it as a
        // TmGetMemberResult.
        TmCallerContext ctx = new TmCallerContext<>(getGenericSalListener(), false);
        ctx.apiCall = TmApiCall.GetMember;
        TmEventManagerEx em = new TmEventManagerEx(this);

        em.getMember(ctx, sessionId, memberId);
    }


    /**
     * A NoNetwork error shows nothing here; any other Login error, while the fragment is attached,
     * closes the progress dialog and shows the forgot-password prompt.
     */
    private void onLoginFailureEx(TmApiErrorResponse errorResponse) {
        if (!errorResponse.errorCode.equals(TmErrorCode.NoNetwork)) {
            if (isAdded()) {
                hidePleaseWait();
                DialogFragment frag = ForgotPasswordDialogFragment.newInstance(R.string.did_you_forget_pwd, R.string.email_did_not_match);
                frag.show(getFragmentManager(), "forgetDialog");
            }
        }
    }

    /**
     * Handles the result of the GetMember request.
     */
    private void onReceivedGetMemberResult(TmGetMemberResult result) {
        // The member is stored before branching. Terms acceptance is checked first, so a member
        // flagged both for terms and for a temporary password sees only the terms dialog.
        TmAccountManager.setMember(result.member);
        hidePleaseWait();

        if (result.member.is_terms_of_use_acceptance_required) {
            mTosRequired = true;
            launchTermsOfUseDialog();
        } else if (result.member.is_using_temporary_password) {
            launchUsingTempPasswordFragment();
        } else {
            onOkLaunchNextView();
        }
    }

    /**
     * Always requires agreement and passes null as the first argument to the base dialog launcher.
     */
    protected void launchTermsOfUseDialog() {
        super.launchTermsOfUseDialog(null, TmTermsOfUsePromptDialog.USER_MUST_AGREE);
    }


    /**
     * The first-login flag is cleared before inputs are validated, so a failed attempt still
     * counts. Not logged in starts a login; logged in with terms pending reopens the dialog;
     * otherwise the result is reported directly.
     */
    private void onClickLogin() {
        noConnectionLayout.refresh();
        if (TmUtils.hasConnectivity(getActivity())) {
            //set first-login flag to false
            TmAccountManager.setIsFirstLogin(false);

            //hide keyboard now
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTxtEmail.getWindowToken(), 0);

            //If the session information is empty, this is a new login session. I must do the login first.
            if (!TmAccountManager.isLoggedIn()) {
                logIn();
            } else if (mTosRequired) {
                launchTermsOfUseDialog(null, TmTermsOfUsePromptDialog.USER_MUST_AGREE);
            }
            else {
                onOkLaunchNextView();
            }
        }
    }

    /**
     * This happens when you accept T.O.U.
     */
    @Override
    protected void onTermsOfUseAcceptSuccess() {
        // Accepting the terms completes the flow just as a member without pending requirements
        // would.
        onOkLaunchNextView();
    }


    /**
     * Builds the success event from TmAccountManager's stored email and account number; firstName
     * and message are always empty strings, and clientId comes from the service params' xClient.
     */
    private void onOkLaunchNextView() {
        AmgrSdkLoginEvent event = new AmgrSdkLoginEvent();
        event.isSuccess = true;
        event.email = TmAccountManager.getEmail();
        event.firstName = "";
        event.message = "";
        event.accountNumber = TmAccountManager.getAccountNumber();
        event.clientId = AmgrGlobal.getInstance().getConfig().getTmServiceParams().xClient;
        mLoginListener.onLoginResult(event);
    }

    /**
     * Handles a successful login result.
     */
    private void onLoginSuccessEx(TmLoginInfo loginInfo, TmAuthResultEx result) {
        //save the data
        TmAccountManager.updateLoginResult(loginInfo, result);

        //notify any receivers
        Intent intent = UserLoggedInIntentFactory.getUserLoggedInIntent(
                mTmContext.getActivity(),
                loginInfo);
        // Limiting the broadcast to this app's package means only receivers inside the app get the
        // logged-in intent.
        intent.setPackage(mTmContext.getActivity().getPackageName());

        mTmContext.getActivity().sendBroadcast(intent);

        //continue with the member lookup
        onLoginSuccess();
    }


    /**
     * Any call other than Login is cast to TmGetMemberResult. The login info comes back through
     * data1, which newLogin set.
     */
    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object resultObject) {
        //First data gets from login
        if (callerContext.apiCall == TmApiCall.Login) {
            TmAuthResultEx result = (TmAuthResultEx) resultObject;
            TmLoginInfo loginInfo = (TmLoginInfo) callerContext.data1;
            onLoginSuccessEx(loginInfo, result);
        } else {
            //The next object gets from GetMember
            onReceivedGetMemberResult((TmGetMemberResult) resultObject);
        }
    }

    /**
     * The same login-failed title is returned for every call, whichever request failed.
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    protected String getSalErrorTitle(TmCallerContext callerContext) {
        return getString(R.string.tm_login_failed);
    }



    /**
     * Only Login errors are acted on here; errors from other calls are ignored.
     */
    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse errorResponse) {
        if (callerContext.apiCall == TmApiCall.Login) {
            onLoginFailureEx(errorResponse);
        }
    }

    /**
     * Bus handler that opens the forgot-password screen.
     */
    @Subscribe
    public void onForgotPasswordForgotEvent(ForgotPasswordForgotEvent event) {
         launchForgotPassword();
    }

    /**
     * Returns focus to the password field and asks for the keyboard without forcing it.
     */
    @Subscribe
    public void onForgotPasswordCancelEvent(ForgotPasswordCancelEvent event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mTxtPassword.requestFocus();
        imm.showSoftInput(mTxtPassword, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A new list of nine error codes is built on every call and attached to the Login request
     * context as expectedErrorCodes.
     */
    private List<Integer> getExpectedErrors() {

        List<Integer> expectedCodes = new ArrayList<>();

        expectedCodes.add(TmErrorCode.NOT_FOUND);
        expectedCodes.add(TmErrorCode.USING_TEMPORARY_PASSWORD);
        expectedCodes.add(TmErrorCode.MUST_ACCEPT_TERMS_OF_USE);
        expectedCodes.add(TmErrorCode.USERNAME_NOT_FOUND);
        expectedCodes.add(TmErrorCode.INVALID_PASSWORD);
        expectedCodes.add(TmErrorCode.PASSWORD_MISMATCH);
        expectedCodes.add(TmErrorCode.INVALID_CREDENTIAL);
        expectedCodes.add(TmErrorCode.ACCOUNT_LOCKED);
        expectedCodes.add(TmErrorCode.MEMBER_ID_NOT_FOUND);

        return expectedCodes;
    }

    /**
     * Shows progress before sending. The TmLoginInfo goes into data1 so that onTmSalSuccess can
     * pass it to updateLoginResult and the broadcast.
     */
    private void newLogin(TmLoginInfo loginInfo) {

        showPleaseWait("Logging In");
        TmCallerContext ctx = new TmCallerContext<>(getGenericSalListener(), true);
        ctx.apiCall = TmApiCall.Login;
        ctx.expectedErrorCodes = getExpectedErrors();
        ctx.data1 = loginInfo; // save the loginInfo so that it can be read back when the success is returned
        TmEventManagerEx em = new TmEventManagerEx(this);
        em.loginUser(ctx, loginInfo);
    }

    /**
     * Keeps the keyboard visible and resizes the window for it. Example: when setEmail has already
     * filled the email, focus goes to the password field; with an empty email, focus goes to the
     * email field.
     */
    private void setFocusAndShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (mTxtEmail.getText().length() > 0) {
            mTxtPassword.requestFocus();
            imm.showSoftInput(mTxtPassword, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mTxtEmail.requestFocus();
            imm.showSoftInput(mTxtEmail, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Listener set through setOnTmLoginListener that receives the login result.
     */
    public interface OnTmLoginListener {
        /**
         * Called with the result of a successful login.
         *
         * @param event containing the login information
         */
        void onLoginResult(AmgrSdkLoginEvent event);
    }
}
