/*
 * Offers a choice between resetting the Ticketmaster password and the team account password. Each
 * choice posts its own marker event on the Otto bus through BusProvider. Neither choice closes the
 * dialog; only the positive button, labelled Cancel, does. After the dialog is shown, its window
 * width is forced to a fixed dp value and the Cancel text is tinted with the app's primary color.
 */
package com.dranotix.amgr.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.twotoasters.servos.util.DensityUtils;
import com.twotoasters.servos.util.otto.BusProvider;

public class ResetPasswordDialog extends DialogFragment {
    /**
     * Target window width in dp; it is converted to pixels and rounded before being applied.
     */
    private static final float WIDTH_DP = 300;

    /**
     * Empty marker events that carry no data, so subscribers can tell the two choices apart only
     * by type.
     */
    public static class ResetTicketmasterPasswordEvent{}
    public static class ResetTeamAccountPasswordEvent{}

    /**
     * The public no-argument constructor lets the fragment framework recreate this dialog.
     */
    public ResetPasswordDialog(){}

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = View.inflate(getActivity(), R.layout.dialog_reset_password, null);
        setupButtons(content);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_reset_password_title))
                .setView(content)
                .setPositiveButton(R.string.tm_cancel, null)
                .create();

        // The dialog must be shown before the next two lines run: AlertDialog creates its buttons
        // on show, so getButton would return null earlier.
        dialog.show();
        // Only the width changes; the height is copied from the window's current attributes.
        dialog.getWindow().setLayout(Math.round(DensityUtils.dpToPx(WIDTH_DP)), dialog.getWindow().getAttributes().height);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AmgrGlobal.getInstance().getPrimaryColor());

        return dialog;
    }

    private void setupButtons(View content) {
        content.findViewById(R.id.btn_ticketmaster_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dismiss follows the post, so the dialog stays open while subscribers react to
                // the event.
                BusProvider.post(new ResetTicketmasterPasswordEvent());
            }
        });

        Button teamButton = (Button) content.findViewById(R.id.btn_team_account);
        teamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.post(new ResetTeamAccountPasswordEvent());
            }
        });
        // The team name from the global config is inserted into the formatted button label.
        teamButton.setText(getString(R.string.landing_my_team_account, AmgrGlobal.getInstance().getConfig().getTeamName()));
    }
}
