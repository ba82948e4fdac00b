/*
 * A titled alert with one OK button, built from two string resource ids in the fragment arguments.
 * OK dismisses it and posts CredentialResetDialogFragmentEvent. With cancelling turned off there
 * is no other close path, and there is no onCancel handler.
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
 * Tells the user that the password reset was requested. It can only be closed with OK, which
 * posts CredentialResetDialogFragmentEvent on the bus.
 */
public class CredentialsResetDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Title and message must come through this factory, since onCreateDialog reads both from the
     * arguments.
     */
    public static CredentialsResetDialogFragment newInstance(int titleRes, int messageRes) {
        CredentialsResetDialogFragment frag = new CredentialsResetDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_MESSAGE, messageRes);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // Makes back presses and outside touches do nothing, so the bus event is posted only from
        // the OK click.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMessage(getArguments().getInt(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BusProvider.post(new TmAccountForgotPasswordFragment.CredentialResetDialogFragmentEvent());
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The positive button is created when super.onStart shows the dialog, so it is colored
        // after that call.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AmgrGlobal.getInstance().getPrimaryColor());
    }
}
