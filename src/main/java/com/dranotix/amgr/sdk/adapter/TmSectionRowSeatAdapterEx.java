/*
 * Shows each ticket group for sale as a row with section, row and seats, plus an optional payout
 * text. getView reuses rows through a ViewHolder tag. It then builds a flattened section/row/seat
 * record from the group with getFlattenedSectionRowSeat and hands the three key-value pairs to
 * TmUiUtils.fillInKeyValuesEx with colons turned on. The payout line comes from TmUiUtils and is
 * hidden when that text is empty.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeat;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.util.List;

public class TmSectionRowSeatAdapterEx extends TmBaseAdapter<TmTicketGroupForSale>
{
	public TmSectionRowSeatAdapterEx( TmBaseContext context, int textViewResourceId, List<TmTicketGroupForSale> items, View.OnClickListener clickListener )
	{
		super( context, textViewResourceId, items, clickListener );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ViewHolder holder;
		
		if ( convertView == null )
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate( R.layout.tm_sec_row_seats, parent, false );
	
			holder = new ViewHolder();
			
			// The three pairs share inner ids, so each pair is looked up through its own container
			// view.
			View secView = view.findViewById( R.id.tmKeyVal1 );
			holder.item1Key = (TextView) secView.findViewById( R.id.tmItemKey );
			holder.item1Value = (TextView) secView.findViewById( R.id.tmItemValue );
			
			secView = view.findViewById( R.id.tmKeyVal2 );
			holder.item2Key = (TextView) secView.findViewById( R.id.tmItemKey );
			holder.item2Value = (TextView) secView.findViewById( R.id.tmItemValue );
			
			secView = view.findViewById( R.id.tmKeyVal3 );
			holder.item3Key = (TextView) secView.findViewById( R.id.tmItemKey );
			holder.item3Value = (TextView) secView.findViewById( R.id.tmItemValue );
			// The pricing text sits directly in the row layout, not inside a key-value container.
			holder.pricingText = (TextView) view.findViewById( R.id.tmSecRowSeatPricingText );
			
			view.setTag( holder );
		}
		else
		{
			view = convertView;
	        holder = (ViewHolder) view.getTag();
		}
				
		TmTicketGroupForSale ticketGroup = mItems.get(position);
		// A new flattened record is built on every bind; nothing is cached between binds.
		TmFlattenedSectionRowSeat sectionRowSeat = getFlattenedSectionRowSeat(ticketGroup);
		
		// Each key shows its label with a colon added, e.g. "Row" becomes "Row:", or is cleared when
		// the label is empty; each value gets a leading space, e.g. "Row:" then " 12".
		TmUiUtils.fillInKeyValuesEx( holder.item1Key, holder.item1Value, sectionRowSeat.section_label, sectionRowSeat.section_name, true );
		TmUiUtils.fillInKeyValuesEx( holder.item2Key, holder.item2Value, sectionRowSeat.row_label, sectionRowSeat.row_name, true );
		TmUiUtils.fillInKeyValuesEx( holder.item3Key, holder.item3Value, sectionRowSeat.seat_label, sectionRowSeat.getSeatsString(), true );
		
		// Make sure the user gets paid section displayed if needed
		String youGetPaidText = TmUiUtils.getYouGetPaidTextFromTicketGroup(mTmContext, ticketGroup);
		
		// Both branches set the visibility, so a recycled row doesn't keep the previous group's
		// payout line.
		if ( !TextUtils.isEmpty(youGetPaidText) )
		{
			holder.pricingText.setVisibility(View.VISIBLE);
			holder.pricingText.setText(youGetPaidText);
		}
		else
		{
			holder.pricingText.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Takes the section, row and seat labels and names from the first ticket only, so the group
	 * must hold at least one ticket: an empty list makes get(0) throw. Every ticket then adds its
	 * seat and ticket id. For example, a group of three tickets adds three seats, and the first
	 * ticket's seat comes from the loop, not from the label copy.
	 */
	private TmFlattenedSectionRowSeat getFlattenedSectionRowSeat( TmTicketGroupForSale ticketGroup )
	{
		TmFlattenedSectionRowSeat ret = new TmFlattenedSectionRowSeat();
		
		// Start with values from first ticket in the group
		TmTicketData td = ticketGroup.mTickets.get(0);
		
		ret.row_name = td.row_name;
		ret.row_label = td.row_label;
		ret.seat_label = td.ticket.seat_label;
		ret.section_label = td.section_label;
		ret.section_name = td.section_name;
		
		// Go through each ticket in the group and add all the seats of the tickets
		for ( TmTicketData tk : ticketGroup.mTickets )
		{
			ret.addSeat( tk.ticket.seat, tk.ticket.ticket_id );
		}
		
		return ret;
	}

	static class ViewHolder
	{
		TextView 	item1Key;
		TextView 	item1Value;
		
		TextView 	item2Key;
		TextView 	item2Value;
		
		TextView 	item3Key;
		TextView 	item3Value;
		
		TextView 	pricingText;
	}
}
