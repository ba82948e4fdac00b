/*
 * A titled two-button alert built from resource ids in the fragment arguments. The positive
 * button, labelled with the forgot-password string, posts ForgotPasswordForgotEvent. The negative
 * button and onCancel both post ForgotPasswordCancelEvent. Button clicks dismiss without calling
 * onCancel, so each close posts exactly one of the two events.
 */
package com.dranotix.amgr.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.fragment.TmAccountLoginFragment;
import com.twotoasters.servos.util.otto.BusProvider;

/**
 * Offered after a failed login: "forgot password" posts ForgotPasswordForgotEvent, cancelling
 * (button or back) posts ForgotPasswordCancelEvent, both on the bus.
 */
public class ForgotPasswordDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Use this factory: onCreateDialog reads title and message from the arguments and fails
     * without them.
     */
    public static ForgotPasswordDialogFragment newInstance(int titleRes, int messageRes) {
        ForgotPasswordDialogFragment frag = new ForgotPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments hold resource ids as ints, so setTitle and setMessage take their
        // resource-id overloads here.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(R.string.tm_login_forgot_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BusProvider.post(new TmAccountLoginFragment.ForgotPasswordForgotEvent());
                    }
                })
                .setNegativeButton(R.string.tm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BusProvider.post(new TmAccountLoginFragment.ForgotPasswordCancelEvent());
                    }
                })
                .create();
    }

    /**
     * Runs for back presses and outside touches, giving them the same outcome as the cancel
     * button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        BusProvider.post(new TmAccountLoginFragment.ForgotPasswordCancelEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both buttons exist only once super.onStart has shown the dialog; each then gets the
        // app's primary color.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AmgrGlobal.getInstance().getPrimaryColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AmgrGlobal.getInstance().getPrimaryColor());
    }
}
