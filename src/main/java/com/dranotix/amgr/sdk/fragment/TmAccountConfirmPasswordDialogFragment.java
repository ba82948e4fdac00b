package com.dranotix.amgr.sdk.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.objects.TmFonts;

/**
 * Dialog to confirm the user's credentials when saving their account changes
 */
public class TmAccountConfirmPasswordDialogFragment extends TmBaseDialogFragment {

    private TmEditText mTxtConfirmPassword;      /// User's password
    private TmButton mBtnSaveChanges;       /// OK button
    private TmButton mBtnCancel;            /// Cancel button
    private OnConfirmPasswordDialogListener mListener; /// @see OnConfirmPasswordDialogListener

    /**
     * Prepare to process click events in this dialog
     * @param listener Listener to accept click events
     */
    public void setOnConfirmPasswordDialogListener(OnConfirmPasswordDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayout() {
        return R.layout.tm_account_confirm_password_dialog;
    }

    @Override
    protected void bindWidgets(View rootView) {
        getHandles(rootView);
        attachListeners();
        setValues();
        // Focus starts on the password field so the user can type at once.
        mTxtConfirmPassword.requestFocus();
    }

    /**
     * Get references to widgets included in the dialog
     * @param rootView Root view for all controls
     */
    private void getHandles(View rootView) {
        mTxtConfirmPassword = (TmEditText)rootView.findViewById(R.id.txt_confirm_password);
        mBtnSaveChanges = (TmButton)rootView.findViewById(R.id.tmBtnSaveChanges);
        mBtnCancel = (TmButton)rootView.findViewById(R.id.tmBtnCancel);
    }

    /**
     * Attach event handler code to controls on the form
     */
    private void attachListeners() {
        mTxtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Make the save button opaque if data entry is present
                updateButtonTransparency();
                // An empty field uses the hint font and typed text uses the default font, so the
                // two look different.
                if(0 == s.length()) {
                    mTmContext.updateFont(mTxtConfirmPassword, TmFonts.FontType.HINT);
                } else {
                    mTmContext.updateFont(mTxtConfirmPassword, TmFonts.FontType.DEFAULT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both click handlers dereference mListener, so setOnConfirmPasswordDialogListener
                // must be called before the dialog is shown. The listener runs before the dialog
                // is dismissed.
                mListener.onConfirmPasswordDialogNegativeClick();
                dismiss();
            }
        });
        mBtnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed password is passed to the listener as a plain String.
                mListener.onConfirmPasswordDialogPositiveClick(mTxtConfirmPassword.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Initialize values of controls
     */
    private void setValues() {
        applyTmOpaqueStyle(mBtnCancel);
    }

    /**
     * The style changes only when the field crosses between empty and non-empty: transparent while
     * empty, opaque once it has input. It is not reapplied on every keystroke.
     */
    private void updateButtonTransparency() {
        if(mBtnSaveChanges.isTransparent()) {
            if (mTxtConfirmPassword.inputLength() > 0) {
                applyTmOpaqueStyle(mBtnSaveChanges);
            }
        }
        else {
            if (mTxtConfirmPassword.inputLength() == 0) {
                applyTmTransparentStyle(mBtnSaveChanges);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Indicates to the Activity which holds this dialog the events that the
     * owner will be required to process
     */
    public interface OnConfirmPasswordDialogListener {
        void onConfirmPasswordDialogPositiveClick(String password);     /// User clicked "Save changes", user input forwarded
        void onConfirmPasswordDialogNegativeClick();                    /// User clicked "Cancel"
    }
}
