/*
 * Shows a modal prompt asking the user to rate the app, send feedback, be asked later or never be
 * asked again. Each of the four buttons writes its choice to the default SharedPreferences and
 * then dismisses the dialog. The prompt is not cancelable, so one of these buttons is the only way
 * to close it. The public key constants name the preference entries the buttons write.
 */
package com.elvaria.android.gameday.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.utils.IntentUtils;

public class RateReviewDialog extends Dialog {

    /**
     * Key for an integer counter that the ask-me-later button resets to 0.
     */
    public static final String SHOW_RATE_REVIEW_DIALOG_KEY = "show_rate_review_dialog_key";
    /**
     * Key for a boolean set to true by rate and don't-ask-again and reset to false by
     * send-feedback.
     */
    public static final String RATE_REVIEW_SELECTION_HAS_BEEN_MADE = "rate_review_selection_has_been_made";
    /**
     * Key for a boolean that send-feedback sets to false just before it opens the feedback dialog.
     */
    public static final String FEEDBACK_DIALOG_CLOSED = "review_dialog_closed";

    // UI references

    private TextView mDialogHeading;
    private Button mRate, mSendFeedback, mAskMeLater, mDontAskAgain;
    private FeedbackDialog mFeedbackDialog;

    public RateReviewDialog(Context context, final GamedayApplication application) {

        super(context);
        // The platform requires window features to be requested before setContentView, so this
        // call must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false); // can only be dismissed by one of the options defined below., not by back button or touch-outside
        setContentView(R.layout.dialog_rate_review);

        // Layout is set after the content view so the dialog spans the full screen width while its
        // height wraps its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialogHeading = (TextView) findViewById(R.id.dialog_rate_review_heading);
        // Builds the heading by joining the title string and the app name with a single space.
        mDialogHeading.setText(getContext().getString(R.string.dialog_rate_review_title) + " " + getContext().getString(R.string.app_name));

        initButtons(application);
    }

    private void initButtons(final GamedayApplication application) {

        // Rate!
        mRate = (Button) findViewById(R.id.dialog_rate_button);
        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a view intent for the app's store page, using the package name from the
                // app_package string.
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getString(R.string.app_package)));

                // The activity is started only if IntentUtils.isIntentAvailable reports a handler,
                // but the selection flag below is written either way.
                if (IntentUtils.isIntentAvailable(getContext().getPackageManager(), intent)) {
                    getContext().startActivity(intent);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // commit writes synchronously, so the flag is stored before the dialog closes.
                preferences.edit().putBoolean(RATE_REVIEW_SELECTION_HAS_BEEN_MADE, true).commit();

                RateReviewDialog.this.dismiss();
            }
        });

        // Launch feedback dialog
        mSendFeedback = (Button) findViewById(R.id.dialog_send_feedback);
        mSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The two flags are written through separate editors, each committed on its own.
                preferences.edit().putBoolean(FEEDBACK_DIALOG_CLOSED, false).commit();
                preferences.edit().putBoolean(RATE_REVIEW_SELECTION_HAS_BEEN_MADE, false).commit(); // reset the selection flag
                // The feedback dialog receives the same application object and is shown before
                // this dialog dismisses itself.
                mFeedbackDialog = new FeedbackDialog(getContext(), application);
                mFeedbackDialog.show();
                RateReviewDialog.this.dismiss();
            }
        });

        // "ASK ME LATER"
        mAskMeLater = (Button) findViewById(R.id.dialog_ask_me_later);
        mAskMeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Only the counter is reset; the selection flag is left unchanged.
                preferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, 0).commit(); // reset the counter

                RateReviewDialog.this.dismiss();
            }
        });

        // "DON'T ASK AGAIN"
        mDontAskAgain = (Button) findViewById(R.id.dialog_dont_ask_again);
        mDontAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Writes the same flag as the rate button but opens nothing.
                preferences.edit().putBoolean(RATE_REVIEW_SELECTION_HAS_BEEN_MADE, true).commit();

                RateReviewDialog.this.dismiss();
            }
        });
    }

}
