/*
 * Shows an event's thumbnail image, loading it through Picasso from the URL the EventWrapper
 * supplies, and hides itself when there is nothing to show.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

public class ThumbnailEventView extends ImageView implements EventView {
    private int mErrorLoadingImageResId = 0;

    public ThumbnailEventView(Context context) {
        this(context, null);
    }

    public ThumbnailEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evThumbnailEventViewStyle);
    }

    public ThumbnailEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void update(EventWrapper eventWrapper) {

        // Starting from GONE means every path that does not set an image ends hidden, including a
        // null wrapper.
        setVisibility(View.GONE);

        if (eventWrapper != null ) {
            final String thumbnailUrl = eventWrapper.getEventThumbnailUrl(getContext());
            if (TextUtils.isEmpty(thumbnailUrl)) {
                // With no URL, only a media event with a positive error resource id shows
                // anything; other events stay hidden.
                if (eventWrapper.getIsMediaEvent() && mErrorLoadingImageResId > 0) {
                    // The eventWrapper is a media item without a thumbnail, so show the "error"
                    // resource directly.
                    setImageResource(mErrorLoadingImageResId);
                    setVisibility(View.VISIBLE);
                }
            } else {
                // Clearing the current drawable first keeps a previous event's image from showing
                // while Picasso loads the new one; the view becomes visible at once, before
                // loading finishes.
                setImageDrawable(null);
                Picasso.with(getContext())
                        .load(thumbnailUrl)
                        .into(this);
                setVisibility(View.VISIBLE);
            }
        }
    }
}
