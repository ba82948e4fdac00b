/*
 * Renders one "what's new" slide from a WhatsNewItem: an optional drawable looked up by name, a
 * title hidden when empty, and a description with {{HASHTAG}} filled from the app config's
 * twitterHashTag metadata. A slide flagged as last swaps to an alternate layout whose get-started
 * button dismisses the owning dialog. If a preference flag is set, that button also opens the
 * alerts screen once and clears the flag. The dialog and application are held through weak
 * references. A configuration change rebuilds the children and reapplies the stored item, so
 * setData must have run first.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.WhatsNewItem;

import java.lang.ref.WeakReference;

/**
 * View showing a single "what's new" slide.
 */
public class WhatsNewView extends RelativeLayout {

    /**
     * Read with default false and reset to false after alerts are launched, so each time it is set
     * true the alerts screen opens at most once.
     */
    public static final String SHOULD_SHOW_ALERTS_WHEN_WHATS_NEW_DISMISSED = "should_show_alerts_when_whats_new_dismissed";

    private View mView;
    private ImageView mImageView;
    private TextView mTitle, mDescription;
    private Context mContext;
    private WhatsNewItem mWhatsNewItem;
    private Button mGetStartedButton;
    private LinearLayout mWhatsNewLayout, mLastSlideLayout;
    private WeakReference<WhatsNewDialog> mDialog;
    private WeakReference<GamedayApplication> mGamedayApplication;

    public WhatsNewView(Context context, WeakReference<WhatsNewDialog> dialog) {
        this(context, null, dialog);
    }

    public WhatsNewView(Context context, AttributeSet attrs, WeakReference<WhatsNewDialog> dialog) {
        this(context, attrs, 0, dialog);
    }

    public WhatsNewView(Context context, AttributeSet attrs, int defStyleAttr, WeakReference<WhatsNewDialog> dialog) {
        super(context, attrs, defStyleAttr);
        initialize(context, dialog);
    }

    private void initialize(Context context, WeakReference<WhatsNewDialog> dialog) {
        // Inflating with this view as the root attaches the layout as children and returns this
        // view, so mView is the view itself.
        mView = LayoutInflater.from(context).inflate(R.layout.fragment_whats_new, this);
        mImageView = (ImageView) mView.findViewById(R.id.image);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mDescription = (TextView) mView.findViewById(R.id.description);
        mContext = context;
        mDialog = dialog;
    }

    public void setData(WhatsNewItem data, WeakReference<GamedayApplication> application) {
        mWhatsNewItem = data;
        mGamedayApplication = application;
        loadImage(data.getImageResourceId());
        String description = data.getDescription();
        // The hashtag is read from app config metadata on every call and cast to String.
        String twitter = (String) application.get().getAppState().getAppConfig().getMetadata().get("twitterHashTag");

        if(description.contains("{{HASHTAG}}")){
            // Every occurrence is replaced: with a hashtag of "#Game", "Follow {{HASHTAG}}"
            // becomes "Follow #Game".
            description = description.replace( "{{HASHTAG}}", twitter);
        }

        mDescription.setText(description);
        mTitle.setText(data.getTitle());
        // The title is hidden for a null or empty title, so the description moves up into its
        // space.
        mTitle.setVisibility(!TextUtils.isEmpty(data.getTitle()) ? View.VISIBLE : View.GONE);

        if (data.getIsLastSlide()) {
            // The button exists in the last-slide part of the layout and is wired only for slides
            // flagged as last.
            mGetStartedButton = (Button) findViewById(R.id.welcome_get_started_button);

            mGetStartedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.get().dismiss();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mGamedayApplication.get().getApplicationContext());
                    if (sharedPreferences.getBoolean(SHOULD_SHOW_ALERTS_WHEN_WHATS_NEW_DISMISSED, false)) {
                        Intent intent = new Intent(mGamedayApplication.get().getString(R.string.app_alerts_action));
                        // NEW_TASK is required because the activity starts from the application
                        // context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(mGamedayApplication.get().getString(R.string.app_package));
                        mGamedayApplication.get().startActivity(intent);
                        // commit writes the cleared flag synchronously, before the click handler
                        // returns.
                        sharedPreferences.edit().putBoolean(SHOULD_SHOW_ALERTS_WHEN_WHATS_NEW_DISMISSED, false).commit();
                    }
                }
            });

            mLastSlideLayout = (LinearLayout) mView.findViewById(R.id.whats_new_last_slide);
            mWhatsNewLayout = (LinearLayout) mView.findViewById(R.id.whats_new);
            // Hides the normal slide content and shows the last-slide block that contains the
            // button.
            mWhatsNewLayout.setVisibility(GONE);
            mLastSlideLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * imageId is a drawable resource name resolved in the app's package with getIdentifier; a null
     * or empty name hides the image.
     */
    private void loadImage(String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            mImageView.setVisibility(GONE);
        } else {
            mImageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(imageId, "drawable", getContext().getPackageName())));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the old children and reinflates them so resources for the new configuration apply,
        // then setData restores the content; this relies on setData having already stored an item
        // and application.
        removeAllViewsInLayout();
        initialize(mContext, mDialog);
        setData(mWhatsNewItem, mGamedayApplication);
    }
}
