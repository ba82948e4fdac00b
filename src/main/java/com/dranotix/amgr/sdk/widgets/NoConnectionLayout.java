/*
 * Inflates the shared no-connection layout into a vertical column and turns refresh taps into bus
 * events. Visibility changes only when refresh() is called, not on its own when the network
 * changes.
 */
package com.dranotix.amgr.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.helpers.TmUtils;
import com.twotoasters.servos.util.otto.BusProvider;

/**
 * Offline banner. refresh() shows it while there is no network and hides it otherwise; its
 * refresh button posts RefreshTapEvent on the bus.
 */
public class NoConnectionLayout extends LinearLayout
{
    public static class RefreshTapEvent {}

    public NoConnectionLayout(Context context)
    {
        super(context);
        doInit(context);
    }

    public NoConnectionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doInit(context);
    }

    public NoConnectionLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        doInit(context);
    }

    private void doInit(Context context)
    {
        setOrientation(VERTICAL);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.tm_no_connection, this, true);
        root.findViewById(R.id.tmNoConnectionRefresh).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap does not call refresh(); it only posts the event, and the subscriber
                // decides what to retry.
                BusProvider.post(new RefreshTapEvent());
            }
        });
    }

    public void refresh()
    {
        // GONE rather than INVISIBLE, so the banner takes no room in the layout while connected.
        setVisibility(TmUtils.hasConnectivity(getContext()) ? View.GONE : View.VISIBLE);
    }
}
