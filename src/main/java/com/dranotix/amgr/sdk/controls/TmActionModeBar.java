/*
 * Compound view that inflates its layout into itself and finds the icon and title; all three
 * constructors run the same init. One internal listener sits on both views and passes the tapped
 * view's id to the listener given by setClickListener, so the caller tells icon from title by id.
 * updateView sets the icon's visibility, tints icon and text with one color, and takes the
 * background from AmgrGlobal when it exists.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;

/**
 * In-screen top bar of a flow: a back icon and a title (Cancel, Close, ...). A tap on either is
 * handed to the click listener with the id of the tapped view.
 */
public class TmActionModeBar extends LinearLayout
{
    public interface ITmActionModeClickListener
    {
        void onClick(int id);
    }

    private ImageView mIcon;
    private TextView mText;
    private ITmActionModeClickListener mClickListener;

    //------------------------------------------------------------------
    public TmActionModeBar(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context);
    }

    //------------------------------------------------------------------
    public TmActionModeBar(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context);
    }

    //------------------------------------------------------------------
    public TmActionModeBar(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        doInit(context);
    }

    //------------------------------------------------------------------
    private void doInit(Context context)
    //------------------------------------------------------------------
    {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this bar, and the returned
        // root is the bar itself.
        View root = li.inflate(R.layout.tm_action_mode_bar, this, true);
        mIcon = (ImageView) root.findViewById(R.id.tmActionModeIcon);
        mText = (TextView) root.findViewById(R.id.tmActionModeText);

        // The listener field is read at tap time, so setClickListener may come after init or
        // change later; taps while it is null are dropped.
        OnClickListener listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mClickListener != null)
                    mClickListener.onClick(v.getId());
            }
        };
        mIcon.setOnClickListener(listener);
        mText.setOnClickListener(listener);
    }

    //------------------------------------------------------------------
    public void setClickListener(ITmActionModeClickListener listener)
    //------------------------------------------------------------------
    {
        // Passing null stops forwarding taps.
        mClickListener = listener;
    }

    /**
     * @param iconVisibility View.VISIBLE, INVISIBLE or GONE for the back icon
     * @param title text of the bar
     * @param textColor color of the text and the icon
     */
    //------------------------------------------------------------------
    public void updateView(int iconVisibility, String title, int textColor)
    //------------------------------------------------------------------
    {
        mIcon.setVisibility(iconVisibility);
        // SRC_ATOP paints the color only over the icon's opaque pixels, so the shape stays and
        // takes the text color.
        mIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        mText.setText(title);
        mText.setTextColor(textColor);
        // The background color is read again on each updateView; when AmgrGlobal.getInstance
        // returns null the current background is left as it is.
        AmgrGlobal global = AmgrGlobal.getInstance();
        if (global != null)
        {
            setBackgroundColor(global.getHeaderBackgroundColor());
        }
    }
}
