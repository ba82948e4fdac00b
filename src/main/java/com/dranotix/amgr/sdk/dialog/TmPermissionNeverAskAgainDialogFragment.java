/*
 * Tells the user that a permission was refused with "never ask again" and offers two choices. The
 * positive button asks the target fragment to open the app's settings page, but only when that
 * fragment is a TmTransferRecipientFragment. The negative button dismisses the dialog. The caller
 * must set the target fragment with setTargetFragment for the positive button to have any effect.
 */
package com.dranotix.amgr.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.fragment.TmTransferRecipientFragment;
import com.dranotix.amgr.sdk.helpers.MiscUtils;

public class TmPermissionNeverAskAgainDialogFragment extends DialogFragment {
    final static String TAG = MiscUtils.makeLogTag(TmPermissionNeverAskAgainDialogFragment.class);

    /**
     * The factory takes no arguments, so the dialog has nothing to restore when the framework
     * recreates it.
     */
    public static TmPermissionNeverAskAgainDialogFragment newInstance()
    {
        return new TmPermissionNeverAskAgainDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog =
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.permission_never_ask_again_dialog_title)
                        .setMessage(R.string.permission_never_ask_again_dialog_description)
                        .setPositiveButton(R.string.permission_never_ask_again_dialog_positive,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        doPositiveAction();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.permission_never_ask_again_dialog_negative,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dismiss();
                                    }
                                }
                        )
                        .create();
        return dialog;
    }

    private void doPositiveAction() {
        // Returns null when no target was set. instanceof is false for null, so the click then
        // does nothing beyond closing the dialog.
        Fragment target = getTargetFragment();
        if (target instanceof TmTransferRecipientFragment) {
            ((TmTransferRecipientFragment)target).launchAppInfoSettingsPage();
        }
    }


}
