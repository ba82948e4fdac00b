/*
 * Drives one wizard step in which the user picks how payouts are made (bank account, account
 * credit or check), enters bank details or a mailing address, and submits the choice. bindWidgets
 * binds the views and attaches listeners. It then builds the radio buttons from the posting policy
 * and preselects the stored method. Every edit or selection change rebuilds a TmPaymentPreference
 * from the widgets through getPaymentPreference and re-evaluates the Next button. Choosing bank
 * account fetches the saved payout preference once and shows it with the account number masked.
 * The mask and the real number live in two fields, so a masked display can be mapped back. Next
 * may ask for confirmation before savePaymentInfo sends the update, whose result comes back
 * through onTmSalSuccess or onTmSalError.
 */
package com.dranotix.amgr.sdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmRadioGroup;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmAccountCreditPayment;
import com.dranotix.amgr.sdk.objects.TmAddress;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmBankAccount;
import com.dranotix.amgr.sdk.objects.TmCheckPayment;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmPaymentPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmRadioButtonData;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this fragment to edit the payment method
 */
public class TmWizardPaymentMethodFragment extends TmWizardBaseFragment implements View.OnClickListener {

    EditText mAccountNumber;
    TextView mAccountNumberTitle;
    TextView mConfirmAccountNumberTitle;
    EditText mRoutingNumber;
    EditText mConfirmAccountNumber;
    TextView mAccountConfirmWarning;
    TextView mAccountWarning;
    TextView mPaymentMethodHelpText;
    Button next;
    /**
     * Custom radio group whose button ids are TmPayoutMethod ordinals, so a method can be selected
     * with check(method.ordinal()).
     */
    TmRadioGroup mPaymentMethod;
    View.OnClickListener listener;
    View mLLBank;
    View mLLCheck;
    /**
     * Background captured from the account field at bind time, so the account watchers can restore
     * both account fields to it.
     */
    Drawable mDefaultBackGround;
    /**
     * Snapshot of the bank details loaded from the server; onClick compares the edited details
     * against it to decide whether to ask for confirmation.
     */
    private TmBankAccount mExistingBankAccountInfo;
    /**
     * Unmasked account number last passed to getAccountNumberForDisplay; it stands in for the
     * field text whenever that text equals the mask.
     */
    String mOriginalAccountNumber = "";
    /**
     * Masked form currently shown in the account fields; it is compared, ignoring case, with what
     * the user typed to tell "unchanged" from "retyped".
     */
    String mMaskedAccountNumber = "";

    RadioGroup   paymentMethod;

    EditText mAddress1;
    EditText mAddress2;
    EditText mCity;
    EditText mRegion;
    EditText mPostalCode;
    EditText mCountry;
    EditText mHomePhone;
    EditText mMobilePhone;

    /**
     * Stays null until the GetPayoutPreference response arrives, and is never reset, so once it is
     * set, later bank selections do not fetch again.
     */
    TmPayoutPreference mInitialPayoutPreference = null;



    /**
     * Yes in the change-confirmation dialog saves the preference; Cancel does nothing and leaves
     * the form as it is.
     */
    TmUiUtils.ITmAlertDialogOnClickListener alertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener() {
        @Override
        public void onClickPositive(Object tag) {
            // The preference is rebuilt from the widgets at the moment Yes is pressed rather than
            // reused from onClick.
            TmPaymentPreference pref = getPaymentPreference();
            savePaymentInfo(pref);
        }

        @Override
        public void onClickNegative(Object tag) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null; // => release

    }

    @Override
    int getLayout() {
        return R.layout.tm_payment_method_fragment;
    }

