/*
 * Shows each event as up to three lines of text plus a trailing separator, reusing row views
 * through a ViewHolder stored as the row's tag. The two setters only change flags that getView
 * reads, so rows already on screen pick up a change only when they are bound again. The separator
 * is always hidden on the last row; on other rows it is visible, invisible or gone, depending on
 * the two flags.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEvent;

import java.util.List;

public class TmEventListAdapter extends ArrayAdapter<TmEvent> {

    private final Context mContext;
    /**
     * The same list passed to the superclass, so getItems returns the adapter's live backing list.
     */
    private final List<TmEvent> mEvents;
    private boolean mShowPlus = true;
    private boolean mAddSpacingBetweenRows = true;

    public TmEventListAdapter(Context context, List<TmEvent> values) {
        super(context, R.layout.tm_event_block_lines, values);
        mContext = context;
        mEvents = values;
    }

    public void showPlusSeparator(boolean show) {
        mShowPlus = show;
    }

    public void addSpacingBetweenRows(boolean add) {
        mAddSpacingBetweenRows = add;
    }

    public List<TmEvent> getItems() {
        return mEvents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TmEvent event = mEvents.get(position);

        View view = convertView;
        TmEventListAdapter.ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = R.layout.tm_event_block_lines;
            // Inflated against the parent without attaching, so the row gets the list's layout
            // params.
            view = inflater.inflate(layoutId, parent, false);

            viewHolder = new TmEventListAdapter.ViewHolder();

            viewHolder.mLine1 = (TextView) view.findViewById(R.id.tm_evt_block_event);
            viewHolder.mLine2 = (TextView) view.findViewById(R.id.tm_evt_block_time_venue);
            viewHolder.mLine3 = (TextView) view.findViewById(R.id.tm_evt_block_line3);
            viewHolder.mPlus = (TextView) view.findViewById(R.id.tm_evt_block_plus);

            view.setTag(viewHolder);
        } else {
            // recycle existing view
            viewHolder = (TmEventListAdapter.ViewHolder) view.getTag();
        }

        // populate form elements

        viewHolder.mLine1.setText(Html.fromHtml(event.name));
        viewHolder.mLine2.setText(TmUiUtils.getEventLine2Text(event));

        // A null or empty line3Text removes the third line entirely.
        if(TextUtils.isEmpty(event.line3Text))
        {
            viewHolder.mLine3.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.mLine3.setVisibility(View.VISIBLE);
            viewHolder.mLine3.setText(event.line3Text);
        }

        boolean isLastElement = position == mEvents.size()-1;

        // Example: with mShowPlus false and spacing on, a middle row keeps the separator's space
        // but hides it; with spacing off as well, that gap collapses.
        if (mShowPlus)
        {
            if (isLastElement)
                viewHolder.mPlus.setVisibility(View.GONE);
            else
                viewHolder.mPlus.setVisibility(View.VISIBLE);
        }
        else
        {
            if (isLastElement)
                viewHolder.mPlus.setVisibility(View.GONE);
            else
            {
                if (!mAddSpacingBetweenRows)
                    viewHolder.mPlus.setVisibility(View.GONE);
                else
                    viewHolder.mPlus.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView mLine1;
        TextView mLine2;
        TextView mLine3;
        TextView mPlus;
    }

}
