/*
 * A compound LinearLayout that binds one ticket group for sale through updateView, showing its
 * seats, a starting-price box, a minimum-price box when the posting method is declining, a
 * copy-price button and a collapsible seller's guide pager. Amounts typed into either pricing box
 * reach enableCopyPriceButton through amountListener, which remembers the latest valid amounts,
 * marks the group as master and notifies the host listener. The copy button writes those
 * remembered amounts back into the group and passes it to the host through onCopyPrice. updateView
 * must run before the guide link or copy button is used, since both read the context and group it
 * stores.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmSellerGuidePagerAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.fragment.TmAccountManagerProxy;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

public class TmSellSeatAndPriceControl extends LinearLayout
{
	// ui ...
	private View					mRootView;
	/**
	 * Child controls are looked up in doInit and stay null when the control is built inside the
	 * layout editor.
	 */
	public TmSectionRowSeats		mSeats;
	public TmSellPricingBox			mPricingStarting;
	public TmSellPricingBox			mPricingMinimum;
	public View						mSellersGuideLink;
	View							mLLBottomPricing;
	Button							mCopyPriceBtn;
	TmPagerSlidingTabStrip			mPriceGuideTabs;
	TextView						mSellersGuideLinkText;
	ImageView						mSellersGuideLinkImage;
	View							mSellersGuideView;
	ViewPager						mSellPricingGuidePager;
	TmSellerGuidePagerAdapter		mPagerAdapter;
	LinearLayout					mPlaceHolderSellersGuide;
	// context ...
	private TmBaseContext			mTmContext;
	private Context					mContext;
	// ticket group we're working on ...
	TmTicketGroupForSale			mTicketGroup;
	/**
	 * Latest valid amounts reported by the pricing boxes; copyPriceToAllTickets writes each one
	 * only while its matching Entered flag is true.
	 */
	private double					mStartingGlobalAmount		= 0;
	private double					mMinimumGlobalAmount		= 0;
	/**
	 * Reset in updateView whenever a different ticket group is bound, so amounts entered for one
	 * group are not copied from another.
	 */
	private boolean					mStartingAmountEntered		= false;
	private boolean					mMinimumAmountEntered		= false;
	TmSalListener					mSalListener;
	/**
	 * The copy button can show only when this count is above 1.
	 */
	int								mTotalTicketBlockCount		= 0;
	String							mMemberId					= "";
	// click events ...
	int								mChildPosition				= 0;					// for 'host' use only ...

	/**
	 * Callbacks to the host that embeds this control; every call site checks that a host is set
	 * first.
	 */
	public interface ITmSellSeatAdapterEvents
	{
		/**
		 * Sent for every amount event from either pricing box, valid or not, before the button
		 * visibility changes.
		 */
		void onUserAmountUpdated(TmTicketGroupForSale ticketGroup, boolean isValid);

		/**
		 * Sent after the remembered amounts have been written into the group and it has been
		 * marked master.
		 */
		void onCopyPrice(TmTicketGroupForSale ticketGroup);

		/**
		 * Carries the guide's new open state and the host-supplied child position.
		 */
		void onSellersGuideClicked(boolean isOpened, int childPosition);

		/**
		 * Sent last in each amount event, once the copy button visibility has been settled.
		 */
		void onSellSeatAdapterEvent(boolean isValid);
	}

	ITmSellSeatAdapterEvents		mHostListener;

	// price event from one of the two TmSellPricing boxes ...
	TmSellPricingBox.ITmOnUserEnteredAmount	amountListener		= new TmSellPricingBox.ITmOnUserEnteredAmount()
																{
																	@Override
																	public void onUserAmount(Object callerRef, TmTicketGroupForSale ticketGroup, boolean isValid,
																			double amount, TmSellPricingBox.AmountType amountType)
																	{
																		// Both boxes share this listener; amountType tells
																		// the handler which box reported.
																		enableCopyPriceButton(callerRef, ticketGroup, isValid, amount, amountType);
																	}
																};

	// CONSTRUCTORS in case our control is used as a raw view ...
	public TmSellSeatAndPriceControl(Context context)
	{
		super(context);
		doInit(context, null);
	}


	public TmSellSeatAndPriceControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		doInit(context, attrs);
	}


	public TmSellSeatAndPriceControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		doInit(context, attrs);
	}


	private void doInit(Context context, AttributeSet attrs)
	{
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's views become children of this control and the
		// returned view is this control itself.
		mRootView = inflater.inflate(R.layout.tm_sell_seats_and_pricing, this, true);

		if( isInEditMode() == false ) // else the IDE will fumble ...
		{
			mSeats = (TmSectionRowSeats) mRootView.findViewById(R.id.tmSeats);
			mPricingStarting = (TmSellPricingBox) mRootView.findViewById(R.id.tmPricingStarting);
			mPricingMinimum = (TmSellPricingBox) mRootView.findViewById(R.id.tmPricingMinimum);
			mSellersGuideLink = mRootView.findViewById(R.id.tmSellersGuideLink);
			mLLBottomPricing = mRootView.findViewById(R.id.tmLLBottomPricing);
			mCopyPriceBtn = (Button) mRootView.findViewById(R.id.tmCopyPriceBtn);
			mPriceGuideTabs = (TmPagerSlidingTabStrip) mRootView.findViewById(R.id.tmSellPricingGuideTabs);
			mSellersGuideLinkText = (TextView) mRootView.findViewById(R.id.tmSellersGuideLinkText);
			mSellersGuideLinkImage = (ImageView) mRootView.findViewById(R.id.tmSellersGuideLinkImg);

			mCopyPriceBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					copyPriceToAllTickets(v);
				}
			});

			mSellersGuideView = mRootView.findViewById(R.id.tmSellersGuideView);
			mSellPricingGuidePager = (ViewPager) mRootView.findViewById(R.id.tmSellPricingGuidePager);
			// The guide starts hidden, and toggleSellersGuideView treats GONE as the closed state.
			mSellersGuideView.setVisibility(View.GONE);

			mSellersGuideLink.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleSellersGuideView();
				}
			});
		}
	}


	/**
	 * Uses the guide's visibility as its open/closed state, so updateView must have set the
	 * context first. Opening builds the pager if needed and loads the up-arrow icon; closing
	 * restores the guide icon. Both icons are tinted with the brand color on a worker task, and
	 * the host is told the new state.
	 */
	private void toggleSellersGuideView()
	{
		if( mSellersGuideView.getVisibility() == View.GONE )
		{
			mSellersGuideView.setVisibility(View.VISIBLE);
			mSellersGuideLinkText.setText(mTmContext.getActivity().getString(R.string.tm_sellers_guide_link_close));
			TmBaseAdapter.TmSvgBitmapWorkerTask workerTaskToday = new TmBaseAdapter.TmSvgBitmapWorkerTask(new TmSvgBitmapWorkerData(mContext, mSellersGuideLinkImage,
					R.raw.tm_ic_up_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor()));
			workerTaskToday.execute();
			showSellersGuide();
			if( mHostListener != null )
			{
				mHostListener.onSellersGuideClicked(true, mChildPosition);
			}
		}
		else
		{
			mSellersGuideView.setVisibility(View.GONE);
			mSellersGuideLinkText.setText(mTmContext.getActivity().getString(R.string.tm_get_help_pricing));
			TmBaseAdapter.TmSvgBitmapWorkerTask workerTaskToday = new TmBaseAdapter.TmSvgBitmapWorkerTask(new TmSvgBitmapWorkerData(mContext, mSellersGuideLinkImage,
					R.raw.tm_ic_sellers_guide, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor()));
			workerTaskToday.execute();
			if( mHostListener != null )
			{
				mHostListener.onSellersGuideClicked(false, mChildPosition);
			}
		}
		// Asks for a new layout pass so the change in the guide's height is measured.
		mSellersGuideView.requestLayout();
	}


	public void updateView(TmBaseContext tmContext, String memberId, TmSalListener salListener, TmTicketGroupForSale ticketGroup,
			int totalTicketBlockCount, int childPosition)
	{
		mMemberId = memberId;
		mChildPosition = childPosition;
		// A new group or a new listener forces the guide to be rebuilt, but only a new group
		// clears the remembered amounts; rebinding the same group with another listener keeps
		// them.
		if( mTicketGroup != ticketGroup || mSalListener != salListener )
		{
			isSellerGuideInitialized = false;
		}
		if( mTicketGroup != ticketGroup )
		{
			mStartingAmountEntered = false;
			mMinimumAmountEntered = false;
		}
		TmPostingPreferences pref = TmAccountManagerProxy.getPostingPreferences(tmContext);
		TmPricingMethod method = pref.mPricingMethod;

		// Stored only after the preferences were read with the passed context, so later calls use
		// this newest one.
		mTmContext = tmContext; // keep this most current
		mTicketGroup = ticketGroup;
		mTotalTicketBlockCount = totalTicketBlockCount;
		mSalListener = salListener;
		// If the guide is already open, rebuild it now so it shows the group just bound rather
		// than the previous one.
		if( mSellersGuideView.getVisibility() == View.VISIBLE )
		{
			showSellersGuide();
		}

		// An amount that is not valid for the current method hides the button outright; otherwise
		// showCopyPriceButton applies the block-count and master rules.
		if( mTicketGroup.isValidAmount(method) == false )
		{
			mCopyPriceBtn.setVisibility(View.GONE);
		}
		else
		{
			showCopyPriceButton();
		}

		mSeats.updateViewEx3(mTmContext, mTicketGroup, true);

		// Only the declining method shows the minimum row and gives the minimum box a listener;
		// for other methods the row is hidden.
		if( method == TmPricingMethod.declining )
		{
			mLLBottomPricing.setVisibility(View.VISIBLE);
			mPricingMinimum.updateView(mTmContext, mTicketGroup, method, TmSellPricingBox.AmountType.Minimum, mTmContext.getPrimaryColor());
			mPricingMinimum.setOnAmountListener(amountListener, null);
		}
		else
		{
			mLLBottomPricing.setVisibility(View.GONE);
		}

		mPricingStarting.setOnAmountListener(amountListener, null);
		mPricingStarting.updateView(mTmContext, mTicketGroup, method, TmSellPricingBox.AmountType.Starting, mTmContext.getPrimaryColor());

		// apply the style across all child controls at once
		mTmContext.applyTmStyle(this);

		// Each bind loads the guide icon for the link, tinted with the brand color, on a worker
		// task.
		TmBaseAdapter.TmSvgBitmapWorkerTask workerTaskToday = new TmBaseAdapter.TmSvgBitmapWorkerTask(new TmSvgBitmapWorkerData(mContext, mSellersGuideLinkImage,
				R.raw.tm_ic_sellers_guide, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor()));
		workerTaskToday.execute();

	}


	/**
	 * Builds the pager and tabs once per bound group, using the ticket group and listener current
	 * at open. A later updateView with another group or listener resets the flag so they are rebuilt.
	 */
	private void showSellersGuide()
	{
		if( !isSellerGuideInitialized )
		{
			mPagerAdapter = new TmSellerGuidePagerAdapter(mTmContext, null, mTicketGroup, mSalListener);
			// The pager's id is the group's hash code, so each bound group gives it its own id.
			mSellPricingGuidePager.setId(mTicketGroup.hashCode());
			mSellPricingGuidePager.setAdapter(mPagerAdapter);
			// Turns 4 dp into pixels with the display density; at density 2.0 the margin is 8 px.
			int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mTmContext.getActivity().getResources()
					.getDisplayMetrics());
			mSellPricingGuidePager.setPageMargin(pageMargin);

			mPriceGuideTabs.setViewPager(mSellPricingGuidePager);

			mPriceGuideTabs.setIndicatorColor(mTmContext.getPrimaryColor());
			mPriceGuideTabs.setIndicatorHeight(20);
			mPriceGuideTabs.setAllCaps(false);
			mPriceGuideTabs.setUnderlineColor(Color.WHITE);
			// The tab strip id is the hash added to itself, wrapping on overflow, which differs
			// from the pager id unless the hash is 0.
			mPriceGuideTabs.setId(mTicketGroup.hashCode() + mTicketGroup.hashCode());
			// Set only after a full build; updateView clears it when the group or listener
			// changes.
			isSellerGuideInitialized = true;
		}
	}


	/**
	 * VISIBLE does not force the button on but defers to showCopyPriceButton, which can still hide
	 * it. Any other value clears the group's master flag and applies that visibility directly.
	 */
	public void showCopyPriceButtonVisibility(int visibility)
	{
		if( visibility == View.VISIBLE )
		{
			showCopyPriceButton();
		}
		else
		{
			mTicketGroup.setIsMaster(false);
			mCopyPriceBtn.setVisibility(visibility);
		}
	}


	/**
	 * Shows the button only when there is more than one ticket block and this group is master;
	 * with a count of 1, or a group that is not master, it is hidden.
	 */
	private void showCopyPriceButton()
	{
		if( mTotalTicketBlockCount > 1 )
		{
			if( mTicketGroup.isMaster() )
			{
				mCopyPriceBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				mCopyPriceBtn.setVisibility(View.GONE);
			}
		}
		else
		{
			mCopyPriceBtn.setVisibility(View.GONE);
		}
	}


	/**
	 * Runs for each amount event from either box. The button is hidden first and shown again only
	 * for a valid amount, so an invalid entry always leaves it hidden.
	 */
	private void enableCopyPriceButton(Object callerRef, TmTicketGroupForSale ticketGroup, boolean isValid, double amount,
			TmSellPricingBox.AmountType amountType)
	{
		if( mHostListener != null ) // always notify ...
		{
			mHostListener.onUserAmountUpdated(ticketGroup, isValid);
		}

		// don't make these conditional below, since they change on-the-fly as you flip/flop
		mCopyPriceBtn.setVisibility(View.GONE);
		if( isValid )
		{
			// Any type other than Minimum is remembered as the starting amount.
			if( amountType == TmSellPricingBox.AmountType.Minimum )
			{
				mMinimumGlobalAmount = amount;
				mMinimumAmountEntered = true;
			}
			else
			{
				mStartingGlobalAmount = amount;
				mStartingAmountEntered = true;
			}
			// A valid amount makes this group the master that can be copied from, so the button
			// may now show.
			mTicketGroup.setIsMaster(true);
			showCopyPriceButton();
		}
		else if( mTotalTicketBlockCount > 1 )
		{
			mCopyPriceBtn.setVisibility(View.GONE);
		}

		if( mHostListener != null )
		{
			mHostListener.onSellSeatAdapterEvent(isValid);
		}
	}


	public void setSellSeatAdapterEventListener(TmSellSeatAndPriceControl.ITmSellSeatAdapterEvents hostListener)
	{
		mHostListener = hostListener;

	}

	/**
	 * Tracks whether showSellersGuide has built the pager for the current group and listener.
	 */
	boolean	isSellerGuideInitialized	= false;


	/**
	 * Writes the last remembered valid amounts into this group, then hands the group to the host
	 * as the source to copy from. An amount is written only if a valid value was entered for it
	 * since this group was bound; otherwise the group keeps its own payout.
	 */
	private void copyPriceToAllTickets(View v)
	{
		// Reads the posting method again at click time, so the payouts are set for the current
		// preference.
		TmPostingPreferences pref = TmAccountManagerProxy.getPostingPreferences(mTmContext);
		TmPricingMethod method = pref.mPricingMethod;
		if( mStartingAmountEntered )
		{
			mTicketGroup.setStartingPayout(method, mStartingGlobalAmount);
		}
		if( mMinimumAmountEntered )
		{
			mTicketGroup.setMinimumPayout(method, mMinimumGlobalAmount);
		}
		// Set before the host callback so the host sees this group as the copy source.
		mTicketGroup.setIsMaster(true);
		if( mHostListener != null )
		{
			mHostListener.onCopyPrice(mTicketGroup);
		}
	}
}
