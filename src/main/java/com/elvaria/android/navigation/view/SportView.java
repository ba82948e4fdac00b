/*
 * A compound view for one sport button: a tinted background image with an icon on top, which gives
 * touch feedback itself. The constructor inflates the layout, finds both images and sets the
 * starting colours through resetState. An unselected view shows the gray background and a tinted
 * icon, and swaps to a tinted background with a plain icon while pressed. A selected view keeps
 * its tinted background and ignores press feedback. Clicks and touches go to the background image,
 * not to this layout.
 */
package com.elvaria.android.navigation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvaria.core.R;

public class SportView extends RelativeLayout implements View.OnTouchListener
{
    private boolean mSelected;
    private int mTint;
    private int mTransparent;
    private ImageView mBackground;
    private ImageView mIcon;
    
    public SportView(final Context context, final boolean selected, final int tint)
    {
        super(context);
        mSelected = selected;
        mTint = tint;
        mTransparent = context.getResources().getColor(R.color.nav_gray);
        
        inflate(context, R.layout.view_sport, this);
        mBackground = (ImageView)findViewById(R.id.sport_background);
        // This filter is set again by resetState at the end of the constructor.
        mBackground.setColorFilter(tint);
        mBackground.setOnTouchListener(this);
        mIcon = (ImageView)findViewById(R.id.sport_icon);
        resetState();
    }
    
    /**
     * A selected view only tints the background and leaves the icon's filter unchanged.
     */
    private void resetState()
    {
        if (mSelected)
        {
            mBackground.setColorFilter(mTint);
        }
        else
        {
            mBackground.setColorFilter(mTransparent);
            mIcon.setColorFilter(mTint);
        }
    }

    public ImageView getIcon()
    {
        return mIcon;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean consumed = false;
        // Every path returns false, so the background image still handles the event itself and its
        // click listener fires.
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (!mSelected)
                {
                    mBackground.setColorFilter(mTint);
                    mIcon.setColorFilter(null);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_OUTSIDE:
            // Falls through into default, which only breaks.
            case MotionEvent.ACTION_UP:
            {
                consumed = clearTouchEvent();
            }
            default:
                break;
        }
        return consumed;
    }

    private boolean clearTouchEvent()
    {
        if (!mSelected)
        {
            mBackground.setColorFilter(mTransparent);
            mIcon.setColorFilter(mTint);
        }
        return false;
    }
    
    public void setOnClickListener(OnClickListener onClickListener)
    {
        mBackground.setOnClickListener(onClickListener);
    }

    /**
     * A null drawable is ignored. Otherwise the state filters are applied again so the new icon
     * gets the right tint.
     */
    public void setIconImageDrawable(Drawable bitmapDrawable)
    {
        if (bitmapDrawable != null)
        {
            mIcon.setImageDrawable(bitmapDrawable);
            resetState();
            requestLayout();
        }
    }
}
