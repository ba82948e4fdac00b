/*
 * Links an account by means of a verification code. Continue sends the trimmed code through
 * TmEventManagerEx.doAccountLink, and Resend asks for a new link email. Both requests carry a
 * TmCallerContext whose apiCall tag lets onTmSalSuccess tell the two results apart. A successful
 * link hands control to the waiting listener if setWaitingListener supplied one, and otherwise to
 * mCallback; Cancel goes home.
 */
package com.dranotix.amgr.sdk.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.objects.TmApiCall;

public class TmAccountLinkFragment extends TmWizardBaseFragment {
    TextView mVerificationCode;
    TextView mCancelBtn;
    TextView mContinueBtn;
    /**
     * Optional; when it is set, it is told once linking succeeds, in place of mCallback.
     */
    private TmWaitingListener mWaitingListener;
    /**
     * Context supplied along with the listener and handed back unchanged in onWorkDone, rather
     * than the context of the link call itself.
     */
    private TmCallerContext mOriginalCallerContext;

    /**
     * Must be called before the link succeeds to take effect; a null listener makes success fall
     * back to mCallback.onArticleSelected.
     */
    public void setWaitingListener(TmWaitingListener listener, TmCallerContext callerContext)
    {
        mWaitingListener = listener;
        mOriginalCallerContext = callerContext;
    }

    public static TmAccountLinkFragment newInstance(){
        TmAccountLinkFragment f = new TmAccountLinkFragment();
        return f;
    }

    @Override
    int getLayout(){return R.layout.tm_account_link;} 
    @Override
    public void bindWidgets(View rootView)
    {
        mVerificationCode = (TextView)rootView.findViewById(R.id.tmCode);

        mCancelBtn = (TmButton) mRootView.findViewById(R.id.tmLeftBtn);
        mContinueBtn = (TmButton) mRootView.findViewById(R.id.tmRightBtn);
        // Continue stays disabled until the code field holds at least one non-whitespace character. The watcher
        // below toggles it.
        mContinueBtn.setEnabled(false);

        // Attached after Continue is disabled, so the button turns on only when the user types a
        // code.
        attachWatchers();

        mCancelBtn.setText(getString(R.string.tm_cancel));
        mContinueBtn.setText(getString(R.string.tm_continue));

        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        TmButton resendBtn = (TmButton)mRootView.findViewById(R.id.tmBtnResend);
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendMail();
            }
        });
    }

    private void onContinue()
    {
        showPleaseWait("Linking Account");
        // A new context for each request; apiCall is set next so onTmSalSuccess knows which call
        // finished.
        TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);

        callerContext.apiCall = TmApiCall.LinkAccount;
        TmEventManagerEx eventManager = new TmEventManagerEx(this);
        // The code is trimmed here; the watcher enables Continue only when the trimmed code is
        // non-empty.
        eventManager.doAccountLink(callerContext , mVerificationCode.getText().toString().trim());
    }

    private void onResendMail()
    {
        showPleaseWait("Requesting Account Link Email");
        TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);

        callerContext.apiCall = TmApiCall.RequestAccountLinkEmail;
        TmEventManagerEx eventManager = new TmEventManagerEx(this);
        // Uses the same listener path as linking, but the RequestAccountLinkEmail tag makes
        // success show a dialog instead of finishing the step.
        eventManager.requestAccountLinkEmail(callerContext);
    }

    private void attachWatchers() {
        mVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every change, so clearing the field disables Continue again; for
                // example, "  " trims to length 0 and keeps it disabled, while " 12 " trims to
                // "12" and enables it.
                if (s.toString().trim().length() > 0)
                    mContinueBtn.setEnabled(true);
                else
                    mContinueBtn.setEnabled(false);
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* DO NOTHING */}
            @Override public void afterTextChanged(Editable s) {/* DO NOTHING */}
        });

    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        hidePleaseWait();
        // This fragment sets only two apiCall values, so any result not tagged
        // RequestAccountLinkEmail is treated as a completed link.
        if (callerContext.apiCall == TmApiCall.RequestAccountLinkEmail)
            showAppDialog("Account Link Email successfully requested.");
        else
        {
            if (mWaitingListener != null)
                mWaitingListener.onWorkDone(mOriginalCallerContext);
            else
                mCallback.onArticleSelected();
        }
    }

    private void onCancel()
    {
        // Leaves the screen through goHome without calling the waiting listener.
        goHome("");
    }

    @Override
    public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(true);
    }
}