    /**
     * Builds one radio button per allowed payout method and checks the one matching the stored
     * posting preferences.
     */
    private void populatePaymentMethods(){

        TmPostingPolicyResultEx policy = TmEventManagerEx.getPostingPolicies();

        List<TmRadioButtonData> data = new ArrayList<TmRadioButtonData>();

        // ach and bank_account both produce the same "direct deposit" button, with the
        // bank_account ordinal as its id, so the UI offers a single bank choice.
        for (TmPayoutMethod method : policy.allowed_payout_methods){
            if ( method == TmPayoutMethod.ach | method == TmPayoutMethod.bank_account ){
                data.add(new TmRadioButtonData(TmPayoutMethod.bank_account.ordinal(), getString(R.string.tm_payment_method_direct_deposit), getString(R.string.tm_most_popular), TmPayoutMethod.bank_account ));
            } else if ( method == TmPayoutMethod.account_credit ){
                data.add(new TmRadioButtonData(TmPayoutMethod.account_credit.ordinal(), getString(R.string.tm_payment_method_seller_credit), "", TmPayoutMethod.account_credit ));
            } else if ( method == TmPayoutMethod.check ){
                data.add(new TmRadioButtonData(TmPayoutMethod.check.ordinal(), getString(R.string.tm_payment_method_check), "", TmPayoutMethod.check ));
            }
        }

        // Buttons appear in the order the policy lists the methods.
        mPaymentMethod.addRadioButtons(mTmContext.getActivity(), data);

        TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        TmPayoutMethod  payoutMethod = prefs.getPayoutMethod();

        // A stored ach method selects the bank_account button. A stored method outside these three
        // leaves nothing checked, and getPaymentMethod then falls back to bank_account.
        if ( payoutMethod == TmPayoutMethod.account_credit) {
            mPaymentMethod.check(TmPayoutMethod.account_credit.ordinal());
        } else if ( payoutMethod == TmPayoutMethod.ach || payoutMethod == TmPayoutMethod.bank_account ){
            mPaymentMethod.check(TmPayoutMethod.bank_account.ordinal());
        } else if ( payoutMethod == TmPayoutMethod.check ){
            mPaymentMethod.check(TmPayoutMethod.check.ordinal());
        }
    }


