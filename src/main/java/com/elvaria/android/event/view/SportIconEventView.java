package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

/**
 * An extension of <code>ImageView</code> that is intended to display a sports icon from a provided url
 */
public class SportIconEventView extends ImageView implements EventView {

    /**
     * Inits the <code>SportIconEventView</code>
     *
     * @param context to be used for initialization
     */
    public SportIconEventView(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the <code>SportIconEventView</code> from xml.
     *
     * @param context the <code>Context</code> to use while creating this view.
     * @param attrs   the attributes to use for this view.
     */
    public SportIconEventView(final Context context, final AttributeSet attrs) {
        // Lets a theme style every instance through evSportIconEventViewStyle.
        this(context, attrs, R.attr.evSportIconEventViewStyle);
    }

    /**
     * Inflates the <code>SportIconEventView</code> from xml.
     *
     * @param context      the <code>Context</code> to use while creating this view.
     * @param attrs        the attributes to use for this view.
     * @param defStyleAttr the default style attribute to use for this view.
     */
    public SportIconEventView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used to update the data for this <code>SportIconEventView</code> with the provided
     * <code>EventWrapper</code>
     *
     * @param eventWrapper wrapper for the event represented by this <code>SportIconEventView</code>
     */
    @Override
    public void update(final EventWrapper eventWrapper) {
        // The view is hidden first. With a null wrapper or empty URL it stays GONE and keeps
        // whatever drawable it had before.
        setVisibility(GONE);
        if (eventWrapper != null) {
            final String imageUrl = eventWrapper.getEventIconUrl(getContext());
            // Picasso loads asynchronously, so the view becomes visible before the new image
            // arrives. That is why the old drawable is cleared first.
            if (!TextUtils.isEmpty(imageUrl)) {
                // Forcibly clear out image in case the new one doesn't exist, to prevent the old image from being reused
                setImageDrawable(null);
                // Load the image
                Picasso.with(getContext())
                        .load(imageUrl)
                        .into(this);

                //Finally show our view
                setVisibility(VISIBLE);
            }
        }
    }
}
