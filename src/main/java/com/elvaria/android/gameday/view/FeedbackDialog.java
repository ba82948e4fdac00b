/*
 * A cancellable, untitled dialog that lists feedback subjects from a string array. When one is
 * tapped, it records in the default shared preferences that the rate-and-review choice has been
 * made, opens an email draft addressed to the app config's feedback recipient, and dismisses
 * itself. The close button only dismisses. The constructor sets up the window, then the views,
 * then resets the rate-review counter key when the closed flag is stored as false.
 */
package com.elvaria.android.gameday.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.model.appconfig.AppConfig;

/**
 * Implementation of a reusable Feedback Dialog for use throughout the application.
 */
public class FeedbackDialog extends Dialog {

    /**
     * Keys in the default shared preferences. The dialog writes all three but reads only
     * FEEDBACK_DIALOG_CLOSED.
     */
    public static final String SHOW_RATE_REVIEW_DIALOG_KEY = "show_rate_review_dialog_key";
    public static final String FEEDBACK_DIALOG_CLOSED = "review_dialog_closed";
    public static final String RATE_REVIEW_SELECTION_HAS_BEEN_MADE = "rate_review_selection_has_been_made";

    private Button mCloseButton;
    private ListView mListView;

    /**
     * Creates the feedback dialog.
     * @param context
     *              Activity context.
     * @param app
     *              Application used to look up the feedback address.
     */
    public FeedbackDialog(Context context, final GamedayApplication app) {
        super(context);

        // initDialog must run before initViews, because setContentView creates the views that
        // initViews looks up.
        initDialog();
        initViews(app);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Ensure that the dialog is not unintentionally triggered in the future
        boolean isFeedbackClosed = sharedPreferences.getBoolean(FEEDBACK_DIALOG_CLOSED, true);
        // A missing closed flag reads as true, so the counter is reset to 0 only when the flag was
        // explicitly stored as false.
        if(!isFeedbackClosed){
            sharedPreferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, 0).commit();
        }
    }

    private void initDialog(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
        setContentView(R.layout.dialog_feedback);
    }

    /**
     * Throws IllegalStateException if the layout lacks close_btn or feedback_list, before any
     * listener is attached.
     */
    private void initViews(final GamedayApplication app){
        mCloseButton = (Button) this.findViewById(R.id.close_btn);
        mListView = (ListView) this.findViewById(R.id.feedback_list);
        // Error checking here because of custom layouts
        if(mCloseButton == null){
            throw new IllegalStateException("Custom layouts must utilize a Button view with an ID of 'close_btn");
        } else if(mListView == null){
            throw new IllegalStateException("Custom layouts must utilize a ListView with an ID of 'feedback_list'");
        }

        initButton();
        initList(app);
    }

    private void initList(final GamedayApplication app){
        // Each row comes from feedback_list_item. The click handler depends on this, since it
        // casts the tapped view to TextView to read the subject.
        mListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.feedback_list_item, getContext().getResources().getStringArray(R.array.settings_feedback_subjects)));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ensure that the dialog is not unintentionally triggered in the future
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Stores 6 as the counter and sets both flags to true, each in its own synchronous
                // commit, before the email is launched and the dialog is dismissed.
                sharedPreferences.edit().putInt(SHOW_RATE_REVIEW_DIALOG_KEY, 6).commit();
                sharedPreferences.edit().putBoolean(RATE_REVIEW_SELECTION_HAS_BEEN_MADE, true).commit();
                sharedPreferences.edit().putBoolean(FEEDBACK_DIALOG_CLOSED, true).commit();
                sendFeedbackEmail(((TextView) view).getText().toString(), app);

                dismiss();
            }
        });
    }

    /**
     * Does nothing when the app, its state or its config is missing, or when the config metadata
     * has no "feedback" key. Otherwise the subject joins the chosen item, the product type and the
     * upper-cased school code with ": ", e.g. "Question: " + product type + ": " + school code.
     */
    private void sendFeedbackEmail(final String emailSubjectType, final GamedayApplication app) {
        if(app == null || app.getAppState() == null || app.getAppState().getAppConfig() == null) {
            return;
        }

        AppConfig appConfig = app.getAppState().getAppConfig();
        if(appConfig.getMetadata().containsKey("feedback")) {
            String recipient = appConfig.getMetadata().get("feedback").toString();
            String version = getVersionName();

            String subject = emailSubjectType + ": " + getContext().getString(R.string.product_type) + ": " + getContext().getString(R.string.school_code).toUpperCase();

            // The body starts with three empty lines, followed by the app name, the version (left
            // out when getVersionName returns null), the device maker and model, and the Android
            // release.
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            builder.append("\n");
            builder.append("\n");
            builder.append("App Name: " + getContext().getString(R.string.app_name));
            builder.append("\n");

            if(version != null) {
                builder.append("App Version: " + version);
                builder.append("\n");
            }

            builder.append("Device Type: " + Build.MANUFACTURER + " " + Build.MODEL);
            builder.append("\n");
            builder.append("Device OS Version: Android " + android.os.Build.VERSION.RELEASE);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());

            // The email activity is started only if IntentUtils reports that some app can handle
            // the intent; otherwise nothing is shown.
            if (IntentUtils.isIntentAvailable(getContext().getPackageManager(), emailIntent)) {
                getContext().startActivity(emailIntent);
            }
        }
    }

    private void initButton(){
        mCloseButton.setText(R.string.dialog_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns the installed package's versionName, or null if the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
