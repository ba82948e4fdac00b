/*
 * Binds a list of events to list rows of two kinds, header rows and data rows, each inflated from
 * its own layout and cached through a ViewHolder stored as the view's tag. getItemViewType splits
 * rows by display type so the list recycles a convertView only into a row of the same kind. Every
 * bind resets the text, the checked state and the click tags, so a recycled row never shows stale
 * content. Clicks on a data row's body and on its checkbox both go to the listener passed to the
 * constructor, which tells them apart by the TmOnItemClickHolder tag.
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
import com.dranotix.amgr.sdk.objects.TmEvent;

import java.util.List;

public class TmUpcomingAdapter extends TmBaseAdapter<TmEvent> {

	/**
	 * Read on each bind; the setter does not refresh the list, so rows already on screen change
	 * only when they are bound again.
	 */
	private boolean mShowCheckBoxes = true;

	public TmUpcomingAdapter(TmBaseContext app,
							 int textViewResourceId, List<TmEvent> items,
							 View.OnClickListener listener) {
		super(app, textViewResourceId, items, listener);
	}

	@Override
	public void setPrimaryColor(int color) {
		// Stores the color in the field inherited from the base adapter.
		mPrimaryColor = color;
	}

	public void setShowCheckBoxes(boolean showBoxes) {
		mShowCheckBoxes = showBoxes;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, matching the 0 for header and 1 for anything else returned by
		// getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		TmEvent event = getItem(position);
		// Any type other than Header, including Data, maps to type 1.
		return (event.display_item_type == TmDisplayItemType.Header) ? 0 : 1;
	}

	/**
	 * Picks the row layout from the display type and inflates it without attaching it to a parent.
	 */
	private View inflateViewBlock(Context ctx, TmDisplayItemType type) {
		int resourceId = -1;
		if (type == TmDisplayItemType.Data)
			resourceId = R.layout.tm_upcoming_block;
		else if (type == TmDisplayItemType.Header)
			resourceId = R.layout.tm_upcoming_block_header;
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return li.inflate(resourceId, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TmEvent event = mItems.get(position);

		View view;
		ViewHolder holder;
		// A recycled convertView comes from a row of the same view type, so its tagged holder
		// already has the right fields for this event's type.
		if (convertView == null) {
			view =
				this.inflateViewBlock(this.getContext(), event.display_item_type);

			holder = new ViewHolder();

			// Header rows fill only mLine1; mLine2, mChkEvent and mEventRow stay null in their
			// holders.
			if (event.display_item_type == TmDisplayItemType.Data)
				holder.mLine1 = (TextView) view.findViewById(
					R.id.tm_evt_block_event);
			else if (event.display_item_type == TmDisplayItemType.Header)
				holder.mLine1 = (TextView) view.findViewById(R.id.tmBlockHeader);

			if (event.display_item_type == TmDisplayItemType.Data) {
				holder.mLine2 = (TextView) view.findViewById(
					R.id.tm_evt_block_time_venue);

				holder.mChkEvent = (CheckBox) view.findViewById(R.id.tmCheckEvent);
				holder.mEventRow = (LinearLayout) view.findViewById(R.id.tmEventRow);

				// Both views share one listener; the tags set below let it tell a row view from a
				// checkbox select.
				holder.mEventRow.setOnClickListener(this.mItemClickListener);
				holder.mChkEvent.setOnClickListener(this.mItemClickListener);
			}

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.mLine1.setText(Html.fromHtml(event.name));

		// Null for header rows, since only data rows look up the checkbox.
		if (holder.mChkEvent != null) {
			// Tags are replaced on every bind, so a recycled row reports its current event and
			// position when clicked.
			holder.mChkEvent.setTag(new TmOnItemClickHolder(event,
				TmClickType.Select, position));
		}

		if (holder.mEventRow != null) {
			holder.mEventRow.setTag(new TmOnItemClickHolder(event,
				TmClickType.View, position));
		}

		if (holder.mChkEvent != null)
			holder.mChkEvent.setChecked(isPositionChecked(position));

		// The checkbox is made visible first and hidden afterwards if needed, so a recycled row
		// whose box was hidden shows it again once mShowCheckBoxes is true.
		if (event.display_item_type == TmDisplayItemType.Data) {
			holder.mChkEvent.setVisibility(View.VISIBLE);

			String text = TmUiUtils.getEventLine2Text(event);
			// An empty or null second line is hidden rather than shown blank.
			if (TextUtils.isEmpty(text))
				holder.mLine2.setVisibility(View.GONE);
			else {
				holder.mLine2.setVisibility(View.VISIBLE);
				holder.mLine2.setText(text);
			}

			if (!mShowCheckBoxes) {
				holder.mChkEvent.setVisibility(View.GONE);
			}
		}

		// Styling runs on every bind, after the content has been set.
		applyTmStyle(view);

		return view;
	}

	class ViewHolder {
		public TextView mLine1;
		public TextView mLine2;
		public CheckBox mChkEvent;
		public LinearLayout mEventRow;
	}
}
