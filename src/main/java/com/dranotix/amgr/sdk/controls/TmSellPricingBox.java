/*
 * Builds a compound view where a seller types a payout into the first field and sees a derived
 * buyer amount in a disabled second field, worked out from the ticket group's posting policy.
 * After construction, updateView must be called to bind the context, ticket group, pricing method
 * and amount type. It fills the field from the stored payout, sets labels and tips, validates, and
 * then attaches a digit filter and a text watcher. Each edit goes from the watcher to
 * handleAmountChange, which writes the payout back into the ticket group, checks the price limits
 * and the starting/minimum order, switches the error styling and popup, and reports the result to
 * the registered listener.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TmSellPricingBox extends LinearLayout {
    private static final String TAG = MiscUtils.makeLogTag(TmSellPricingBox.class);

    /**
     * Chooses which payout of the ticket group the box reads and writes, and which cross-check
     * handleAmountChange applies.
     */
    public enum AmountType {
        Starting,
        Minimum,
    }
    View mLLAmount2;
    TextView mAmount1Text, mAmount2Text;
    TmImageView mAmount1Img;
    TmImageView mAmount2Img;
    EditText mAmount1;
    TmLinearLayout mLLAmount1;
    TmLinearLayout mLLAmount21;
    EditText mAmount2;
    private View mRootView;
    private Context mContext;
    private String mAmount1Tip;
    private String mAmount2Tip;
    TmPricingMethod mPricingMethod;
    TmTicketGroupForSale mTicketGroup;
    TmBaseContext mTmContext;
    private AmountType mAmountType;
    /**
     * Holds only the error popup; tip popups are never stored here. Null means no error popup is
     * open, and showInvalidAmountTip builds a new one only in that case.
     */
    TmBetterPopupWindow mPopupWindow = null;
    Object mCallerRef;
    boolean mNotifyExternalListeners = true;
    /**
     * Starts true, so handleAmountChange ignores edits until updateView has finished its setup.
     */
    boolean mIgnoreTextWatcher = true;
    public double mMaxPrice = 0f;
    public double mMinPrice = 0f;


    /**
     * Uses the default locale as it stands when the view is created.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    /**
     * Created once and kept, so later updateView calls reuse it instead of adding another watcher.
     */
    MoneyTextWatcher mAmountTextWatcher = null;
    ITmOnUserEnteredAmount mHostListener;

    public interface ITmOnUserEnteredAmount {
        void onUserAmount(Object caller, TmTicketGroupForSale ticketGroup, boolean isValid, double payout, AmountType amountType);
    }

    public TmSellPricingBox(Context ctx) {
        super(ctx);
        this.doInit(ctx);
    }

    public TmSellPricingBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.doInit(context);
    }

    public TmSellPricingBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.doInit(context);
    }

    /**
     * cRef is passed back unchanged as the caller argument, so one listener can tell several boxes
     * apart.
     */
    public void setOnAmountListener(ITmOnUserEnteredAmount lsn, Object cRef) {
        mHostListener = lsn;
        mCallerRef = cRef;
    }

    /**
     * Validate the amount and update the calculated second amount
     * or show the error state.
     */
    private void updateAmount2AndError(double amount, EditText textView) {

        // isValidAmount also records the result on the ticket group. A valid non-positive amount
        // clears the derived field. An invalid amount clears it too, but shows the error only when
        // positive. Unlike handleAmountChange, nothing is sent to the listener.
        if (this.isValidAmount(amount)) {
            if (amount > 0) {
                double amt2 = getCalculatedAmount2(amount, 1); //shrink!
                String a = currencyFormat.format(amt2 / 1);
                textView.setText(a);
            } else {
                textView.setText("");
            }
            this.removeAmountError();
        } else {
            textView.setText("");
            if (amount > 0) {
                showAmountError(amount, getInvalidAmountToolTipText());
            }
        }
    }


    /**
     * Textbox entry has a calculated second text box
     * that has to be set
     */
    private void handleAmountChange(double amount) {
        // True while updateView pre-fills the field, so setup text neither overwrites the ticket
        // group nor reaches the listener.
        if (mIgnoreTextWatcher) {
            return;
        }

        // The derived amount is written even when the amount turns out invalid, unlike in
        // updateAmount2AndError.
        double amt2 = getCalculatedAmount2(amount, 1);
        String a = currencyFormat.format(amt2 / 1);

        mAmount2.setText(a);

        // Keep our ticket value cache current!
        if (mAmountType == AmountType.Starting) {
            // Stored before validation, so the later starting/minimum comparison, and any later
            // edit in a box for the other type, sees this value.
            mTicketGroup.mStartingPayout = amount;
        } else {
            mTicketGroup.mMinimumPayout = amount;
        }

        boolean isValid = this.isValidAmount(amount);

        // Clearing first closes any open popup, so showAmountError below builds a fresh one
        // carrying the current message.
        this.removeAmountError();
        if (isValid == true) {
            // need to validate starting vs minimum!
            if (mAmountType == AmountType.Starting) {
                // if price is declining and the starting price is less than the minimum price,
                // we have an invalid amount.
                if (mTicketGroup.mPricingMethod == TmPricingMethod.declining && amount < mTicketGroup.mMinimumPayout) {
                    showAmountError(amount, getInvalidMinimumAmountText());
                    notifyExternalListeners(false, amount);
                } else {
                    // The starting price is ok. We good.
                    notifyExternalListeners(true, amount);
                }
            } else {
                // validate that min is less than our current starting price!

                if (amount > mTicketGroup.mStartingPayout) {
                    showAmountError(amount, getInvalidMinimumAmountText());
                    notifyExternalListeners(false, 0);
                } else {
                    notifyExternalListeners(true, amount);
                }
            }
        } else {
            showAmountError(amount, getInvalidAmountToolTipText());
            notifyExternalListeners(false, 0);
        }
    }

    /**
     * Attach the amount watcher once
     */
    private void addTextWatcher(EditText amount1) {

        // Without this guard, each updateView call would stack another watcher and every keystroke
        // would be handled several times.
        if (mAmountTextWatcher == null) {
            mAmountTextWatcher = new MoneyTextWatcher(amount1);
            amount1.addTextChangedListener(mAmountTextWatcher);
        }

    }

    private void notifyExternalListeners(boolean isValid, double amount) {
        if (mNotifyExternalListeners) {
            if (mHostListener != null) {
                mHostListener.onUserAmount(mCallerRef, mTicketGroup, isValid, amount, mAmountType);
            }
        }
    }

    /**
     * Both limits are inclusive. With limits 10.00 and 500.00, both 10.00 and 500.00 pass and 9.99
     * fails. The call always overwrites the ticket group's validity flag as a side effect.
     */
    private boolean isValidAmount(double amount) {
        boolean isValid = true;

        if (amount > mMaxPrice || amount < mMinPrice) {
            isValid = false;
        }
        // Record validity on the ticket group
        mTicketGroup.setIsValid(isValid);
        return isValid;
    }

    private String getInvalidMinimumAmountText() {
        return mTmContext.getActivity().getString(R.string.tm_set_your_price_min_less_than_max_price_error);
    }

    private String getInvalidAmountToolTipText() {
        String amtMax = TmUiUtils.getFormattedAmount(mMaxPrice);
        String amtMin = TmUiUtils.getFormattedAmount(mMinPrice);
        // The message receives the formatted minimum first and the maximum second.
        return mTmContext.getActivity().getString(R.string.tm_set_your_price_min_max_price_error_notification, amtMin, amtMax);
    }

    /**
     * Turn on the error color.
     *
     * The popup with the message is only shown for a positive amount.
     *
     * @param amount
     * @param msgText
     */
    private void showAmountError(double amount, String msgText) {
        // Only the first field's border and text take the error color, while the popup is anchored
        // to the second field.
        int cc = mContext.getResources().getColor(R.color.tm_error_color);
        mLLAmount1.applyBorderColor(cc);
        mAmount1.setTextColor(cc);
        if (amount > 0) {
            showInvalidAmountTip(mAmount2, msgText);
        }
    }

    /**
     * Return to the normal colors and close the error popup
     */
    private void removeAmountError() {
        // Restores the primary border and the theme's edit text color, falling back to 0 if the
        // attribute is missing. The TypedArray is recycled at once, as the framework requires.
        mLLAmount1.applyBorderColor(mTmContext.getPrimaryColor());
        int nTmColor;
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(new int[]{android.R.attr.editTextColor});
        nTmColor = ta.getColor(0, 0);
        ta.recycle();
        mAmount1.setTextColor(nTmColor);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * We calculate the value of Amount2 from the posting policy of the ticket group.
     * @param amount
     * @param shrink
     * @return
     */
    private double getCalculatedAmount2(double amount, int shrink) {
        // Requires the ticket group and its posting policy to be set, so this may only run after
        // updateView has stored them.
        return TmUiUtils.getCalculatedAmount2(this.mTicketGroup.mPostingGroupPolicy.posting_policy, amount, shrink);
    }

    private void doInit(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.tm_sell_pricing_box, this, true);
        // Returning here leaves every child field null, so updateView and the listeners must not
        // run in the layout editor.
        if (isInEditMode()) {
            // layout editor preview: skip wiring up the child views
            return;
        }
        mAmount1 = (EditText) mRootView.findViewById(R.id.tmAmount1);
        mAmount2 = (EditText) mRootView.findViewById(R.id.tmAmount2);
        mAmount1.requestFocus();
        mAmount1.setBackgroundColor(0); //making transparent so we can use our own background
        mAmount2.setBackgroundColor(0); //making transparent so we can use our own background
        mLLAmount1 = (TmLinearLayout) mRootView.findViewById(R.id.tmLLAmount1);
        mLLAmount21 = (TmLinearLayout) mRootView.findViewById(R.id.tmLLAmount21);
        mAmount1Img = (TmImageView) mRootView.findViewById(R.id.tmAmount1Img);
        mAmount2Img = (TmImageView) mRootView.findViewById(R.id.tmAmount2Img);
        mAmount1Img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAmount1Tip(v);
            }
        });
        mAmount2Img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowAmount2Tip(v);
            }
        });

        mAmount1Text = (TextView) mRootView.findViewById(R.id.tmAmount1Text);
        mAmount2Text = (TextView) mRootView.findViewById(R.id.tmAmount2Text);
        mLLAmount2 = mRootView.findViewById(R.id.tmLLAmount2); //buyer price
        // Hidden here and made visible again by onShowBuyersPrice two lines below, so the buyer
        // row ends up shown.
        mLLAmount2.setVisibility(View.GONE);
        // Disabled because it only displays the computed amount and is never typed into.
        mAmount2.setEnabled(false);
        this.onShowBuyersPrice();
        int cb = mContext.getResources().getColor(R.color.tm_gray);
        mLLAmount21.applyBorderColor(cb);
        // Closes the error popup when the view leaves its window and clears the reference, so the
        // next error creates a new popup.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                mPopupWindow = null;
            }

            @Override
            public void onViewAttachedToWindow(View v) {

            }
        });
    }

    /**
     * @param amount
     * @return
     */
    private String getNonFormattedAmount(double amount) {
        // A zero or negative payout gives an empty field instead of "0". Otherwise the first
        // character of the formatted amount is dropped, and callers then strip the commas so the
        // text fits the digit filter.
        if (amount > 0) {
            String a = TmUiUtils.getFormattedAmount(amount);
            a = a.substring(1);
            return a;
        } else {
            return "";
        }
    }

    public void updateView(TmBaseContext context, TmTicketGroupForSale ticketGroup, TmPricingMethod pricingMethod,
                           AmountType amountType, int color) {
        mTmContext = context;
        mPricingMethod = pricingMethod;
        mTicketGroup = ticketGroup;
        mAmountType = amountType;
        // Both flags block reactions while the field is being filled programmatically.
        mNotifyExternalListeners = false;
        mIgnoreTextWatcher = true;
        // Policy prices are in hundredths, e.g. 12550 becomes 125.50. Until this runs both limits
        // are 0, so any positive amount counts as invalid.
        // Divided as double, since 2599 / 100f widens to 25.9899... and would reject a $25.99 payout.
        mMaxPrice = mTicketGroup.mPostingGroupPolicy.posting_policy.maximum_price.value / 100.0;
        mMinPrice = mTicketGroup.mPostingGroupPolicy.posting_policy.minimum_price.value / 100.0;

        mAmount1.requestFocus();
        // Filters are cleared before setText because TextView runs input filters on set text too.
        // A stored value that breaks the 5.2 pattern would otherwise be blanked.
        mAmount1.setFilters(new InputFilter[]{});
        mAmount2.setFilters(new InputFilter[]{});

        String strAmt = "";
        // numbers "0" = nothing
        if (mAmountType == AmountType.Starting) {
            strAmt = this.getNonFormattedAmount(ticketGroup.mStartingPayout);
            strAmt = strAmt.replace(",", "");
            mAmount1.setText(strAmt);

        } else { // alias Minimum
            strAmt = this.getNonFormattedAmount(ticketGroup.mMinimumPayout);
            strAmt = strAmt.replace(",", "");
            mAmount1.setText(strAmt);
        }
        mLLAmount1.applyBorderColor(color);

        Resources res = mTmContext.getActivity().getResources();

        // With any other pricing method, labels and tips keep their values from an earlier call,
        // or stay null on the first call.
        if (mPricingMethod == TmPricingMethod.declining) {
            mAmount2Tip = res.getString(R.string.tm_set_your_price_tip_declining_buyer_sees);
            if (mAmountType == AmountType.Starting) {

                setAmountText(mAmount1Text, R.string.tm_set_your_price_starting_payout);
                setAmountText(mAmount2Text, R.string.tm_set_your_price_buyer_sees);
                mAmount1Tip = res.getString(R.string.tm_set_your_price_tip_declining_starting_payout);

            } else {
                setAmountText(mAmount1Text, R.string.tm_set_your_price_minimum_payout);
                setAmountText(mAmount2Text, R.string.tm_set_your_price_buyer_sees);
                mAmount1Tip = res.getString(R.string.tm_set_your_price_tip_declining_minimum_payout);
            }
        } else if (mPricingMethod == TmPricingMethod.fixed) {
            setAmountText(mAmount1Text, R.string.tm_set_your_price_seller_price_explanation);
            setAmountText(mAmount2Text, R.string.tm_set_your_price_buyer_price_explanation);

            mAmount1Tip = res.getString(R.string.tm_set_your_price_tip_fixed_fixed_you_get);
            mAmount2Tip = res.getString(R.string.tm_set_your_price_tip_fixed_buyer_pays);
        } else if (mPricingMethod == TmPricingMethod.market) {
            setAmountText(mAmount1Text, R.string.tm_set_your_price_you_set);
            setAmountText(mAmount2Text, R.string.tm_set_your_price_buyer_price_explanation);

            mAmount1Tip = res.getString(R.string.tm_set_your_price_tip_market_starting_payout);
            mAmount2Tip = res.getString(R.string.tm_set_your_price_tip_market_buyer_sees);
        }

        mNotifyExternalListeners = true;
        // Re-enabled only after the pre-fill. From here on, typing reaches handleAmountChange, but
        // the validation below does not, because it sets the second field, not the watched one.
        mIgnoreTextWatcher = false;

        // Validates the stored payout at once, so an out-of-range value shows its error as soon as
        // the view is bound.
        if (mAmountType == AmountType.Starting) {
            // Validate
            this.updateAmount2AndError(ticketGroup.mStartingPayout, mAmount2);

        } else {
            // Validate
            this.updateAmount2AndError(ticketGroup.mMinimumPayout, mAmount2);
        }


        // Added only after the pre-fill so that setup text is not filtered. It limits typing to 5
        // whole digits and 2 decimals.
        mAmount1.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(5, 2)
        });
        this.addTextWatcher(mAmount1);

        mTmContext.applyTmStyle(this);
    }

    private void setAmountText(TextView v, int id) {
        TmUiUtils.TmLeftRightTextFormatter formatter = new TmUiUtils.TmLeftBoldRightNormalSmallerTextFormatter();
        // The label is shown bold on the left, with the shared ratio text in smaller normal type
        // on the right.
        String left = mTmContext.getActivity().getString(id) + " "; // trailing space separates the two parts
        String right = mTmContext.getActivity().getString(R.string.tm_set_your_price_price_ratio);

        formatter.showText(mTmContext.getActivity(), v, left, right, false);
    }

    /**
     * Show the buyer price row
     */
    private void onShowBuyersPrice() {
        mLLAmount2.setVisibility(View.VISIBLE);
    }

    /**
     * display a choosy icon info popup immediate to the view requested by caller
     *
     * @param v - view control which called event
     */
    private void onShowAmount1Tip(View v) {
        showAmountTip(v, mAmount1Tip);
    }

    private void onShowAmount2Tip(View v) {
        showAmountTip(v, mAmount2Tip);
    }

    /**
     * display a choosy icon info popup immediate to the view requested by caller
     *
     * @param v - view control which called event
     */
    private void showAmountTip(View v, String tip) {
        // Create the popup menu on top of the view that called us
        TmBetterPopupWindow popup = new TmBetterPopupWindow(v);
        // The show this popup
        LayoutInflater inflater = (LayoutInflater) mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressWarnings("deprecation")
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.tm_sell_amount_tip, null);
        TextView tv = (TextView) layout.findViewById(R.id.tmTipText);
        tv.setText(tip);
        popup.setContentView(layout);
        popup.showLikePopDownMenu();
    }

    private void showInvalidAmountTip(View v, String amountToolTip) {
        // While an error popup is open, further errors keep the popup and its original message.
        // handleAmountChange clears it beforehand so the text stays current.
        if (mPopupWindow == null) {
            // Create the popup menu on top of the view that called us
            mPopupWindow = new TmBetterPopupWindow(v);
            // The show this popup
            LayoutInflater inflater = (LayoutInflater) mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressWarnings("deprecation")
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.tm_sell_amount_error_popup, null);
            TextView tv = (TextView) layout.findViewById(R.id.tmAmountErrorPopupText);
            tv.setText(amountToolTip);
            mPopupWindow.setContentView(layout);
            // Shown with a vertical offset of -200 from the anchor instead of directly below it.
            mPopupWindow.showLikePopDownMenu(0, -200);
        }
    }


    public class DecimalDigitsInputFilter implements InputFilter {

        private Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {

            // With (5, 2): "12345.67" and "12,5" match, "123456" and "1.234" do not. The empty
            // string and a lone "." or "," also match.
            String patternString = "^\\d{0," + digitsBeforeZero + "}([\\.,](\\d{0," + digitsAfterZero + "})?)?$";

            mPattern = Pattern.compile(patternString);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Builds the text as it would read after the edit. Example: dest "12.3" with "45"
            // appended gives "12.345", which fails the pattern.
            String newString = dest.toString().substring(0, dstart) +
                    source.toString().substring(start, end) +
                    dest.toString().substring(dend, dest.toString().length());

            Matcher matcher = mPattern.matcher(newString);
            // Returning "" discards the proposed change, while null below accepts it unchanged.
            if(!matcher.matches())
                return "";

            return null;
        }

    }


    public class MoneyTextWatcher implements TextWatcher {

        /**
         * Holds the field weakly, and afterTextChanged does nothing once the field has been
         * collected.
         */
        private final WeakReference<EditText> editTextWeakReference;

        public MoneyTextWatcher(EditText editText) {
            editTextWeakReference = new WeakReference<EditText>(editText);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
         * int, int, int)
         */
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
         * int,
         * int, int)
         */
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        /*
         * (non-Javadoc)
         *
         * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
         */
        @Override
        public void afterTextChanged(final Editable editable) {
            final EditText editText = editTextWeakReference.get();
            if (editText == null) return;

            String s = editable.toString();
            // Detached while the change is handled and reattached at the end, so any change to
            // this field during handling does not re-enter the watcher.
            editText.removeTextChangedListener(this);

            try {
                if (!TextUtils.isEmpty(s)) {
                    // The filter accepts "," as the decimal separator, so it is read as ".".
                    // Text the filter allows but Double cannot parse, such as ".", throws here.
                    // The exception is caught below and the change is ignored.
                    double p = Double.valueOf(s.replace(',', '.'));
                    TmSellPricingBox.this.handleAmountChange(p);
                } else {
                    // An empty field counts as a payout of 0, which is stored and validated. With
                    // a positive minimum, 0 is invalid: the field turns to the error color, but no
                    // popup opens.
                    TmSellPricingBox.this.handleAmountChange(0);
                    // Clears the derived field after handleAmountChange has written the formatted
                    // amount for 0 into it.
                    TmSellPricingBox.this.mAmount2.setText("");

                }

            } catch (final Exception e) {
                // Any parse failure is only logged, leaving the ticket group and the second field
                // as they were.
                e.printStackTrace();

            }

            // Runs even after an exception, so the watcher stays attached for the next edit.
            editText.addTextChangedListener(this);

        }
    }


}
