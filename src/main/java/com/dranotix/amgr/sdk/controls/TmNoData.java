/*
 * Compound view for an empty state: a heading above a message. doInit inflates the layout into
 * this view and keeps both text views. updateView then sets the message and shows or hides the
 * heading depending on whether one is given. The lookups run in the layout editor too.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;

public class TmNoData extends LinearLayout
{
	private Context mContext;
    private View mRootView;
    
	TextView mHeading;
	TextView mMessage;
    
    //------------------------------------------------------------------
    public TmNoData(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context, null);
    }
    
    //------------------------------------------------------------------
    public TmNoData(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context, attrs);
    }

    //------------------------------------------------------------------
    public TmNoData(Context context, AttributeSet attrs, int defStyle)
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
        // attachToRoot true places the layout's views inside this view, so the lookups below find
        // them.
        mRootView = li.inflate(R.layout.tm_no_data, this, true);
        mHeading = (TextView) mRootView.findViewById(R.id.tmHeading);
        mMessage = (TextView) mRootView.findViewById(R.id.tmMsg);
    }
    
    //------------------------------------------------------------------
    public void updateView(String heading, String msg) 
    //------------------------------------------------------------------
    {
        // A null or empty heading hides the heading view. A non-empty heading sets the text
        // and shows the heading view.
        if(TextUtils.isEmpty(heading) == true)
        	mHeading.setVisibility(View.GONE);
        else
        {
        	// Visibility is set back to VISIBLE because an earlier call with an empty heading may
        	// have hidden it.
        	mHeading.setVisibility(View.VISIBLE);
        	mHeading.setText(heading);
        }
        
        // The message is set on every call, independent of the heading; a null msg shows an empty
        // message.
        mMessage.setText(msg);
    }
}
