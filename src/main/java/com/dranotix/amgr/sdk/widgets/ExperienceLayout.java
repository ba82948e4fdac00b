/*
 * Builds a horizontal row of up to two buttons on demand: addTickets and addBuyUpgrades each
 * create their button on the first call only, and later calls do nothing. Buttons appear in the
 * order they were added. refreshButtons toggles whichever buttons exist and remembers the state,
 * so a button added afterwards starts in it.
 */
package com.dranotix.amgr.sdk.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.fragment.TmCarouselViewContainerFragment;
import com.twotoasters.servos.util.otto.BusProvider;

/**
 * Row of experience buttons under the ticket carousel. Each button is added once, when its
 * product window is open; a tap posts the matching event on the bus.
 */
public class ExperienceLayout extends LinearLayout
{
    private Button mAddTicketsButton;
    private Button mBuyUpgradesButton;
    /**
     * Enabled state given to buttons created later; true until refreshButtons changes it.
     */
    private boolean mButtonsEnabled = true;

    public ExperienceLayout(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExperienceLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ExperienceLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    public void addTickets(Activity activity)
    {
        // Null until the first call, so repeated calls add no second button.
        if (mAddTicketsButton == null)
        {
            mAddTicketsButton = addButton(activity, R.string.experience_add_tickets, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only posts the event; what follows is up to its subscribers.
                    BusProvider.post(new TmCarouselViewContainerFragment.AddTicketsEvent());
                }
            });
        }
    }

    public void addBuyUpgrades(Activity activity)
    {
        if (mBuyUpgradesButton == null)
        {
            mBuyUpgradesButton = addButton(activity, R.string.experience_buy_upgrades, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BusProvider.post(new TmCarouselViewContainerFragment.BuyUpgradesEvent());
                }
            });
        }
    }

    public void refreshButtons(boolean enabled)
    {
        mButtonsEnabled = enabled;
        if (mAddTicketsButton != null)
            mAddTicketsButton.setEnabled(enabled);
        if (mBuyUpgradesButton != null)
            mBuyUpgradesButton.setEnabled(enabled);
    }

    private Button addButton(Activity activity, int textId, OnClickListener listener)
    {
        Button button = new Button(activity);
        button.setText(activity.getString(textId));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setEnabled(mButtonsEnabled);
        button.setOnClickListener(listener);
        // Zero width with weight 1 gives each button an equal share of the row: two buttons get
        // half the width each.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        return button;
    }
}
