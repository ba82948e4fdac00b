/*
 * Shows one team's record for an event as text, reading the team designator and an auto-hide flag
 * from styled attributes. Each update first hides the view, then shows it only when the wrapper
 * returns a non-empty record string. The auto-hide flag decides whether hidden means GONE, which
 * frees the view's layout space, or INVISIBLE, which keeps it.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class TeamRecordEventView extends TextView implements EventView {

    private EventTeamDesignator mTeamDesignator = EventTeamDesignator.Unknown;
    private boolean mAutoHideView = true;

    public TeamRecordEventView(Context context) {
        this(context, null);
    }

    public TeamRecordEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evTeamRecordEventViewStyle);
    }

    public TeamRecordEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.TeamRecordEventViewStyle,
                defStyle, 0);

        mAutoHideView = styledAttributes.getBoolean(
                R.styleable.TeamRecordEventViewStyle_autoHideView,
                mAutoHideView);

        final int designatorEnumValue = styledAttributes.getInt(
                R.styleable.TeamRecordEventViewStyle_eventTeamDesignator,
                EventTeamDesignator.Unknown.ordinal());
        // An ordinal outside the enum's range throws here; catching it leaves mTeamDesignator at
        // its Unknown initial value instead of failing construction.
        try {
            mTeamDesignator = EventTeamDesignator.values()[designatorEnumValue];
        } catch (final Exception e) {
            //no-op
        }

        styledAttributes.recycle();
    }

    @Override
    public void update(EventWrapper eventWrapper) {
        // Resetting visibility before the lookup means a null wrapper or an empty record always
        // ends hidden, while the old text stays set but unseen.
        if (mAutoHideView) {
            setVisibility(View.GONE);
        } else {
            // Invisible hides the view, but keeps it in the layout, taking
            // up space.
            setVisibility(View.INVISIBLE);
        }


        if (eventWrapper != null ) {
            final String recordText = eventWrapper.getTeamRecordForDesignator(mTeamDesignator);
            if(!TextUtils.isEmpty(recordText)) {
                setText(recordText);
                setVisibility(View.VISIBLE);
            }
        }
    }
}
