package com.dranotix.amgr.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmCheckBox;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.controls.TmTextView;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmFonts;

/**
 * Class used for saving app level information
 */
public class TmBaseContext {
    /**
     * Public so callers can switch it directly; useLocalData() only reads it.
     */
    public boolean mUseLocalData = false;
    /**
     * True only from the moment showPleaseWaitDialog creates a dialog until hidePleaseWaitDialog
     * runs.
     */
    protected boolean mBusy = false;

    private Activity mHostActivity = null;
    private Drawable mTransparentButtonBackground;
    private int mTransparentButtonTxtColor;
    private int mOpaqueButtonTxtColor;

    private ProgressDialog mProgressDialog;
    private Typeface mHintTypeface;
    private Typeface mDefaultTypeface;

    /**
     * Get the configured primary color from the Amgr Global attribute singleton
     * @return Primary color. If nothing found, will return 0
     */
    public int getPrimaryColor() {
        final AmgrGlobal g = AmgrGlobal.getInstance();
        // Without the AmgrGlobal singleton this yields 0, which as an ARGB color int is fully
        // transparent, and callers apply it unchanged.
        return g != null ? g.getConfig().getPrimaryColor() : 0;
    }

    /**
     * Whether local data should be used instead of data from a server.
     * @return True if local data is used, False otherwise
     */
    public boolean useLocalData() {
        return mUseLocalData;
    }

    /**
     * Initialize the base context
     * @param activity - Current activity context
     */
    public TmBaseContext(Activity activity) {
        mHostActivity = activity;
    }

    /**
     * Get the fragment manager associated with this context's host activity
     * @return - Fragment manager object
     */
    public FragmentManager getSupportFragmentManager() {
        // Null when the host is a plain Activity, so callers must check before use.
        return mHostActivity instanceof FragmentActivity ? ((FragmentActivity)mHostActivity).getSupportFragmentManager() : null;
    }

    /**
     * Get the host activity associated with this context
     * @return - Associated activity
     */
    public Activity getActivity() {
        return mHostActivity;
    }

    /**
     * Utility method for showing a generic alert dialog message
     * @param messageId - String resource id for the message to display
     */
    public void showAppDialog(int messageId) {
        showAppDialog(null, "", mHostActivity.getResources().getString(messageId));
    }
    /***
     * @param caller object to be sent to the dialog callback listener
     * @param messageId R.string id of the message text for this alert
     */
    public void showAppDialog(Object caller, int messageId) {
        showAppDialog(caller, "", mHostActivity.getResources().getString(messageId));
    }

    /***
     * @param caller object to be sent to the dialog callback listener
     * @param titleId R.string id of the title for this alert, or 0 for no title
     * @param messageId R.string id of the message text for this alert
     */
    public void showAppDialog(Object caller, int titleId, int messageId) {
        // A title id of 0 maps to "", which the five-argument overload treats as no title.
        if (titleId == 0) {
            showAppDialog(caller, "", mHostActivity.getResources().getString(messageId));
        } else {
            showAppDialog(caller, mHostActivity.getResources().getString(titleId), mHostActivity.getResources().getString(messageId));
        }
    }

    /***
     * @param message message text for this alert
     */
    public void showAppDialog(String message) {
        showAppDialog(null, "", message);
    }
    /***
     * Display an app alert dialog
     * @param caller object to be sent to the dialog callback listener
     * @param title title of the alert, not shown if empty
     * @param message message text for this alert
     */
    public void showAppDialog(final Object caller, String title, final String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mHostActivity);

