/*
 * Vertical compound view that inflates the shared event block layout into itself and uses only its
 * first two lines; the third line and the plus marker are hidden once at init. updateView fills
 * the name from HTML and the second line from getEventLine2Text. A null event blanks both lines,
 * so a reused view shows no stale event.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEvent;

/**
 * Event header: the event name on the first line, date, time and venue on the second.
 */
public class TmEventTimeVenue extends LinearLayout
{
    private TextView mEventName;
    private TextView mTimeVenue;

    //------------------------------------------------------------------
    public TmEventTimeVenue(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context);
    }

    //------------------------------------------------------------------
    public TmEventTimeVenue(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context);
    }

    //------------------------------------------------------------------
    public TmEventTimeVenue(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        doInit(context);
    }

    //------------------------------------------------------------------
    private void doInit(Context context)
    //------------------------------------------------------------------
    {
        // Set before inflating, so the layout's children stack top to bottom inside this view.
        setOrientation(VERTICAL);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.tm_event_block_lines, this, true);
        mEventName = (TextView) root.findViewById(R.id.tm_evt_block_event);
        mTimeVenue = (TextView) root.findViewById(R.id.tm_evt_block_time_venue);
        // Hidden once here; nothing in this class shows them again.
        root.findViewById(R.id.tm_evt_block_line3).setVisibility(View.GONE);
        root.findViewById(R.id.tm_evt_block_plus).setVisibility(View.GONE);
    }

    //------------------------------------------------------------------
    public void updateView(TmEvent event)
    //------------------------------------------------------------------
    {
        // A null event clears both lines instead of leaving the previous event's text.
        if (event == null)
        {
            mEventName.setText("");
            mTimeVenue.setText("");
            return;
        }
        // Html.fromHtml renders markup and entities in the name; a null name gives an empty line.
        mEventName.setText(event.name == null ? "" : Html.fromHtml(event.name));
        mTimeVenue.setText(TmUiUtils.getEventLine2Text(event));
    }
}
