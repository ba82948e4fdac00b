/*
 * Shows an alert dialog that asks for a validation code and offers Continue, Resend email and
 * Cancel buttons. Each button forwards to the listener given to newInstance. Continue also passes
 * along the text currently in the code field. Every handler checks the listener for null first,
 * because a recreated instance has none.
 */
package com.dranotix.amgr.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dranotix.amgr.sdk.R;

public class LinkAccountDialogFragment extends DialogFragment {
    /**
     * Callbacks for the three buttons. onLinkAccountContinue receives the field's text exactly as
     * typed: it is not trimmed or validated, and it can be an empty string.
     */
    public interface LinkAccountDialogListener {
        void onLinkAccountResendEmail();
        void onLinkAccountContinue(String code);
        void onLinkAccountCancel();
    }

    LinkAccountDialogListener listener;
    /**
     * Assigned in onCreateDialog and read only by the Continue handler, which can run only after
     * the dialog has been built.
     */
    EditText validateCodeText;

    /**
     * The listener is kept only in this field. It is not put in the arguments Bundle, so only an
     * instance built here has one; in a recreated instance the buttons only close the dialog.
     */
    public static LinkAccountDialogFragment newInstance(LinkAccountDialogListener listener) {
        LinkAccountDialogFragment frag = new LinkAccountDialogFragment();
        frag.listener = listener;
        return frag;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_link_acct, null);
        // Looked up before the builder is set up so that the Continue click handler can capture
        // the field.
        validateCodeText = (EditText) v.findViewById(R.id.validation_code);

        builder.setView(v)
                .setTitle(R.string.link_your_account)
                .setMessage(R.string.link_acct_msg)
                .setPositiveButton(R.string.tm_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            // getText().toString() gives "" when nothing was typed, and that empty
                            // code is still passed to the listener.
                            listener.onLinkAccountContinue(validateCodeText.getText().toString());
                        }
                    }
                })
                .setNeutralButton(R.string.tm_resend_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onLinkAccountResendEmail();
                        }
                    }
                })
                .setNegativeButton(R.string.tm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onLinkAccountCancel();
                        }
                    }
                });


        // The buttons get no dismiss handling here; AlertDialog closes itself after any of its
        // buttons is clicked.
        return builder.create();
    }
}
