/*
 * Compound view showing an offer's expiry text next to a clock icon. doInit inflates the layout
 * into this view. updateView and updateViewEx then look up the text and icon, set the text from a
 * formatted expiry value or from a fallback string, and redraw the icon in the given color. The
 * two update methods differ in whether the expiry arrives as a Date or a String and in which
 * TmUiUtils formatter handles it.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;

import java.util.Date;

public class TmOfferExpiresIn extends LinearLayout
{
	private Context mContext;
    private View mRootView;
    
    //------------------------------------------------------------------
    public TmOfferExpiresIn(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context, null);
    }
    
    //------------------------------------------------------------------
    public TmOfferExpiresIn(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context, attrs);
    }

    //------------------------------------------------------------------
    public TmOfferExpiresIn(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        doInit(context, attrs);
    }
    
    //------------------------------------------------------------------
    private void doInit(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
    	mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = li.inflate(R.layout.tm_offer_expires_in, this, true);
    }
    
    //------------------------------------------------------------------
    public void updateView(Date expiresAt, String expirationText, int iconColor) 
    //------------------------------------------------------------------
    {
        // Views are found on every call rather than kept in fields; this works because doInit
        // attached the layout to this view.
        TextView mExpires = (TextView) mRootView.findViewById(R.id.tmExpiresIn);
        ImageView mClock = (ImageView) mRootView.findViewById(R.id.tmClock);
        
        // A null expiry shows expirationText as given; any other value is formatted instead, and
        // expirationText is then ignored.
        if (expiresAt == null)
            mExpires.setText(expirationText);
        else {
            mExpires.setText(TmUiUtils.getExpiresOnString(mContext, expiresAt));
        }

        // The clock is redrawn on each call, whichever text branch ran, passing
        // TmUiUtils.DEFAULT_ANOTHER_GRAY_TO_REPLACE together with iconColor to drawSvg.
        TmUiUtils.drawSvg(mContext, mClock, R.raw.tm_ic_clock, TmUiUtils.DEFAULT_ANOTHER_GRAY_TO_REPLACE, iconColor);
    }
    
    //------------------------------------------------------------------
    public void updateViewEx(String expiresAt, String expirationText, int iconColor)
    //------------------------------------------------------------------
    {
        TextView mExpires = (TextView) mRootView.findViewById(R.id.tmExpiresIn);
        ImageView mClock = (ImageView) mRootView.findViewById(R.id.tmClock);

        // Same rule as updateView: only a null string falls back to expirationText, so an empty
        // string still goes to getExpiresOnStringEx.
        if (expiresAt == null)
            mExpires.setText(expirationText);
        else {
            mExpires.setText(TmUiUtils.getExpiresOnStringEx(mContext, expiresAt));
        }

        TmUiUtils.drawSvg(mContext, mClock, R.raw.tm_ic_clock, TmUiUtils.DEFAULT_ANOTHER_GRAY_TO_REPLACE, iconColor);
    }

}
