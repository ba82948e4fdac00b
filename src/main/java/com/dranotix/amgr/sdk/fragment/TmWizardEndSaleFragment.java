/*
 * Lets the user choose when a ticket sale ends, using two expandable lists: days, and hours that
 * apply only to the "DAY0" day option. prepareListData builds one group per list from the cached
 * posting policies, and bindWidgets wires the adapters and click handlers. A click handler stores
 * the chosen item's id in the shared posting preferences as mWhenToEndSaleId and enables the next
 * button. At the end of bindWidgets, an id saved earlier is restored by simulating clicks on the
 * matching entries. The next button hands control back through mCallback.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmExpandableListAdapter;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmExpandableGroupData;
import com.dranotix.amgr.sdk.objects.TmExpandableItemData;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;

import java.util.ArrayList;
import java.util.List;

public class TmWizardEndSaleFragment extends TmWizardBaseFragment implements View.OnClickListener
{
	public static final String FRAGMENT_TAG = "Fragment2";
	public static final int PAGE_END_TICKET_SALE = 2;

	TmButton next;
	boolean mDaysSelected = false;
	ExpandableListView mExpListViewDays;
	ExpandableListView mExpListViewHours;
	List<TmExpandableGroupData> mExpandableDataDays = new ArrayList<TmExpandableGroupData>();
	List<TmExpandableGroupData> mExpandableDataHours = new ArrayList<TmExpandableGroupData>();
	TmExpandableListAdapter mAdapterDays;
	TmExpandableListAdapter mAdapterHours;
	/**
	 * Last day and hour items picked; mTimeSelection decides whether a "DAY0" choice can enable
	 * next.
	 */
	private TmExpandableItemData mDaySelection;
	private TmExpandableItemData mTimeSelection;

	public TmWizardEndSaleFragment()
	{
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the host callback reference once the fragment leaves its activity.
		mCallback = null;
	}

	private void prepareListData()
	{

		Resources res = getResources();
		// The policy cache is read without a null check, so it must already be filled;
		// TmWizardPricingMethod fills it when policies arrive.
		TmPostingPolicyResultEx postingPolicies = TmEventManagerEx.getPostingPolicies();
		// Stays 0 when there are no group policies.
		int expirationCutoff = 0;
		// Only the first group policy's cutoff is used
		for (TmPostingGroupPolicy gp : postingPolicies.posting_group_policies)
		{
			expirationCutoff = gp.expiration_cutoff;
			break;
		}

		TmExpandableGroupData dayData = new TmExpandableGroupData(res.getString(R.string.tm_wizard_select_day_to_end_sale));
		dayData.mItems = TmUiUtils.getOptionsForDaysToEndSale(getActivity(), expirationCutoff);

		TmExpandableGroupData hourData = new TmExpandableGroupData(res.getString(R.string.tm_wizard_select_time_to_end_sale));
		hourData.mItems = TmUiUtils.getOptionsForHoursToEndSale(getActivity(), expirationCutoff);

		// Each list is cleared and given exactly one group, so the restore code can always use
		// group 0.
		this.mExpandableDataDays.clear();
		this.mExpandableDataDays.add(dayData);

		this.mExpandableDataHours.clear();
		this.mExpandableDataHours.add(hourData);

	}

	@Override
	int getLayout()
	{
		return R.layout.tm_wizard_end_sale;
	}

	/**
	 * Shows the picked hour as the group heading, closes the group and makes that hour's id the
	 * saved end-of-sale choice.
	 */
	private void handleHourExpandableListSelection(int groupPosition, int childPosition)
	{
		TmExpandableItemData item = this.mExpandableDataHours.get(groupPosition).mItems.get(childPosition);
		this.mExpandableDataHours.get(groupPosition).mHeading = item.mLine1;
		this.mAdapterHours.notifyDataSetChanged();
		this.mExpListViewHours.collapseGroup(groupPosition);
		this.mTimeSelection = item;
		next.setEnabled(true);
		TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
		postingPreferences.mWhenToEndSaleId = item.mId;
	}

	private void handleDayExpandableListSelection(int groupPosition, int childPosition)
	{
		// Ok now we've selected a day.
		this.mDaysSelected = true;
		TmExpandableItemData item = this.mExpandableDataDays.get(groupPosition).mItems.get(childPosition);
		this.mDaySelection = item;
		// Case-insensitive, so "day0" also counts as the same-day option.
		boolean isDay0 = item.mId.compareToIgnoreCase("DAY0") == 0;
		// Expand the time list if required.
		if (isDay0)
		{
			this.mExpListViewHours.setVisibility(View.VISIBLE);
			this.mExpListViewHours.expandGroup(0);
			// On the same day, next stays disabled until an hour has been picked.
			next.setEnabled(this.mTimeSelection != null);
		}
		else
		{
			// We have a pre-defined date
			next.setEnabled(true);
			this.mExpListViewHours.setVisibility(View.GONE);
		}
		// The group heading becomes the chosen option's text, so the collapsed list shows the
		// current choice.
		this.mExpandableDataDays.get(groupPosition).mHeading = item.mLine1;
		this.mAdapterDays.notifyDataSetChanged();
		this.mExpListViewDays.collapseGroup(groupPosition);		
		TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
		// For "DAY0" this stores "DAY0" until an hour is chosen; an hour chosen earlier is kept.
		postingPreferences.mWhenToEndSaleId = this.mDaySelection.mId;
		if (isDay0 && this.mTimeSelection != null)
		{
			postingPreferences.mWhenToEndSaleId = this.mTimeSelection.mId;
		}
	}

	/**
	 * Drops the expand indicators and paints the dividers white, so no dividers are visible.
	 */
	private void removeDividerLinesFromExpandableListView(ExpandableListView listView)
	{
		listView.setGroupIndicator(null);
		listView.setChildIndicator(null);
		listView.setChildDivider(getResources().getDrawable(R.color.tm_white));
		listView.setDivider(getResources().getDrawable(R.color.tm_white));
	}

	@Override
	public void bindWidgets(View v)
	{
		super.bindWidgets(v);
		next = (TmButton) v.findViewById(R.id.page_2_btn);
		next.setOnClickListener(this);

		this.mExpListViewDays = (ExpandableListView) v.findViewById(R.id.tmDays);
		this.mExpListViewHours = (ExpandableListView) v.findViewById(R.id.tmHours);

		// Must run before the adapters are built, because they are handed these list objects.
		prepareListData();
		this.mAdapterDays = new TmExpandableListAdapter(mTmContext, this.mExpandableDataDays, true);
		this.mAdapterDays.notifyDataSetChanged();
		this.mExpListViewDays.setAdapter(this.mAdapterDays);

		this.mAdapterHours = new TmExpandableListAdapter(mTmContext, this.mExpandableDataHours, true);
		this.mExpListViewHours.setAdapter(this.mAdapterHours);

		removeDividerLinesFromExpandableListView(this.mExpListViewDays);
		removeDividerLinesFromExpandableListView(this.mExpListViewHours);

		this.mExpListViewDays.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				switch (groupPosition)
				{
				// Day
				case 0:
				case 1:
					handleDayExpandableListSelection(groupPosition, childPosition);
					break;
				default:
					break;
				}
				// Returning false leaves the click unconsumed, so the list's default handling
				// still runs.
				return false;
			}
		});

		this.mExpListViewHours.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				switch (groupPosition)
				{
				// Hours
				case 0:
				case 1:
					handleHourExpandableListSelection(groupPosition, childPosition);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Hours stay hidden until a "DAY0" day is chosen.
		this.mExpListViewHours.setVisibility(View.GONE);
		this.addBackListener();
		this.mExpListViewDays.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		this.mExpListViewHours.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// Restore a previously saved end-of-sale choice
		TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
		if (!TextUtils.isEmpty(prefs.mWhenToEndSaleId))
		{
			// Index of the saved id among the day options, or -1 if it isn't a day id.
			int selectedIndex = -1;
			int i = 0;
			for (TmExpandableItemData ted : this.mExpandableDataDays.get(0).mItems)
			{
				if (ted.mId.compareToIgnoreCase(prefs.mWhenToEndSaleId) == 0)
				{
					selectedIndex = i;
					break;
				}
				i++;
			}
			// Select the first group
			if (selectedIndex >= 0)
			{
				this.mExpListViewDays.expandGroup(0);
				// Once group 0 is expanded, flat position 0 is the group header and child n sits
				// at n+1. For example, the third day (index 2) is clicked at position 3, which
				// reaches handleDayExpandableListSelection through the child click listener.
				this.mExpListViewDays.performItemClick(null, selectedIndex + 1, 0l);
			}
			// A saved id that is not a day is looked up among the hours. The first day entry is
			// clicked (flat position 1), and then the hour, which shows the hour list only if that
			// entry's id is "DAY0".
			if (selectedIndex == -1)
			{
				i = 0;
				for (TmExpandableItemData ted : this.mExpandableDataHours.get(0).mItems)
				{
					if (ted.mId.compareToIgnoreCase(prefs.mWhenToEndSaleId) == 0)
					{
						selectedIndex = i;
						break;
					}
					i++;
				}
				this.mExpListViewDays.expandGroup(0);
				this.mExpListViewDays.performItemClick(null, 1, 0l);
				this.mExpListViewHours.expandGroup(0);
				this.mExpListViewHours.performItemClick(null, selectedIndex + 1, 0l);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// The choice is already in the posting preferences, so this only advances the wizard.
		mCallback.onArticleSelected();
	}

}
