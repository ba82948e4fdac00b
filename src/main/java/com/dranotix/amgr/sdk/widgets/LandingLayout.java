/*
 * Inflates the landing layout into itself and wires its get-started button. A tap starts an upward
 * slide by the view's own height and posts the event at once, without waiting for the slide to
 * finish. setupLandingToolbar then applies the global config to the toolbar, team label and
 * background; the view keeps no other state.
 */
package com.dranotix.amgr.sdk.widgets;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.twotoasters.servos.util.otto.BusProvider;

/**
 * First-run landing page over the login form. "Get started" slides it up out of the way and
 * posts GetStartedButtonTapEvent on the bus; the login screen brings it back down.
 */
public class LandingLayout extends FrameLayout
{
    /**
     * Marker event with no data; subscribers learn only that the button was tapped.
     */
    public static class GetStartedButtonTapEvent {}

    private Toolbar mToolbar;
    private TextView mTeamAccount;

    public LandingLayout(Context context)
    {
        super(context);
        doInit(context);
    }

    public LandingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doInit(context);
    }

    public LandingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        doInit(context);
    }

    private void doInit(Context context)
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views become children of this layout and inflate
        // returns this layout, so the lookups below search it.
        View root = li.inflate(R.layout.tm_landing, this, true);
        mToolbar = (Toolbar) root.findViewById(R.id.landing_toolbar);
        mTeamAccount = (TextView) root.findViewById(R.id.landing_team_account);
        root.findViewById(R.id.btn_get_started).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Minus its height puts the view's bottom edge at its current top, sliding it
                // fully out; the animator starts by itself on the next frame.
                animate().translationY(-getHeight()).setInterpolator(new FastOutSlowInInterpolator());
                BusProvider.post(new GetStartedButtonTapEvent());
            }
        });
    }

    /**
     * Styles the landing toolbar with the header colors, names the team account and shows the
     * configured launch background, if any.
     */
    public void setupLandingToolbar(AppCompatActivity activity)
    {
        AmgrConfig config = AmgrGlobal.getInstance().getConfig();
        mToolbar.setTitle(activity.getString(R.string.account_manager));
        mToolbar.setTitleTextColor(config.getHeaderTextColor());
        mToolbar.setBackgroundColor(config.getHeaderBackgroundColor());
        mTeamAccount.setText(activity.getString(R.string.landing_my_team_account, config.getTeamName()));
        // Zero is never a valid resource id, so it means no launch background and the current
        // background is kept.
        if (config.getLaunchBackground() != 0)
        {
            setBackgroundResource(config.getLaunchBackground());
        }
    }
}