        // OK hands the caller object back unchanged, so overriders of onAlertDialogOkClick can
        // tell which alert was closed.
        AlertDialog alertDialog = alertDialogBuilder.setMessage(message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    onAlertDialogOkClick(caller);
                }
            }).create();

        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }

        alertDialog.show();
    }

    /***
     * Callback for when OK button is clicked on the default alert dialog
     * @param caller object passed in to the alert for this callback
     */
    public void onAlertDialogOkClick(Object caller) {
    }

    /**
     * Must run before applyTmTransparentStyle or applyTmOpaqueStyle; until then those colors are 0
     * and the background drawable is null.
     */
    public void initializeStyleResources() {
        Resources resources = mHostActivity.getResources();

        mTransparentButtonTxtColor = resources.getColor(R.color.tm_general_button_unselected_text);
        mTransparentButtonBackground = resources.getDrawable(R.drawable.tm_general_button_unselected);
        mOpaqueButtonTxtColor = resources.getColor(R.color.tm_general_button_selected_text);
	}

    /**
     * Iterate over the entire view hierarchy and apply the hint font to all TmEditText
     * controls found with a hint being displayed (ie; empty)
     * @param view - Root view to iterate over
     */
    public void applyHintFont(View view) {
        // A root that is not a ViewGroup is ignored, and the root itself is never styled, only its
        // descendants.
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                final View v = vg.getChildAt(i);
                if (v instanceof TmEditText) {
                    TmEditText editText = (TmEditText) v;
                    // Only apply this style if hint is showing
                    if (editText.inputLength() == 0) {
                        updateFont(editText, TmFonts.FontType.HINT);
                    }
                } else if (v instanceof ViewGroup) {
                    // A TmEditText is not searched further, so nothing inside one is visited.
                    applyHintFont((ViewGroup) v);
                }
            }
        }
    }

    /**
     * Pass in the style and then the text view should update it's font
     * @param view - The text view or edit text control to style
     * @param type - Enum for what type of font to apply
     */
    public void updateFont(TextView view, TmFonts.FontType type) {
        final AssetManager assetManager = mHostActivity.getAssets();

        // Each typeface is loaded from assets on first use and then reused for this context only.
        switch (type) {
            case HINT: {
                if (mHintTypeface == null) {
                    mHintTypeface = Typeface.createFromAsset(assetManager, "Roboto-Light.ttf");
                }
                view.setTypeface(mHintTypeface);
                break;
            }
            // Every FontType other than HINT gets the regular font.
            default:
                if (mDefaultTypeface == null) {
                    mDefaultTypeface = Typeface.createFromAsset(assetManager, "Roboto-Regular.ttf");
                }
                view.setTypeface(mDefaultTypeface);
                break;
        }
    }

    /**
     * Will update all text views in the children of the root view to set the primary color
     * @param rootView - The rootView control
     */
    public void applyTmStyle(View rootView) {
        // The color is read on every call, so later config changes reach later calls.
        int primaryColor = getPrimaryColor();
        TmUiUtils.applyTmStyle(this, rootView, primaryColor);
    }

    public void applyTmPrimaryColor(TmTextView textView) {
        int primaryColor = getPrimaryColor();
        textView.applyTextColor(primaryColor);
    }

    public void applyTmPrimaryColor(TmCheckBox checkBox) {
        int primaryColor = getPrimaryColor();
        checkBox.applyTextColor(primaryColor);
    }

    /**
     * Relies on initializeStyleResources having run.
     */
    public void applyTmTransparentStyle(TmButton button) {
        button.applyBackgroundDrawable(mTransparentButtonBackground);
        button.applyTextColor(mTransparentButtonTxtColor);
        button.setTransparent(true);
    }

    public void applyTmOpaqueStyle(TmButton button) {
        final int primaryColor = getPrimaryColor();
        button.applyBackgroundColor(primaryColor);
        button.applyTextColor(mOpaqueButtonTxtColor);
        button.setTransparent(false);
    }

	/**
	 * Dismiss the progress dialog
	 */
	public void hidePleaseWaitDialog() {
		// With no dialog showing, this only clears mBusy, so repeated calls do nothing more.
		mBusy = false;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next showPleaseWaitDialog create a fresh dialog.
			mProgressDialog = null;
		}
	}

    /**
     * Update the message of the progress dialog, if showing
     * @param message - The new update message
     */
    public void updatePleaseWaitMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    /**
     * Show the progress dialog to tell a user to please wait
     *
     * @param message - title of the dialog
     */
    public void showPleaseWaitDialog(final String message) {
        // At most one dialog: a repeat call retitles it and shows it again if it was cancelled, and
        // the message argument is used as the title while the body text stays fixed.
        if (mProgressDialog == null) {
            mBusy = true;
            mProgressDialog = new ProgressDialog(mHostActivity);
            mProgressDialog.setTitle(message);
            mProgressDialog.setMessage("Please wait...");
            // If the user cancels, mProgressDialog stays set and mBusy stays true until
            // hidePleaseWaitDialog runs.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        } else {
            mProgressDialog.setTitle(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

}
