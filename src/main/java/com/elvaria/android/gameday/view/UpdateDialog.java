/*
 * Shows a titleless, non-cancelable, full-width dialog with a caller-supplied message saying the
 * installed version needs an update. The constructor stores both flags before building the views,
 * because the button listeners and the one-button layout read them. When shouldGoToUpdate is true,
 * the yes button opens the store page for this app's package; otherwise the dialog shows a single
 * OK button. canDismiss decides whether closing simply dismisses the dialog or instead posts a
 * CloseAppEvent on the shared bus.
 */
package com.elvaria.android.gameday.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.CloseAppEvent;
import com.elvaria.android.gameday.utils.IntentUtils;

/**
 * Dialog to alert user that the latest version no longer is supported and needs an update.
 */
public class UpdateDialog extends Dialog {

    /**
     * When mCanDismiss is false, the no/OK button never closes the dialog; it only posts
     * CloseAppEvent.
     */
    private boolean mCanDismiss, mShouldGoToUpdate;

    private TextView mContentTextView, mUpdateTitle;
    private Button mYesButton, mNoButton;

    public UpdateDialog(Context context, String content, boolean canDismiss, boolean shouldGoToUpdate) {
        super(context);
        this.mCanDismiss = canDismiss;
        this.mShouldGoToUpdate = shouldGoToUpdate;
        // initDialog must run first: requestWindowFeature has to precede setContentView, and
        // findViewById in initViews only finds views once the layout is set.
        initDialog();
        initViews(content);
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are ignored, so the buttons are the only way out.
        setCancelable(false);
        setContentView(R.layout.dialog_update_app);
        // Applied after setContentView so the dialog spans the screen width and wraps its content
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews(String content) {
        mContentTextView = (TextView) findViewById(R.id.update_content);
        mContentTextView.setText(content);
        mYesButton = (Button) findViewById(R.id.update_yes_button);
        mNoButton = (Button) findViewById(R.id.update_no_button);
        mUpdateTitle = (TextView) findViewById(R.id.update_title);
        initButtons();
    }

    private void initButtons() {
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mShouldGoToUpdate) {
                    dismissDialog();
                } else {
                    goToUpdateLink();
                }
            }
        });
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // With no update target, the dialog becomes informational: only the no button shows,
        // relabelled OK, and it follows the dismissDialog rules.
        if (!mShouldGoToUpdate) {
            mYesButton.setVisibility(View.GONE);
            mNoButton.setText("OK");
            mUpdateTitle.setText("Unsupported Android Version");
        }
    }

    private void dismissDialog() {
        if (mCanDismiss) {
            dismiss();
        } else {
            // The dialog stays open; whatever handles CloseAppEvent decides what happens next.
            BusProvider.getInstance().post(new CloseAppEvent());
        }
    }

    private void goToUpdateLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a view intent for the store details page of the package named in
        // R.string.app_package.
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getString(R.string.app_package)));
        // The activity starts only if something resolves the intent; otherwise the tap does
        // nothing and the dialog remains.
        if (IntentUtils.isIntentAvailable(getContext().getPackageManager(), intent)) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns this app's versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionString() {
        String verName = null;
        try {
            verName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
