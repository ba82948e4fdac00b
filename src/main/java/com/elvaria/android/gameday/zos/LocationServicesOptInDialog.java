/*
 * Shows a title-less dialog that the user cannot cancel, asking whether location services may be
 * used. The constructor first sets up the window and content view, then looks up the views and
 * wires the two buttons. Either button stores the choice in the default shared preferences, posts
 * a LocationServicesChangedEvent carrying it on the bus, and dismisses the dialog.
 */
package com.elvaria.android.gameday.zos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.LocationServicesChangedEvent;

public class LocationServicesOptInDialog extends Dialog {
	private TextView mTitleView;
	private TextView mContentTextView;
	private Button mYesButton;
	private Button mNoButton;

	/**
	 * initDialog must run before initViews, because the view lookups only find something once
	 * setContentView has set the layout.
	 */
	public LocationServicesOptInDialog(Context context) {
		super(context);
		initDialog();
		initViews();
	}

	private void initDialog() {
		// Android requires window features to be requested before any content is set, so this
		// comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog, so only the Yes and No buttons
		// can dismiss it.
		setCancelable(false);
		setContentView(R.layout.dialog_zda_location_opt_in);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.zda_opt_in_title);
		mContentTextView = (TextView) findViewById(R.id.zda_opt_in_content);
		// The app name is passed as the format argument of the content string resource.
		mContentTextView.setText(String.format(
			getContext().getString(R.string.location_services_opt_content,
				getContext().getString(R.string.app_name))));

		mYesButton = (Button) findViewById(R.id.zda_opt_in_yes_button);
		mNoButton = (Button) findViewById(R.id.zda_opt_in_no_button);

		// The required views are checked in order and the first missing one throws, so button
		// listeners are attached only when all four exist.
		if (mTitleView == null) {
			throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'zda_opt_in_title'");
		} else if (mContentTextView == null) {
			throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'zda_opt_in_content'");
		} else if (mYesButton == null) {
			throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'zda_opt_in_yes_button'");
		} else if (mNoButton == null) {
			throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'zda_opt_in_no_button'");
		}

		initButtons();
	}

	private void initButtons() {
		mYesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptIn(true);
			}
		});

		mNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptIn(false);
			}
		});
	}

	/**
	 * The choice is written with apply, so the preference is saved in the background while the
	 * event is posted and the dialog closes at once.
	 */
	private void setOptIn(boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putBoolean("shared_preference_enable_location_services", value);
				editor.apply();
			}
		}

		BusProvider.getInstance().register(getContext());
		BusProvider.getInstance().post(new LocationServicesChangedEvent(value));
		BusProvider.getInstance().unregister(getContext());

		dismiss();
	}
}
