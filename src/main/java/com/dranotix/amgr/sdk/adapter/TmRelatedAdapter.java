/*
 * Binds ticket data items into list rows that show the event name, a second line of detail and a
 * checkbox whose click tag and checked state follow the item's position. getView reuses rows
 * through a ViewHolder kept in the view's tag, and inflates the data layout from inflateViewBlock
 * only when no view is passed in. Every bind resets the checkbox tag, checked state, texts and
 * visibilities, because a recycled row keeps whatever the previous item set. The second line comes
 * from one of two TmUiUtils formatters, chosen by whether the event type is parking.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmDisplayItemType;
import com.dranotix.amgr.sdk.objects.TmEventType;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.List;

public class TmRelatedAdapter extends TmBaseAdapter<TmTicketData>
{
	/**
	 * Holds the value passed to setPrimaryColor; it is -1 until that is called.
	 */
	private int mPrimaryColor = -1;
	@Override
	public void setPrimaryColor( int val ) { mPrimaryColor = val; }
	/**
	 * Defaults to true; when false, each bind hides the checkbox right after it has been made
	 * visible.
	 */
	private boolean mShowCheckBoxes = true;
	public void setShowCheckBoxes( boolean b ) { mShowCheckBoxes = b; }

	public TmRelatedAdapter( TmBaseContext context, int textViewResourceId, List<TmTicketData> items, View.OnClickListener clickListener)
	{
		super( context, textViewResourceId, items, clickListener );
	}
	
    /**
     * Maps a display item type to its layout: Data to the event block and Header to the header
     * block. Any other type throws, so a new enum value must be added here before it is used.
     * getView only asks for Data.
     */
    private View inflateViewBlock( Context c, TmDisplayItemType itemType )
    {
    	int layoutRsrcID = 0;
    	
    	if ( itemType == TmDisplayItemType.Data )
    	{
    		layoutRsrcID = R.layout.tm_upcoming_block;
    	}
    	else if ( itemType == TmDisplayItemType.Header )
    	{
    		layoutRsrcID = R.layout.tm_upcoming_block_header;
    	}
    	else
    	{
    		throw new RuntimeException("All Data Type..Check Me.. ");
    	}
    	
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutRsrcID, null);
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View view = convertView;
        ViewHolder holder;
        // Fetched before the null check so the new and the recycled paths bind the same item.
        TmTicketData item = this.mItems.get( position );

        if (view == null)
        {        
        	view = this.inflateViewBlock( this.getContext(), TmDisplayItemType.Data );
			holder = new ViewHolder();

			holder.mLine1 = (TextView) view.findViewById(R.id.tm_evt_block_event);
			holder.mLine2 = (TextView) view.findViewById(R.id.tm_evt_block_time_venue);
			holder.mChkEvent = (CheckBox) view.findViewById(R.id.tmCheckEvent);
			holder.mEventRow = (LinearLayout) view.findViewById(R.id.tmEventRow);
			
			// Set the click listeners
			holder.mEventRow.setOnClickListener(this.mItemClickListener);
			holder.mChkEvent.setOnClickListener(this.mItemClickListener);

			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			view.setTag(holder);
        }
        else
        {
			holder = (ViewHolder) view.getTag();
        }

         // Tag the checkbox with the item it represents
		if ( holder.mChkEvent != null )
		{ 
        	// The tag carries the item, click type Select and the position, so the shared click
        	// listener can tell which row's checkbox was clicked. It is rewritten on each bind
        	// because a recycled checkbox still holds the previous row's tag.
        	holder.mChkEvent.setTag( new TmOnItemClickHolder( item, TmClickType.Select, position ) );
		}
		
		if ( holder.mChkEvent != null )
		{
			// The checked state comes from the base adapter's record for this position, not from
			// the view, so a recycled row doesn't show another item's check.
			holder.mChkEvent.setChecked( this.isPositionChecked(position) );
		}
		
		// Fill in the contents
		
		holder.mLine1.setText( Html.fromHtml( item.event.name ) ); 
		// Reset to visible on every bind; it is hidden again below when checkboxes are turned off.
		holder.mChkEvent.setVisibility( View.VISIBLE );
        
		// Parking events use the flat ticket display string built from the whole item; every other
		// type uses the event's line-2 text.
		boolean isFlat = item.event.event_type_name == TmEventType.parking ;
		String txt;
		
        if ( isFlat ) 
        {
        	txt = TmUiUtils.getFlatTicketDisplayString(item);
        }
        else
        {
        	txt = TmUiUtils.getEventLine2Text(item.event);
        }
        
		// Both branches set the visibility, because a recycled row may have been hidden by an
		// earlier item that had no line-2 text.
		if ( TextUtils.isEmpty(txt) )
		{ 
			holder.mLine2.setVisibility(View.GONE);
		}
		else
		{
			holder.mLine2.setVisibility(View.VISIBLE);
			holder.mLine2.setText(txt);
		}
		
		if ( mShowCheckBoxes == false )
		{
			holder.mChkEvent.setVisibility(View.GONE);
		}
 
		this.applyTmStyle( view );

		return view;
	}

	/**
	 * Caches the four child views that are looked up once per inflated row.
	 */
	class ViewHolder
	{
		public TextView mLine1;
		public TextView mLine2;
		public CheckBox mChkEvent;
		public LinearLayout mEventRow;
	}
}
