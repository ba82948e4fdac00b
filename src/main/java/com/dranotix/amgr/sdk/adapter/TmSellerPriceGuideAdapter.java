/*
 * Lists price guide entries, one row each showing section, row, quantity, the price a buyer sees
 * and a date. Rows are recycled through a ViewHolder tag, so each row's views are looked up only
 * when it is inflated.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuideLineItem;

import java.text.NumberFormat;
import java.util.List;

public class TmSellerPriceGuideAdapter extends ArrayAdapter<TmPostingPriceGuideLineItem> {
    /**
     * Currency format of the device's default locale, created once per adapter.
     */
    NumberFormat mCurrencyFormat = NumberFormat.getCurrencyInstance();

    private TmBaseContext mTmContext;

    public TmSellerPriceGuideAdapter(TmBaseContext context, List<TmPostingPriceGuideLineItem> items) {
        // The layout resource is 0 because getView inflates its own layout.
        super(context.getActivity(), 0, items);
        mTmContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing the parent with false applies its layout params without attaching the view,
            // which the list does itself.
            ret = vi.inflate(R.layout.tm_sell_price_guide_item, parent, false);
            holder = new ViewHolder();
            holder.mSection = (TextView)ret.findViewById(R.id.tmSellerGuideSection);
            holder.mRow = (TextView)ret.findViewById(R.id.tmSellerGuideRow);
            holder.mQty = (TextView)ret.findViewById(R.id.tmSellerGuideQty);
            holder.mBuyerSees = (TextView)ret.findViewById(R.id.tmSellerGuideBuyerSees);
            holder.mDate = (TextView)ret.findViewById(R.id.tmSellerGuideDate);
            ret.setTag(holder);
        } else {
            ret = convertView;
            holder = (ViewHolder)ret.getTag();
        }

        TmPostingPriceGuideLineItem item = getItem(position);
        holder.mSection.setText(item.section);
        holder.mRow.setText(item.row);
        // The quantity is turned into a string because setText with an int would be read as a
        // resource id.
        holder.mQty.setText(Integer.toString(item.quantity));
        // The price is divided by 100 before formatting, so a stored 2500 is shown as 25 in the
        // locale's currency.
        holder.mBuyerSees.setText(mCurrencyFormat.format(item.price / 100));

        holder.mDate.setText(TmUiUtils.getSimpleDateString(item.datetime));

        return ret;
    }

    class ViewHolder {
        TextView mSection;
        TextView mRow;
        TextView mQty;
        TextView mBuyerSees;
        TextView mDate;
    }
}
