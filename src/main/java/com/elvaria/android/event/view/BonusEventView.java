/*
 * Shows basketball bonus text for one team and hides itself when there is none. The constructor
 * reads two style attributes: whether to collapse the view when it is empty, and which team
 * designator to pass to the wrapper. Each update first hides the view and refreshes state through
 * the inherited updateState. It becomes visible again only when the wrapper is a
 * BasketballEventWrapper whose buildBonusText returns non-empty text.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.event.wrapper.BasketballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.core.R;

public class BonusEventView extends SummaryTextEventView {

    protected boolean mAutoHideView = true;
    protected EventTeamDesignator mTeamDesignator = null;

    public BonusEventView(Context context) {
        this(context, null);
    }

    public BonusEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evBonusEventViewStyle);
    }

    public BonusEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getResources();

        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.BonusEventViewStyle, defStyle, 0);

        mAutoHideView = array.getBoolean(R.styleable.BonusEventViewStyle_autoHideView, mAutoHideView);

        // The designator is stored in the attribute as an enum ordinal, and Unknown's ordinal is
        // the default when the attribute is absent.
        int tempInt = array.getInt(R.styleable.BonusEventViewStyle_eventTeamDesignator, EventTeamDesignator.Unknown.ordinal());
        // An ordinal outside the enum's range throws on the array index and is swallowed, so
        // mTeamDesignator keeps its null value.
        try {
            mTeamDesignator = EventTeamDesignator.values()[tempInt];
        } catch (Exception e) {
            //ignore
        }


        array.recycle();
    }

    @Override
    public void update(final EventWrapper eventWrapper) {
        // GONE gives up the view's layout space, while INVISIBLE keeps that space reserved, so
        // neighbouring views do not move when bonus text comes and goes.
        if (mAutoHideView) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }
        if (eventWrapper != null) {
            updateState(eventWrapper);
            if (eventWrapper instanceof BasketballEventWrapper) {
                String bonusText = ((BasketballEventWrapper) eventWrapper).buildBonusText(mTeamDesignator);
                if (!TextUtils.isEmpty(bonusText)) {
                    this.setText(bonusText);
                    this.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
