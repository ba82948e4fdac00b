/*
 * Presents several list adapters as one list through MergeAdapter and gives each added adapter its
 * own sticky section header. The two-argument addAdapter registers the adapter with the base class
 * via an explicit super call, then records its header text and a sequential id in an
 * insertion-ordered map. getHeaderView and getHeaderId find the sub-adapter that owns a position
 * and read that record. The one-argument addAdapter is overridden to do nothing, so adapters added
 * that way contribute no rows.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyHeaderMergeAdapter extends MergeAdapter implements StickyListHeadersAdapter {

    private final Map<ListAdapter, HeaderInfo> adapterViewHashMap = new LinkedHashMap<>();
    public static class HeaderInfo {
        public String headerTxt;
        public long id;
        public HeaderInfo(String headerTxt, long id) {
            this.headerTxt = headerTxt;
            this.id = id;
        }
    }

    private final int headerLayoutId;
    private final int headerLayoutTextId;
    private final Context context;
    /**
     * Next header id to hand out: the first adapter gets 0, the second 1, and so on. Re-adding the
     * same adapter replaces its entry with a fresh id.
     */
    private int headerId = 0;

    public StickyHeaderMergeAdapter(final Context context, final @LayoutRes int headerLayoutId, final @IdRes int headerLayoutTextId) {
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.headerLayoutTextId = headerLayoutTextId;
    }

    // Note: do not use the base class addAdapter methods!
    public void addAdapter(ListAdapter listAdapter, String headerTxt) {
        // add to parent to get the adapter to track observables
        super.addAdapter(listAdapter);
        // additionally, keep track of the adapter with the header name
        adapterViewHashMap.put(
                listAdapter, new HeaderInfo(headerTxt, headerId++)
        );
    }

    // Block these for children to use. Base class must not be used.
    @Override
    public void addAdapter(ListAdapter adapter) {}

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView = convertView;
        if (headerView == null) {
            headerView = android.view.View.inflate(context, headerLayoutId, null);
        }

        // The view at headerLayoutTextId must be a TextView. The adapter that owns position must
        // have been added with a header text, or the map lookup yields null.
        View v = headerView.findViewById(headerLayoutTextId);
        ((TextView) v).setText(adapterViewHashMap.get(getAdapter(position)).headerTxt);
        return headerView;
    }

    @Override
    public long getHeaderId(int i) {
        ListAdapter listAdapter = getAdapter(i);
        // An adapter that is not in the map gets 0, the same id as the first registered adapter,
        // so its rows group under that header.
        return !adapterViewHashMap.containsKey(listAdapter) ? 0 : adapterViewHashMap.get(listAdapter).id;
    }
}
