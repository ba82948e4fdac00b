/*
 * Presents one piece of pregame text as at most one list row, inflated from a layout that is cast
 * to a TextView. Whether the row exists is set by setItemShown, not by the adapter's items:
 * getCount is one or zero, and getView draws the stored text for any position.
 */
package com.elvaria.android.event.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvaria.core.R;

public class PregameAdapter extends ArrayAdapter<String> {
    /**
     * Starts empty and keeps its last non-empty value, since setText ignores null or empty input.
     */
    private String mPregameText = "";
    /**
     * Hidden by default, so nothing shows until setItemShown(true).
     */
    private boolean mShowItem = false;

    public PregameAdapter(Context context) {
        super(context, 0);
    }

    public PregameAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setText(String newText) {
        // Setting text does not notify the list; the new text appears on the next getView, such as
        // after setItemShown changes the flag.
        if (!TextUtils.isEmpty(newText)) {
            mPregameText = newText;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.view_pregame, null);
        }

        if (convertView != null) {
            // The layout's root view must itself be a TextView for this cast to succeed.
            TextView tv = (TextView)convertView;
            tv.setText(mPregameText);
        }

        return convertView;
    }

    public void setItemShown(boolean showItem) {
        if (showItem != mShowItem) {
            mShowItem = showItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // The count ignores any strings added through the base class, so when shown the only
        // position is 0.
        return mShowItem ? 1 : 0;
    }
}
