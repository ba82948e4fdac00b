/*
 * Loads and shows the price guide for the section of a ticket group's first ticket, as either
 * recently sold or recently listed entries. getInstance sets the context, ticket group, mode and
 * listener straight onto the fields. onCreateView then binds the list and the no-data view, and
 * onActivityCreated starts the request. The request's listener sends both success and error into
 * onReceiveSellerGuideRequest. That method either adds a mode-specific header and an adapter to
 * the list, or shows a mode-specific no-data message.
 */
package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSellSeatAndPriceAdapter;
import com.dranotix.amgr.sdk.adapter.TmSellerPriceGuideAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmNoData;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuideLineItem;
import com.dranotix.amgr.sdk.objects.TmSellersGuideResultEx;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

public class TmPriceGuideFragment extends Fragment {

    public static final String ARG_OBJECT = "object";
    ListView mPriceList;
    TmNoData mNoData;
    TmTicketGroupForSale mTicketGroup;
    static boolean mIsBusy = false;
    boolean mIsRecentlySold = true;  // 'true' means "recently sold" ; 'false' means "recently listed"
    TmSellerPriceGuideAdapter    mAdapter;
    TmSellSeatAndPriceAdapter.ViewHolder mViewHolder;
    TmBaseContext mTmContext;

    /**
     * Each argument is stored on the new fragment before it is attached. fireSellerGuideRequest
     * later reads mTicketGroup and mSalListener, so both must be given here.
     */
    public static TmPriceGuideFragment getInstance(TmBaseContext TmContext, TmSellSeatAndPriceAdapter.ViewHolder viewHolder,
                                                   TmTicketGroupForSale ticketGroup, boolean IsRecentlySold, TmSalListener salListener) {
        TmPriceGuideFragment frag = new TmPriceGuideFragment();
        frag.mTmContext = TmContext;
        frag.mViewHolder = viewHolder;
        frag.mTicketGroup = ticketGroup;
        frag.mIsRecentlySold = IsRecentlySold;
        frag.mSalListener = salListener;

        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get this view
        View rootView = inflater.inflate(R.layout.tm_sell_price_guide, container, false);
        bindWidgets(rootView);  // Bind to the widgets

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mNoData and mPriceList are already bound when the request
        // begins.
        beginDataLoading();
    }

    /**
     *  Bind to widgets
     * @param rootView
     */
    public void bindWidgets(View rootView) {
        // Set up the list view
        mPriceList = (ListView)rootView.findViewById(R.id.tmPriceGuideList);
        mNoData = (TmNoData) rootView.findViewById(R.id.tmNoData);
    }

    /**
     * Build a sample price guide line item
     * @param i
     * @return
     */
    private TmPostingPriceGuideLineItem buildTmPostingPriceGuideLineItem(int i) {
        // For example, i = 3 gives section "Section 3" and price 103.
        TmPostingPriceGuideLineItem t1 = new TmPostingPriceGuideLineItem();
        t1.section = "Section " + Integer.toString(i);
        t1.price = 100+i;
        return t1;
    }

    private void beginDataLoading() {
        fireSellerGuideRequest( mTicketGroup, mIsRecentlySold);
    }


    private void fireSellerGuideRequest(final TmTicketGroupForSale ticketGroup, boolean isRecentlySold) {
        // The no-data view acts as a loading placeholder until a response replaces or hides it.
        mNoData.setVisibility(View.VISIBLE);
        mNoData.updateView("", "Getting data...");
        TmCallerContext callerContext = new TmCallerContext<>(mSellerGuideDataListener, false);
        TmEventManagerEx mgr = new TmEventManagerEx(this.mSalListener);
        // Needs at least one ticket in the group, since get(0) on an empty list throws
        // IndexOutOfBoundsException. Only the first ticket's event and section are queried.
        String eventId = ticketGroup.mTickets.get(0).event.event_id;
        String sectionName = ticketGroup.mTickets.get(0).section_name;
        mgr.getPostingGuideLineItems(callerContext, eventId, sectionName, isRecentlySold);
    }

    private void onReceiveSellerGuideRequest(final TmSellersGuideResultEx sellersGuideResult) {
        mNoData.setVisibility(View.GONE);

        // A non-empty list gets a header and adapter. Otherwise the no-data view comes back with a
        // message for the current mode.
        if (sellersGuideResult.posting_price_guide_line_items.size() > 0) {
            // Add a header here
            View header = mTmContext.getActivity().getLayoutInflater().inflate(R.layout.tm_sell_pricing_guide_header, null);
            // In listed mode the date column header gets the date-listed label; in sold mode the
            // price column header gets the selling-price label.
            if (!mIsRecentlySold) {
                TextView dateHeader = (TextView) header.findViewById(R.id.tmSellersGuideDateHeader);
                dateHeader.setText(mTmContext.getActivity().getString(R.string.tm_sellers_guide_date_listed_header));
            }
            else {
                TextView sellingPriceHeader = (TextView) header.findViewById(R.id.tmSellersGuideSellingPriceHeader);
                sellingPriceHeader.setText(mTmContext.getActivity().getString(R.string.tm_sellers_guide_selling_price_header));
            }
            // The header is added before setAdapter, which older ListView versions require.
            mPriceList.addHeaderView(header);
            mAdapter = new TmSellerPriceGuideAdapter(mTmContext, sellersGuideResult.posting_price_guide_line_items);
            mPriceList.setAdapter(mAdapter);
            // Sizes the list from its rows, so it must run after the adapter is set.
            TmUiUtils.setListViewHeightBasedOnChildren(mPriceList);
        }
        else {
            // The bound view and the context's activity are used, since the answer may come after
            // the fragment has left its activity.
            mNoData.setVisibility(View.VISIBLE);
            if (mIsRecentlySold)
                mNoData.updateView("", mTmContext.getActivity().getString(R.string.tm_no_pricing_data_recently_sold));
            else
                mNoData.updateView("", mTmContext.getActivity().getString(R.string.tm_no_pricing_data_recently_listed));

        }
    }


    /**
     * Data listener to receive callback from the price guide request
     */
    TmEventManagerEx.PostDataListener mSellerGuideDataListener = new TmEventManagerEx.PostDataListener() {
        @Override
        public void onSuccess(TmCallerContext callerContext, Object data) {
            // The cast expects the manager to deliver a TmSellersGuideResultEx; any other type
            // throws ClassCastException.
            TmSellersGuideResultEx     sellersGuideResult = (TmSellersGuideResultEx) data;
            onReceiveSellerGuideRequest(sellersGuideResult);
        }

        // An error ends the wait like an empty result.
        @Override
        public void onError(TmCallerContext callerContext, TmApiErrorResponse error) {
            onReceiveSellerGuideRequest(new TmSellersGuideResultEx());
        }
    };

    /**
     * Given to the TmEventManagerEx built for each request in fireSellerGuideRequest.
     */
    private TmSalListener mSalListener;

}
