/*
 * Binds each ticket group offered for sale to a row showing its seats and a starting price box,
 * plus a minimum price box when the posting preferences use the declining pricing method. Amounts
 * typed into either box come back through one shared listener. That listener records the latest
 * valid value in adapter-wide fields, reveals that row's copy button and reports validity to the
 * host. Pressing copy writes the recorded amounts into every group and redraws the list. Taps on
 * the sellers guide link are forwarded to the host along with the caller object given at
 * construction.
 */
package com.dranotix.amgr.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.controls.TmSectionRowSeats;
import com.dranotix.amgr.sdk.controls.TmSellPricingBox;
import com.dranotix.amgr.sdk.fragment.TmAccountManagerProxy;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TmSellSeatAndPriceAdapter extends TmBaseAdapter<TmTicketGroupForSale> {
    static final String TAG = MiscUtils.makeLogTag(TmSellSeatAndPriceAdapter.class);
    /**
     * Handed on to the seller guide pager adapter when a row's guide is set up.
     */
    TmSalListener mSalListener;
    String mMemberId = "";
    /**
     * Latest valid amounts entered in any row; they are shared by all rows, so the last valid
     * entry of each type wins, and both stay 0 until one is entered.
     */
    private double mStartingGlobalAmount = 0;
    private double mMinimumGlobalAmount = 0;
    /**
     * Object handed back to the host when the sellers guide link is tapped.
     */
    private Object mCaller;
    /**
     * Host callback; it may be null, and every call site checks for that.
     */
    ITmSellSeatAdapterEvents mHostListener;

    /**
     * One listener serves every price box; the box hands back the ViewHolder it was given, which
     * tells the handler which row's copy button to show.
     */
    TmSellPricingBox.ITmOnUserEnteredAmount amountListener = new TmSellPricingBox.ITmOnUserEnteredAmount() {
        @Override
        public void onUserAmount(Object callerRef, TmTicketGroupForSale ticketGroup, boolean isValid, double value, TmSellPricingBox.AmountType amountType) {
            enableCopyPriceButton(callerRef, ticketGroup, isValid, value, amountType);
        }
    };

    /**
     * Implemented by the host: the first method receives whether the last entered or copied amount
     * was valid, the second receives the caller object.
     */
    public static interface ITmSellSeatAdapterEvents {
        public void onSellSeatAdapterEvent(boolean isValid);
        public void onSellerGuideExpanded(Object ref);
    }

    public TmSellSeatAndPriceAdapter(TmBaseContext context, String memberId, int textViewResourceId, List<TmTicketGroupForSale> items, View.OnClickListener clickListener, Object caller, TmSalListener salListener) {
        super(context, textViewResourceId, items, clickListener);
        mCaller = caller;
        mMemberId = memberId;
        mSalListener = salListener;
    }

    public void setSellSeatAdapterEventListener(TmSellSeatAndPriceAdapter.ITmSellSeatAdapterEvents listener) {
        mHostListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        ViewHolder holder = null;
        TmTicketGroupForSale ticketGroup = mItems.get(position);

        // A new row is inflated and its views are looked up once and kept in a ViewHolder tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ret = vi.inflate(R.layout.tm_sell_seats_and_pricing, null);
            holder = new ViewHolder();
            holder.mSeats = ((TmSectionRowSeats) ret.findViewById(R.id.tmSeats));
            holder.mPricingStarting = ((TmSellPricingBox) ret.findViewById(R.id.tmPricingStarting));
            holder.mPricingMinimum = ((TmSellPricingBox) ret.findViewById(R.id.tmPricingMinimum));
            holder.mSellersGuide = ret.findViewById(R.id.tmSellersGuideLink);
            holder.mLLBottomPricing = ret.findViewById(R.id.tmLLBottomPricing);
            holder.mSellerGuideImage = (ImageView)ret.findViewById(R.id.tmSellersGuideLinkImg);
            holder.mCopyPriceBtn = (Button)ret.findViewById(R.id.tmCopyPriceBtn);

            // The copy handler is wired only at inflation, since it acts on the whole list rather
            // than on one row.
            holder.mCopyPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyPriceToAllTickets(v);
                }
            });

            ret.setTag(holder);

        } else {
            ret = convertView;
            holder = (ViewHolder) ret.getTag();
        }

        // associate the amount listener with both price boxes
        // and pass out the viewHolder
        holder.mPricingStarting.setOnAmountListener(amountListener, holder);
        holder.mPricingMinimum.setOnAmountListener(amountListener, holder);

        // Recycled rows may belong to another group, so the seats are redrawn for this position
        // every time.
        holder.mSeats.updateViewEx3(mTmContext, ticketGroup, true);

        // The pricing method is read from the posting preferences on each bind.
        final TmPricingMethod pricingMethod = TmAccountManagerProxy.getPostingPreferences(mTmContext).mPricingMethod;
        // Only the declining method uses a minimum; for any other method the bottom pricing area
        // is hidden and its box is not refreshed.
        if (pricingMethod == TmPricingMethod.declining) {
            holder.mLLBottomPricing.setVisibility(View.VISIBLE);
            holder.mPricingMinimum.updateView(mTmContext, ticketGroup, pricingMethod, TmSellPricingBox.AmountType.Minimum, mTmContext.getPrimaryColor());

        } else {
            holder.mLLBottomPricing.setVisibility(View.GONE);
        }
        holder.mPricingStarting.updateView(mTmContext, ticketGroup, pricingMethod, TmSellPricingBox.AmountType.Starting, mTmContext.getPrimaryColor());

        final ViewHolder proxyViewHolder = holder;
        // A new click listener is set on every bind so it captures this bind's holder.
        holder.mSellersGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSellersGuideView(proxyViewHolder);
            }
        });
        // The sellers guide icon is drawn by a worker task on each bind, with the default red in
        // the SVG replaced by the primary color.
        TmSvgBitmapWorkerTask taskToday = new TmSvgBitmapWorkerTask(new TmSvgBitmapWorkerData(mContext, holder.mSellerGuideImage, R.raw.tm_ic_sellers_guide, TmUiUtils.DEFAULT_RED_TO_REPLACE, mPrimaryColor));
        taskToday.execute();

        applyTmStyle(ret);
        return ret;
    }

    private void enableCopyPriceButton(Object callerRef, TmTicketGroupForSale ticketGroup, boolean isValid, double amount, TmSellPricingBox.AmountType amountType)
    {
        // callerRef is the ViewHolder passed to setOnAmountListener in getView, so this cast
        // depends on that pairing.
        TmSellSeatAndPriceAdapter.ViewHolder holder = (TmSellSeatAndPriceAdapter.ViewHolder)callerRef;
        // An invalid amount leaves the button and the stored amounts as they were; only the host
        // hears about it.
        if (isValid)
        {
            holder.mCopyPriceBtn.setVisibility(View.VISIBLE);
            // Example: a valid 40 typed into a Minimum box sets mMinimumGlobalAmount to 40; any
            // other amount type updates the starting amount.
            if (amountType == TmSellPricingBox.AmountType.Minimum)
            {
                mMinimumGlobalAmount = amount;
            }
            else
            {
                mStartingGlobalAmount = amount;
            }
        }
        if (mHostListener != null)
        {
            mHostListener.onSellSeatAdapterEvent(isValid);
        }
    }

    /**
     * Overwrites both payouts of every group with the stored amounts. Nothing is copied while a
     * needed amount is still 0. The list is then redrawn and the pressed button hidden.
     */
    private void copyPriceToAllTickets(View v) {
        boolean declining = TmAccountManagerProxy.getPostingPreferences(mTmContext).mPricingMethod == TmPricingMethod.declining;
        // Under declining, both amounts must be positive; otherwise only the starting amount is
        // checked. Example: starting 50, declining, minimum still 0, so the method returns with
        // nothing changed.
        if (mStartingGlobalAmount <= 0 || (declining && mMinimumGlobalAmount <= 0)) {
            return;
        }
        for(TmTicketGroupForSale ticketGroup : mItems) {
            ticketGroup.mStartingPayout = mStartingGlobalAmount;
            // The minimum payout is written from the stored minimum under any pricing method, so
            // outside declining it gets whatever was last recorded, 0 if nothing was.
            ticketGroup.mMinimumPayout = mMinimumGlobalAmount;
        }

        // The redraw calls getView for visible rows, which passes the updated groups to their
        // price boxes.
        notifyDataSetChanged();
        // v is the pressed button itself, so only that row's button is hidden.
        v.setVisibility(View.GONE);

        // notify Activity that there's no error and
        // close pending keyboard
        if (mHostListener != null)
        {
            // Reports valid because every group now holds the copied amounts.
            mHostListener.onSellSeatAdapterEvent(true);
        }
        // The keyboard is hidden only when some view has focus, since that view's window token is
        // needed.
        if (mTmContext.getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mTmContext.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTmContext.getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void toggleSellersGuideView(ViewHolder viewHolder) {
        if (mHostListener != null) {
            // The host receives the caller object given at construction, not the row's holder.
            mHostListener.onSellerGuideExpanded(mCaller);
        }
    }

    private void setupSellersGuide(ViewHolder viewHolder, TmTicketGroupForSale ticketGroup) {
        // fully initialize only once
        if (!viewHolder.mIsSellerGuideInitialized && !viewHolder.mIsDataRequestInitialized) {
            // The request flag is set before setup starts, so any later call for this holder skips
            // it.
            viewHolder.mIsDataRequestInitialized = true;
            initiateSellerGuideRequestView(viewHolder, ticketGroup);
        }
    }

    private void initiateSellerGuideRequestView(ViewHolder viewHolder, TmTicketGroupForSale ticketGroup) {
        // Both guide pages share this holder, ticket group and listener.
        TmSellerGuidePagerAdapter mAdapter = new TmSellerGuidePagerAdapter(mTmContext, viewHolder, ticketGroup, mSalListener);
        viewHolder.mPriceGuidePager.setAdapter(mAdapter);

        int dpMargin = 4;

        // 4 dp is converted to pixels with the screen density; at density 2.0 the page margin is 8
        // px.
        final int pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpMargin, mTmContext.getActivity().getResources().getDisplayMetrics());
        viewHolder.mPriceGuidePager.setPageMargin(pixelMargin);

        // setupWithViewPager builds the tabs from the pager adapter's page titles, so the adapter
        // must be set first.
        viewHolder.mPriceGuideTabs.setupWithViewPager(viewHolder.mPriceGuidePager);

        // tint the tab indicator with the primary color via the private sliding tab strip
        try {
            // If any field, class or method lookup or the call fails, the error is logged and the
            // indicator keeps its default color.
            Field strField = TabLayout.class.getDeclaredField("mTabStrip");
            strField.setAccessible(true);
            Object tabStrip = strField.get(viewHolder.mPriceGuideTabs);

            Class<?> sldTab = Class.forName("android.support.design.widget.TabLayout$SlidingTabStrip");
            Method setStrColor = sldTab.getDeclaredMethod("setSelectedIndicatorColor", Integer.TYPE);
            setStrColor.setAccessible(true);

            setStrColor.invoke(tabStrip, mTmContext.getPrimaryColor());
        } catch (NoSuchFieldException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // Marked initialized whether or not the tint succeeded.
        viewHolder.mIsSellerGuideInitialized = true;

        // Page 0 is the recently listed guide.
        viewHolder.mPriceGuidePager.setCurrentItem(0);
    }


    /**
     * Views of one row, stored as the row's tag and also passed to the price boxes as the caller
     * reference they hand back.
     */
    public class ViewHolder {

        public TmSectionRowSeats mSeats;
        public TmSellPricingBox mPricingStarting, mPricingMinimum;
        public View mSellersGuide;
        View mLLBottomPricing;
        ImageView mSellerGuideImage;
        Button mCopyPriceBtn;

        /**
         * Guard flags checked by setupSellersGuide so the guide is set up at most once per holder.
         */
        boolean mIsSellerGuideInitialized = false;
        boolean mIsDataRequestInitialized = false;

        // seller guide components
        // including View Placeholder and tab data
        ViewPager mPriceGuidePager;
        TabLayout mPriceGuideTabs;
        View mSellersGuideView;
        LinearLayout mPlaceHolderSellersGuide;
    }
}