    @Override
    public void bindWidgets(View rootView) {

        // Hiding both panels before any selection means only showPaymentHelp decides which one
        // becomes visible.
        super.bindWidgets(rootView);

        mLLBank = mRootView.findViewById(R.id.tmLLBank);
        mLLCheck = mRootView.findViewById(R.id.tmLLCheck);

        mLLBank.setVisibility(View.GONE);
        mLLCheck.setVisibility(View.GONE);

        mPaymentMethodHelpText = (TextView) mRootView.findViewById(R.id.tmPaymentMethodHelpText);

        mPaymentMethod = (TmRadioGroup) rootView.findViewById(R.id.tmPaidOptions);
        // Every selection change re-runs showPaymentHelp, which swaps panels, updates the help
        // text, re-evaluates Next and may fetch bank data.
        mPaymentMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                showPaymentHelp();
            }
        });

        next = (Button) rootView.findViewById(R.id.page_3_btn);
        next.setOnClickListener(this);
        mAccountNumber = (EditText) rootView.findViewById(R.id.account_edittext);
        mRoutingNumber = (EditText) rootView.findViewById(R.id.routin_edittext);
        mConfirmAccountNumber = (EditText) rootView.findViewById(R.id.confirm_edittext);
        mAccountConfirmWarning = (TextView) rootView.findViewById(R.id.accounts_dont_match_copy);
        mAccountWarning = (TextView) rootView.findViewById(R.id.accounts_dont_match);
        mAccountNumberTitle = (TextView)rootView.findViewById(R.id.account_number);
        mConfirmAccountNumberTitle = (TextView)rootView.findViewById(R.id.account_confirm);
        // Read before any watcher can change the background.
        mDefaultBackGround = mAccountNumber.getBackground();


        mAddress1 = (EditText)rootView.findViewById(R.id.tmAddress1);
        mAddress2 = (EditText)rootView.findViewById(R.id.tmAddress2);
        mCity = (EditText)rootView.findViewById(R.id.tmCity);
        mRegion = (EditText)rootView.findViewById(R.id.tmState);
        mPostalCode = (EditText)rootView.findViewById(R.id.tmZip);
        mCountry = (EditText)rootView.findViewById(R.id.tmCountry);
        mHomePhone = (EditText)rootView.findViewById(R.id.tmHomePhone);
        mMobilePhone = (EditText)rootView.findViewById(R.id.tmMobilePhone);

        // Listeners and all widgets must exist before populatePaymentMethods. Its check(...) call
        // fires onCheckedChanged, and showPaymentHelp then reads the account fields and enables or
        // disables next.
        addEditTextListeners();

        populatePaymentMethods();

        // Called explicitly as well, so the panels and Next state are set even when
        // populatePaymentMethods checked no button.
        showPaymentHelp();
    }

    private void addAddressFieldListeners() {
        List<EditText> addressFields = new ArrayList<EditText>();
        addressFields.add(mAddress1);
        addressFields.add(mCity);
        addressFields.add(mRegion);
        addressFields.add(mPostalCode);
        addressFields.add(mCountry);
        addressFields.add(mHomePhone);
        addressFields.add(mMobilePhone);

        for (EditText et : addressFields) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Passing null makes enableDisableNextButton rebuild the preference from the
                    // current widget text.
                    enableDisableNextButton(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }


    /**
     * Each of the three bank fields gets an identical watcher: any keystroke clears both mismatch
     * warnings, shows both titles, restores the default backgrounds and re-evaluates Next.
     */
    private void addEditTextListeners() {
        addAddressFieldListeners();

        mAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on programmatic setText too, such as when showInitialBankingInfo or
                // savePaymentInfo fill the fields, not just on typing.
                mAccountConfirmWarning.setVisibility(View.GONE);
                mAccountWarning.setVisibility(View.GONE);
                mAccountNumberTitle.setVisibility(View.VISIBLE);
                mConfirmAccountNumberTitle.setVisibility(View.VISIBLE);
                mAccountNumber.setBackground(mDefaultBackGround);
                mConfirmAccountNumber.setBackground(mDefaultBackGround);

                enableDisableNextButton(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mConfirmAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mAccountConfirmWarning.setVisibility(View.GONE);
                mAccountWarning.setVisibility(View.GONE);
                mAccountNumberTitle.setVisibility(View.VISIBLE);
                mConfirmAccountNumberTitle.setVisibility(View.VISIBLE);
                mAccountNumber.setBackground(mDefaultBackGround);
                mConfirmAccountNumber.setBackground(mDefaultBackGround);

                enableDisableNextButton(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRoutingNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mAccountConfirmWarning.setVisibility(View.GONE);
                mAccountWarning.setVisibility(View.GONE);
                mAccountNumberTitle.setVisibility(View.VISIBLE);
                mConfirmAccountNumberTitle.setVisibility(View.VISIBLE);
                mAccountNumber.setBackground(mDefaultBackGround);
                mConfirmAccountNumber.setBackground(mDefaultBackGround);

                enableDisableNextButton(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Shows the help text and panel for the selected method, then refreshes the Next button and,
     * for bank account, loads the saved bank details.
     */
    private void showPaymentHelp(){

        mLLBank.setVisibility(View.GONE);
        mLLCheck.setVisibility(View.GONE);

        // Built once here and handed to enableDisableNextButton, so the widgets are not read
        // twice.
        TmPaymentPreference pref = getPaymentPreference();

        if ( pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.bank_account) {
            mPaymentMethodHelpText.setText(getString(R.string.tm_direct_deposit_text));
            mLLBank.setVisibility(View.VISIBLE);
        } else if (pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.account_credit){
            mPaymentMethodHelpText.setText(getString(R.string.tm_seller_credit_text));
        } else if ( pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.check ) {
            mPaymentMethodHelpText.setText(getString(R.string.tm_check_text));
            mLLCheck.setVisibility(View.VISIBLE);
        }

        enableDisableNextButton(pref);

        // Account credit and check never trigger the fetch; only selecting bank account does.
        if ( pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.bank_account ){
            populateBankInfo();
        }
    }

    /**
     * Sends at most one GetPayoutPreference request per fragment instance once a response has
     * arrived; the reply is handled in onTmSalSuccess.
     */
    private void populateBankInfo(){


        if ( mInitialPayoutPreference == null ) {
            showPleaseWait("");

            // The generic SAL listener routes the response back to onTmSalSuccess or onTmSalError,
            // keyed by apiCall.
            TmCallerContext callerContext = new TmCallerContext(this.getGenericSalListener(), false);
            callerContext.apiCall = TmApiCall.GetPayoutPreference;
            new TmEventManagerEx(this).getPayoutPreference(callerContext);
        }
    }

    /**
     * Returns the number masked to its last four characters and records both forms in the shared
     * fields, which getPaymentPreference and enableDisableNextButton rely on.
     */
    private String getAccountNumberForDisplay(String accountNumber) {

        String substr;

        String ret = accountNumber;
        // Overwritten on every call, even for an empty or null number, whereas the mask below
        // changes only for a non-empty one.
        mOriginalAccountNumber = accountNumber;

        if ( !TextUtils.isEmpty(accountNumber)) {

            // Math.max keeps the substring start at zero for numbers shorter than four, so the
            // whole number is kept.
            substr = accountNumber.substring(Math.max(0, accountNumber.length() - 4));
            int numStars = accountNumber.length() - 4;

            StringBuilder sb = new StringBuilder();
            // Uses length minus four stars, but at least four. "123456789" gives 5 stars and
            // "6789", so "*****6789"; "1234" gives "****1234"; "123" gives "****123".
            for (int i=0;i<(numStars <= 0 ? 4  : numStars );i++ ){
                sb.append('*');
            }
            mMaskedAccountNumber = sb.toString() + substr;
            ret = mMaskedAccountNumber;
        }
        return ret;
    }


    /**
     * Fills the bank and address fields from the fetched preference and snapshots the bank
     * details; with no bank information nothing changes.
     */
    private void showInitialBankingInfo(TmPayoutPreference payoutPreference) {

        if ( payoutPreference.bank_account_information != null ) {

            String account_number = getAccountNumberForDisplay(payoutPreference.bank_account_information.account_number);
            // The same masked text goes into both account fields, so the confirm check in
            // enableDisableNextButton sees the mask and accepts the stored number.
            mAccountNumber.setText(account_number);
            mConfirmAccountNumber.setText(account_number);
            mRoutingNumber.setText(payoutPreference.bank_account_information.routing_number);
            RadioButton radioChecking = (RadioButton) mRootView.findViewById(R.id.tmRadioChecking);
            RadioButton radioSavings = (RadioButton) mRootView.findViewById(R.id.tmRadioSavings);
            // The type is matched, ignoring case, against the checking string resource; any other
            // value, including a different spelling, selects savings.
            if (payoutPreference.bank_account_information.account_type.compareToIgnoreCase(getString(R.string.tm_payment_account_type_checking)) == 0) {
                radioChecking.setChecked(true);
                radioSavings.setChecked(false);
            } else {
                radioChecking.setChecked(false);
                radioSavings.setChecked(true);
            }

            mAddress1.setText(payoutPreference.address.line_1);
            mAddress2.setText(payoutPreference.address.line_2);
            mCity.setText(payoutPreference.address.city);
            mRegion.setText(payoutPreference.address.region);
            mPostalCode.setText(payoutPreference.address.postal_code);
            mCountry.setText(payoutPreference.address.country);
            mHomePhone.setText(payoutPreference.address.home_phone);
            mMobilePhone.setText(payoutPreference.address.mobile_phone);

            // A separate object holding the unmasked stored number, so later edits to the fields
            // do not alter this baseline.
            mExistingBankAccountInfo = new TmBankAccount();
            mExistingBankAccountInfo.account_type = payoutPreference.bank_account_information.account_type;
            mExistingBankAccountInfo.account_number = payoutPreference.bank_account_information.account_number;
            mExistingBankAccountInfo.routing_number = payoutPreference.bank_account_information.routing_number;
        }
    }

    /**
     * Sets the help text for the chosen method and enables next only when the preference validates
     * and, for a bank account, the account and confirm entries agree.
     */
    private void enableDisableNextButton(TmPaymentPreference pref){

        // A null argument means the caller has not built a preference yet, as in the text
        // watchers.
        if ( pref == null ){
            pref = getPaymentPreference();
        }

        if ( pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.bank_account) {
            mPaymentMethodHelpText.setText(getString(R.string.tm_direct_deposit_text));
        } else if (pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.account_credit){
            mPaymentMethodHelpText.setText(getString(R.string.tm_seller_credit_text));
        } else if ( pref.mPaymentInfo.mPayoutMethod == TmPayoutMethod.check ) {
            mPaymentMethodHelpText.setText(getString(R.string.tm_check_text));
        }


        // For account credit and check, this result alone decides the button state.
        boolean allValid = pref.isValid();

        // The account number passes if it equals the current mask or TmUiUtils accepts it. If the
        // confirm field shows the mask, the account number must be the stored one the mask stands
        // for, or equal the mask. Otherwise it must equal the account number, ignoring case.
        // Any other payout type relies only on pref.isValid().
        if ( allValid && pref.mPaymentInfo instanceof TmBankAccount){


            String confirmNumber = mConfirmAccountNumber.getText().toString();

            // When the field showed the mask, getPaymentPreference has already swapped in
            // mOriginalAccountNumber, so this holds the real stored number, not the mask.
            String enteredAccountNumber = ((TmBankAccount)pref.mPaymentInfo).account_number;
            boolean isValidAcctNumber = (enteredAccountNumber.compareToIgnoreCase(mMaskedAccountNumber) == 0) ? true : false;

            if (!isValidAcctNumber ) {
                isValidAcctNumber = (TmUiUtils.isValidAccountNumber(enteredAccountNumber));
            }

            // Example with mask "*****6789" and stored "123456789": both fields showing the mask
            // passes through the first branch. Retyping only the account field as "555556789"
            // leaves confirm equal to the mask but matching neither the stored nor the entered
            // number, so Next is disabled.
            if ( isValidAcctNumber  ) {
                if ( confirmNumber.compareToIgnoreCase(mMaskedAccountNumber) == 0 ){
                    // A newly typed number with the same length and last four digits has the same
                    // mask, so it is compared with the stored number itself.
                    if ( enteredAccountNumber.compareToIgnoreCase(mOriginalAccountNumber) == 0 || ( confirmNumber.compareToIgnoreCase(enteredAccountNumber) == 0) ) {
                        // The empty statement keeps the earlier valid result.
                        ;
                    } else {
                        isValidAcctNumber &= false;
                    }
                } else {
                    isValidAcctNumber &= (confirmNumber.compareToIgnoreCase(enteredAccountNumber) == 0);
                }
            }

            // Replaces the isValid result entirely, so a bank account passes only through this
            // account-number check.
            allValid = isValidAcctNumber;

        }
        next.setEnabled(allValid);
    }

    /**
     * Reads the method from the checked button's tag; with no button checked, or no view found for
     * the id, it returns bank_account.
     */
    public TmPayoutMethod getPaymentMethod() {

        TmPayoutMethod  method = TmPayoutMethod.bank_account;

        int radioId = mPaymentMethod.getCheckedRadioButtonId();
        if ( radioId != -1 ){

            RadioButton rb = (RadioButton)mRootView.findViewById(radioId);
            if ( rb != null ){
                Object tag = rb.getTag();

                // The tag is cast without a check, so every button in mPaymentMethod must carry a
                // TmPayoutMethod tag.
                method = (TmPayoutMethod)tag;
            }
        }

        return method;
    }

    /**
     * Returns the literal "checking" or "savings", not the string resource that
     * showInitialBankingInfo compares against.
     */
    public String getAccountType(){

        RadioButton radioChecking = (RadioButton) mRootView.findViewById(R.id.tmRadioChecking);
        return (radioChecking.isChecked() ?  "checking" : "savings");
    }

    /**
     * Extract a payment pref object from UI
     */
    private TmPaymentPreference getPaymentPreference() {

        // A new preference is built on every call, so callers always see the current widget text;
        // nothing is cached between calls.
        TmPaymentPreference pref = new TmPaymentPreference();

        TmPayoutMethod payoutMethod = getPaymentMethod();

        if (payoutMethod == TmPayoutMethod.bank_account) {

            TmBankAccount bankAccount = new TmBankAccount();

            bankAccount.account_type = getAccountType();
            bankAccount.routing_number = mRoutingNumber.getText().toString().trim();
            String enteredAccountNumber = mAccountNumber.getText().toString().trim();

            // If the user left the mask untouched, the stored unmasked number is used, so the mask
            // itself is never placed in the preference.
            if ( enteredAccountNumber.compareToIgnoreCase(mMaskedAccountNumber) == 0 ){
                bankAccount.account_number = mOriginalAccountNumber;
            } else {
                bankAccount.account_number = enteredAccountNumber;
            }
            pref.mPaymentInfo = bankAccount;

        } else if (payoutMethod == TmPayoutMethod.account_credit) {

            // Account credit carries no user-entered data.
            TmAccountCreditPayment acct = new TmAccountCreditPayment();

            pref.mPaymentInfo = acct;
        } else if ( payoutMethod == TmPayoutMethod.check ){
            TmCheckPayment checkPayment = new TmCheckPayment();
            checkPayment.address = buildAddress();
            pref.mPaymentInfo = checkPayment;
        }

        return pref;
    }

    /**
     * Copies every address and phone field, trimmed, into a new TmAddress.
     */
    private TmAddress buildAddress() {

        TmAddress address = new TmAddress();
        address.line_1 = mAddress1.getText().toString().trim();
        address.line_2 = mAddress2.getText().toString().trim();
        address.city = mCity.getText().toString().trim();
        address.region = mRegion.getText().toString().trim();
        address.postal_code = mPostalCode.getText().toString().trim();
        address.country = mCountry.getText().toString().trim();
        address.home_phone =  mHomePhone.getText().toString().trim();
        address.mobile_phone = mMobilePhone.getText().toString().trim();

        return address;
    }

    @Override
    public void onClick(View v) {

        // Built before any dialog is shown, but only the non-alert path uses it; the dialog's Yes
        // handler rebuilds its own.
        TmPaymentPreference pref = getPaymentPreference();
        boolean showAlert = false;

        TmPayoutMethod newPayoutMethod = getPaymentMethod();

        // Bank details count as changed only when an existing non-empty account number was loaded
        // and the edited object is not equal to the snapshot; a first-time entry never prompts on
        // this ground.
        if ( mExistingBankAccountInfo != null && (newPayoutMethod == TmPayoutMethod.bank_account )) {
            TmBankAccount editedBankInfo = (TmBankAccount)pref.mPaymentInfo;

            if (!TextUtils.isEmpty(mExistingBankAccountInfo.account_number)){
                if ( !editedBankInfo.equals(mExistingBankAccountInfo) ) {
                    showAlert = true;
                }
            }
        }

        TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        TmPayoutMethod  existingPayoutMethod = prefs.getPayoutMethod();

        // Any change of method also prompts. A stored ach compared with the bank_account choice
        // counts as a change here too.
        if ( existingPayoutMethod != newPayoutMethod ){
            showAlert = true;
        }

        if ( showAlert ){

            String titleText = getActivity().getString(R.string.tm_direct_deposit_change_msg_title);
            String bodyText = getActivity().getString(R.string.tm_direct_deposit_change_msg);

            String yesText = getActivity().getString(android.R.string.yes);
            String noText = getActivity().getString(android.R.string.cancel);

            // The dialog is coloured with the context's primary colour and answers through
            // alertDialogOnClickListener.
            TmUiUtils.TmAlertDialog alertDialog = new TmUiUtils.TmAlertDialog(mTmContext.getActivity(), alertDialogOnClickListener, titleText,  bodyText, yesText, noText, mTmContext.getPrimaryColor());
            alertDialog.show(getTmSupportFragmentManager(), "tmAlert");

        } else {
            savePaymentInfo(pref);

        }
    }


    /**
     * Records the chosen preference on the posting preferences obtained from
     * TmAccountManagerProxy, then notifies mCallback.
     */
    private void onPayoutPreferenceSuccess(TmPaymentPreference pref){

        TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        // Assigned only after a successful update, or directly for account credit, so a failed
        // request leaves the stored preference as it was.
        postingPreferences.mPaymentPreference = pref;

        mCallback.onArticleSelected();

    }

    /**
     * For a bank account, re-masks the fields first. Account credit is stored locally; check and
     * bank are sent as an UpdatePayoutPreference request.
     */
    private void savePaymentInfo(TmPaymentPreference pref){

        if ( pref.getPayoutMethod() == TmPayoutMethod.bank_account) {
            // Re-masking with the number being saved updates mOriginalAccountNumber and the mask,
            // so enableDisableNextButton accepts the masked fields afterward.
            String maskedAccountNumber = getAccountNumberForDisplay(((TmBankAccount)pref.mPaymentInfo).account_number);
            mAccountNumber.setText(maskedAccountNumber);
            mConfirmAccountNumber.setText(maskedAccountNumber);
        }

        if ( pref.getPayoutMethod() == TmPayoutMethod.account_credit ) {
            // no update necessary
            onPayoutPreferenceSuccess(pref);
        } else {
            showPleaseWait("Updating Payout Preferences");
            TmPayoutPreference preference = new TmPayoutPreference();

            // The payee is the signed-in member.
            preference.first_name = TmAccountManager.getTmPerson().first_name;
            preference.last_name = TmAccountManager.getTmPerson().last_name;
            preference.payout_method = pref.getPayoutMethod();

            // Exactly one of bank details or address is sent; the other is set to null.
            if ( preference.payout_method  == TmPayoutMethod.bank_account ) {

                preference.bank_account_information = ((TmBankAccount) pref.mPaymentInfo);
                preference.address = null;
            } else if ( preference.payout_method == TmPayoutMethod.check){
                preference.address = ((TmCheckPayment) pref.mPaymentInfo).address;
                preference.bank_account_information = null;
            }


            TmCallerContext callerContext = new TmCallerContext(this.getGenericSalListener(), false);
            // data1 carries the preference to onTmSalSuccess, which passes it on to
            // onPayoutPreferenceSuccess.
            callerContext.data1 = pref;
            callerContext.apiCall = TmApiCall.UpdatePayoutPreference;
            // 5001: account link required
            callerContext.expectedErrorCodes.add(Integer.valueOf(TmErrorCode.CUSTOMER_NEED_TO_LINK_ACCOUNT));
            // The result returns asynchronously; the please-wait shown above is hidden in
            // onPayoutPreferenceFailed on the error path.
            new TmEventManagerEx(this).updatePayoutPreference(callerContext, preference);
        }
    }



    /**
     * Dispatches on apiCall: an update completes the step, while a fetch stores the saved
     * preference and fills the form.
     */
    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {

        if ( callerContext.apiCall == TmApiCall.UpdatePayoutPreference) {
            onPayoutPreferenceSuccess((TmPaymentPreference) callerContext.data1);
        } else if ( callerContext.apiCall == TmApiCall.GetPayoutPreference) {

            // Setting this field is what stops populateBankInfo from issuing further fetches.
            mInitialPayoutPreference = ((TmPayoutPreferenceResultEx)data).payout_preference;
            showInitialBankingInfo(mInitialPayoutPreference);

        }
    }

    /**
     * Only update failures are handled here; a failed GetPayoutPreference is ignored, the field
     * stays null and the next bank selection fetches again.
     */
    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error) {


        if ( callerContext.apiCall == TmApiCall.UpdatePayoutPreference) {
            onPayoutPreferenceFailed(error);
        }
    }

    /**
     * A link-account error code on the first error leads to the link-accounts path; any other
     * failure shows an error dialog unless an alert was already shown for it.
     */
    private void onPayoutPreferenceFailed(TmApiErrorResponse error) {

        hidePleaseWait();
        boolean showError = true;
        // Only the first error in the list is inspected; an empty list goes straight to the error
        // dialog.
        if (error.errors.size() > 0) {
            TmApiError error1 = error.errors.get(0);
            if (error1.error_code == TmErrorCode.CUSTOMER_NEED_TO_LINK_ACCOUNT){
                showError = false;
                showLinkAccounts();
            }
        }

        if (showError){
            // alertShown avoids showing a second dialog for an error that already produced one.
            if ( !error.alertShown )
                showAppDialog2("Error", error.toString());
        }
    }

    /**
     * Flags on the shared posting preferences that account linking is required, then notifies
     * mCallback; the payment preference itself is not stored.
     */
    private void showLinkAccounts() {
        TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        prefs.mLinkAccountRequired = true;
        mCallback.onArticleSelected();
    }

}
