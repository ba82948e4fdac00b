/*
 * Inflates the same no-connection layout as NoConnectionLayout but passes refresh taps to one
 * optional listener instead of the bus, and never changes its own visibility.
 */
package com.dranotix.amgr.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;

/**
 * Offline banner whose refresh button reports to a listener; the host decides when to show it.
 */
public class NoInternetConnectionLayout extends LinearLayout
{
    /**
     * Callback for the refresh button, called from the click handler on the UI thread.
     */
    public interface RefreshConnectionButtonListener
    {
        void onRefreshButtonClick();
    }

    /**
     * Single listener; setting a new one replaces the old, and null turns taps into no-ops.
     */
    private RefreshConnectionButtonListener mRefreshListener;

    public NoInternetConnectionLayout(Context context)
    {
        super(context);
        doInit(context);
    }

    public NoInternetConnectionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doInit(context);
    }

    public NoInternetConnectionLayout(Context context, AttributeSet attrs, int defStyle)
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
                // Taps before a listener is set are dropped, not queued.
                if (mRefreshListener != null)
                    mRefreshListener.onRefreshButtonClick();
            }
        });
    }

    public void setRefreshButtonListener(RefreshConnectionButtonListener listener)
    {
        mRefreshListener = listener;
    }
}
