/*
 * Shows one flattened section/row/seat entry per list row as three key-value pairs: section, row
 * and seats. The vertical flag given to the constructor fixes both the layout and whether keys get
 * a colon. getView inflates that layout only for new rows, caches the six text views in a
 * ViewHolder tag, and on each bind passes the labels and values to TmUiUtils.fillInKeyValuesEx.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeat;

import java.util.List;

public class TmSectionRowSeatAdapter extends TmBaseAdapter<TmFlattenedSectionRowSeat>
{
	/**
	 * Set once in the constructor; it picks the vertical layout and turns off key colons.
	 */
	private boolean mShowInVerticalMode = false;
	
	public TmSectionRowSeatAdapter( TmBaseContext context, int textViewResourceId, List<TmFlattenedSectionRowSeat> items, View.OnClickListener clickListener, boolean showInVerticalMode )
	{
		super( context, textViewResourceId, items, clickListener );
		mShowInVerticalMode = showInVerticalMode;
	}
	
	/**
	 * Starts true and is set false on the first getView in vertical mode. Since the mode never
	 * changes after construction, every row of one adapter uses the same setting.
	 */
	boolean mAddColonToKey = true;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		int rsrcID = R.layout.tm_sec_row_seats;
		
		if( mShowInVerticalMode )
		{
			rsrcID = R.layout.tm_sec_row_seats_vertical;
			mAddColonToKey = false;
		}
		
		TmFlattenedSectionRowSeat pas = mItems.get(position);
		View view;
		
		ViewHolder holder;
		
		// The layout is only used when inflating. Reused views all came from this adapter, so they
		// already have the layout for its mode.
		if ( convertView == null )
		{
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list attaches it itself.
			view = inflater.inflate( rsrcID, parent, false );
	
			holder = new ViewHolder();
			
			View kv;
			
			// Each pair sits in its own container but uses the same inner ids, so the lookup must
			// go through the container to reach the right pair.
			kv = view.findViewById( R.id.tmKeyVal1 );
			holder.itemKeyText1 = (TextView) kv.findViewById( R.id.tmItemKey );
			holder.itemValueText1 = (TextView) kv.findViewById( R.id.tmItemValue );
			
			kv = view.findViewById( R.id.tmKeyVal2 );
			holder.itemKeyText2 = (TextView) kv.findViewById( R.id.tmItemKey );
			holder.itemValueText2 = (TextView) kv.findViewById( R.id.tmItemValue );
			
			kv = view.findViewById( R.id.tmKeyVal3);
			holder.itemKeyText3 = (TextView) kv.findViewById( R.id.tmItemKey );
			holder.itemValueText3 = (TextView) kv.findViewById( R.id.tmItemValue );
			
			view.setTag( holder );
		}
		else
		{
			view = convertView;
	        holder = (ViewHolder) view.getTag();
		}
		
		TmUiUtils.fillInKeyValuesEx( holder.itemKeyText1, holder.itemValueText1, pas.section_label, pas.section_name, mAddColonToKey );
		TmUiUtils.fillInKeyValuesEx( holder.itemKeyText2, holder.itemValueText2, pas.row_label, pas.row_name, mAddColonToKey );
		// The third pair shows the seat list built by getSeatsString rather than a single field.
		TmUiUtils.fillInKeyValuesEx( holder.itemKeyText3, holder.itemValueText3, pas.seat_label, pas.getSeatsString(), mAddColonToKey );
		
		return view;
	}

	static class ViewHolder
	{
		TextView 	itemKeyText1;
		TextView 	itemValueText1;
		
		TextView 	itemKeyText2;
		TextView 	itemValueText2;
		
		TextView 	itemKeyText3;
		TextView 	itemValueText3;
	}
}
