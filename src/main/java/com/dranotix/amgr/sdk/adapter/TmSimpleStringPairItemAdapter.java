/*
 * Shows preference items as key and value rows, with an optional checkbox per row whose clicks go
 * to the shared item click listener. The key gets a colon and a space before the value, and items
 * marked invalid are drawn with an error formatter. When the checkbox is hidden, a spacer takes
 * its place.
 */
package com.dranotix.amgr.sdk.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;

import java.util.List;

public class TmSimpleStringPairItemAdapter<T> extends TmBaseAdapter<TmPreferenceItem> {
    boolean mShowCheckBox = false;

    public TmSimpleStringPairItemAdapter(TmBaseContext context,  List<TmPreferenceItem> items,
        boolean showCheckBox, View.OnClickListener clickListener) {

        super(context, 0, items, clickListener);
        mShowCheckBox = showCheckBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TmPreferenceItem data = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflates with the parent and false only when no recycled view is given.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tm_common_key_val_list_item, parent, false);
        }

        TextView key = (TextView)convertView.findViewById(R.id.tmCommonKeyValKey);
        CheckBox cb = (CheckBox)convertView.findViewById(R.id.tmCommonKeyValCheckBox);
        View spacer = convertView.findViewById(R.id.tmSpacer);

        // The listener and tag are set on every bind because a recycled checkbox may still carry
        // another row's item; the tag holds the item, the Select click type and the position.
        cb.setOnClickListener(mItemClickListener);
        cb.setTag(new TmOnItemClickHolder(data, TmBaseAdapter.TmClickType.Select, position));

        // decorate the text
        String t1 = "";
        // Examples: "Price" becomes "Price: ", "Price:" becomes "Price: ", and an empty or null
        // key leaves the text empty.
        if (!TextUtils.isEmpty(data.mKey)) {
            if (data.mKey.endsWith(":")) {
                t1 = data.mKey + " ";
            } else {
                t1 = data.mKey + ": ";
            }
        }

        String t2 = data.mValue;
        if (mShowCheckBox) {
            // show check box and set its check state
            cb.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
            // The checked state comes from the base adapter's record for this position.
            cb.setChecked(isPositionChecked(position));
        }
        else {
            // use invisible spacer instead to align with other rows in the
            // list
            cb.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        }

        TmUiUtils.TmLeftRightTextFormatter formatter;
        // Items marked invalid use the error formatter; all others use the normal left and bold
        // right formatter.
        if (!data.mIsValid) {
            formatter = new TmUiUtils.TmLeftNormalRightBoldErrorTextFormatter();
        }
        else {
            formatter = new TmUiUtils.TmLeftNormalRightBoldLeftRightTextFormatter();
        }
        formatter.showText(getContext(), key, t1, t2, false);

        return convertView;
    }
}
