/*
 * Shows a schedule image loaded from a URL, with a progress indicator while it loads and an
 * empty-state text if loading fails. The constructor inflates the layout into this frame and keeps
 * references to its four views. loadScheduleImage switches to the loading state and hands the
 * image to Picasso, whose callback sets the final visibilities.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ScheduleImageView extends FrameLayout {

    private LinearLayout mContainerView;
    private RelativeLayout mProgressContainer;
    private ImageView mScheduleBackgroundImage;
    private TextView mTextView;

    public ScheduleImageView(Context context) {
        this(context, null);
    }

    public ScheduleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly to this FrameLayout, so
        // findViewById below can find them.
        inflater.inflate(R.layout.view_schedule_image, this);

        mContainerView = (LinearLayout) findViewById(R.id.container);
        mProgressContainer = (RelativeLayout) findViewById(R.id.schedule_progress_container);
        mScheduleBackgroundImage = (ImageView) findViewById(R.id.schedule_image);
        mTextView = (TextView) findViewById(R.id.empty);

        mTextView.setVisibility(View.GONE);
    }

    /**
     * The loaded state does not set the empty text's visibility, so each callback sets it after
     * calling this method.
     */
    private void setLoading(boolean loading) {

        if (loading) {
            mContainerView.setVisibility(View.GONE);
            mScheduleBackgroundImage.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
        } else {
            mScheduleBackgroundImage.setVisibility(View.VISIBLE);
            mContainerView.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    public void loadScheduleImage(String imageUrl) {
        // Loads only while the image has no drawable, so calling this again after a successful
        // load does nothing.
        if (mScheduleBackgroundImage.getDrawable() == null) {
            setLoading(true);

            // The URL is first passed through the application's getPopulatedTempletizedUrl before
            // it is given to Picasso.
            final String finalImageUrl = ((GamedayApplication) getContext().getApplicationContext()).getPopulatedTempletizedUrl(imageUrl);
            // skipMemoryCache makes Picasso bypass its memory cache for this request.
            Picasso.with(getContext()).load(finalImageUrl).skipMemoryCache().into(mScheduleBackgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    setLoading(false);
                    mTextView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    setLoading(false);
                    mTextView.setVisibility(View.VISIBLE);
                    // The container itself stays visible from setLoading, so each of its children
                    // is hidden one by one to leave only the empty text showing.
                    for (int i = 0; i < mContainerView.getChildCount(); i++) {
                        mContainerView.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
