package com.elvaria.android.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.core.R;

/**
 * A simple <code>TextView</code> implemented with the ability to pass in an <code>EventWrapper</code> and update
 * it's text based on the wrapper's logic.
 */
public class SportEventView extends TextView implements EventView {

    /**
     * Inits the <code>SportEventView</code>
     *
     * @param context to be used for initialization
     */
    public SportEventView(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the <code>SportEventView</code> from xml.
     *
     * @param context the <code>Context</code> to use while creating this view.
     * @param attrs   the attributes to use for this view.
     **/
    public SportEventView(final Context context, final AttributeSet attrs) {
        // Lets a theme style every instance through evSportEventViewStyle.
        this(context, attrs, R.attr.evSportEventViewStyle);
    }

    /**
     * Inflates the <code>SportEventView</code> from xml.
     *
     * @param context      the <code>Context</code> to use while creating this view.
     * @param attrs        the attributes to use for this view.
     * @param defStyleAttr the default style attribute to use for this view.
     **/
    public SportEventView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Used to update the data for this <code>SportEventView</code> with the provided
     * <code>EventWrapper</code>
     *
     * @param eventWrapper wrapper for the event represented by this <code>SportEventView</code>
     */
    @Override
    public void update(final EventWrapper eventWrapper) {
        // The view is hidden first, so a null wrapper, null event or empty sport name all leave it
        // GONE. It becomes visible only after text is set.
        setVisibility(GONE);
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            final String sportName = eventWrapper.getEvent().getSportName();
            if (!TextUtils.isEmpty(sportName)) {
                setText(sportName);
                setVisibility(VISIBLE);
            }
        }
    }

}
