/*
 * A one-button alert whose message is a string resource id passed through the fragment arguments.
 * The bus event is posted from two places, the OK click and onCancel. A dismiss by OK does not run
 * onCancel, so each close posts the event once.
 */
package com.dranotix.amgr.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.fragment.TmAccountForgotPasswordFragment;
import com.twotoasters.servos.util.otto.BusProvider;

/**
 * Shows why a password reset failed. OK or back posts CredentialErrorDialogFragmentEvent on the
 * bus, so the email field can be corrected.
 */
public class CredentialErrorDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * Create through this factory: onCreateDialog reads the message from the arguments, which a
     * bare constructor leaves null.
     */
    public static CredentialErrorDialogFragment newInstance(int messageRes) {
        CredentialErrorDialogFragment frag = new CredentialErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageRes);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BusProvider.post(new TmAccountForgotPasswordFragment.CredentialErrorDialogFragmentEvent());
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        BusProvider.post(new TmAccountForgotPasswordFragment.CredentialErrorDialogFragmentEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, and the button exists only after that, so the color is
        // set after that call.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AmgrGlobal.getInstance().getPrimaryColor());
    }
}
