package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmOnItemClickHolder;
import com.dranotix.amgr.sdk.adapter.TmPendingExpandableListAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmPendingItemsEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;
import com.twotoasters.servos.util.Predicates;

import java.util.ArrayList;
import java.util.List;

// current Pending page

public class TmPendingFragmentEx extends TmBaseFragment implements View.OnClickListener  {

	static TmPendingFragmentEx sInstance;
   
    public static TmPendingFragmentEx getInstance(Activity activity) {
    	if (sInstance == null) {
    		sInstance = new TmPendingFragmentEx();
    	}
        sInstance.mTmContext = new TmBaseContext(activity);
        return sInstance;
    }
    
	public TmPendingFragmentEx() {
    	TAG = MiscUtils.makeLogTag(TmPendingFragmentEx.class);
		mLoadDataOnLaunch = false;
    }

	TmPendingExpandableListAdapter mAdapter = null;
    private List<TmPendingItemsType> mCallQueue = new ArrayList<TmPendingItemsType>();
    private List<TmPendingItemsEx> mAllPendingItems = new ArrayList<TmPendingItemsEx>();
    private boolean isLoadingActivity;
    private String mPendingMemberId;

    ExpandableListView mPendingList;

	@Override
	int getLayout() {
		return R.layout.tm_pending_ex;
	}

    @Override
	void bindWidgets(View rootView) {
        mPendingList = (ExpandableListView) rootView.findViewById(R.id.tmPendingList);
        initAdapter();
	}

    private void postDataCall(TmPendingItemsType itemsType) {
		TmEventManagerEx mgr = new TmEventManagerEx(this);
		boolean forceFreshData = false;
		TmCallerContext callerContext = new TmCallerContext(pendingItemsDataListener, false);
		callerContext.tag1 = itemsType;
		callerContext.expectedErrorCodes.add(TmErrorCode.RESALE_NOT_ENABLED_FOR_THIS_CLIENT);
		String storedEmail = TmAccountManager.getEmail();
		mgr.getPendingItems(callerContext, forceFreshData, itemsType, storedEmail);
    }

    // this listener gets data from the callback
	TmEventManagerEx.PendingItemsDataListener pendingItemsDataListener = new TmEventManagerEx.PendingItemsDataListener() {
		@Override
		public void onPendingItemsData(TmCallerContext callerContext, TmPendingItemsEx items) {
			onReceivedData(callerContext, items);
		}

		@Override
		public void onPendingItemsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
			handleSalErrorCommon(callerContext, error);
			TmPendingItemsType itemsType = (TmPendingItemsType) callerContext.tag1;
            mCallQueue.remove(itemsType);    
            if (error.errorCode == TmErrorCode.NoNetwork) {
            	mCallQueue.clear();
            } else {
            	if (mCallQueue.size() > 0) {
                    postDataCall(mCallQueue.get(0));
                }
            }
            if (mCallQueue.size() == 0) {
                hidePleaseWait();
    			isLoadingActivity = false;
            }
		}
	};

	public void onReceivedData(TmCallerContext callerContext, TmPendingItemsEx items) {
		TmPendingItemsType itemsType = (TmPendingItemsType) callerContext.tag1;
        mCallQueue.remove(itemsType);    
        updatePendingDataGroup(items);
    	mAdapter.expandAll();
        if (mCallQueue.size() > 0) {
            postDataCall(mCallQueue.get(0));
        } else if (mCallQueue.size() == 0) {
            hidePleaseWait();
			isLoadingActivity = false;
        }
	}

	// this listener handles the cancel confirmation dialog
	TmUiUtils.ITmAlertDialogOnClickListener alertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener() {
		@Override
		public void onClickPositive(Object tag) {
			TmTransferIdAndPendingItems items = (TmTransferIdAndPendingItems) tag;
			TmPendingItemsType pendingItemsType = items.pendingItemsType;
			if (pendingItemsType == TmPendingItemsType.OutgoingOffers) {
				fireDeleteTransfer(items);
			} else if (pendingItemsType == TmPendingItemsType.PostedForSale) {
				fireDeletePosting(items);
			}
		}

		@Override
		public void onClickNegative(Object tag) {
			// nothing to do here
		}
	};

	// comes from the cancel, accept, decline and edit buttons of a row
    @Override
    public void onClick(View v) {
		TmOnItemClickHolder holder = (TmOnItemClickHolder) v.getTag();
		if (holder == null) {
			return;
		}
		TmTransferIdAndPendingItems items = (TmTransferIdAndPendingItems) holder.mItem;
		TmPendingItemsType pendingItemsType = items.pendingItemsType;
		if (holder.mClickType == TmBaseAdapter.TmClickType.Cancel) {
			String bodyText = "";
			String yesText = "";
			String noText = mTmContext.getActivity().getText(R.string.tm_no_leave_it).toString();
			String titleText = "";
			if (pendingItemsType == TmPendingItemsType.PostedForSale) {
				bodyText = mTmContext.getActivity().getText(R.string.tm_are_u_sure_stop_sale).toString();
				yesText = mTmContext.getActivity().getText(R.string.tm_yes_stop_sale).toString();
			}
			else if (pendingItemsType == TmPendingItemsType.OutgoingOffers) {
				bodyText = mTmContext.getActivity().getText(R.string.tm_are_u_sure_stop_offer).toString();
				yesText = mTmContext.getActivity().getText(R.string.tm_yes_stop_offer).toString();
			}
            TmUiUtils.TmAlertDialog alertDialog = new TmUiUtils.TmAlertDialog(
            		mTmContext.getActivity(),
            		alertDialogOnClickListener,
            		titleText,
            		bodyText,
            		yesText,
            		noText,
            		mTmContext.getPrimaryColor());
            alertDialog.setTag(items);
            alertDialog.show(getTmSupportFragmentManager(), "tmAlert");
		}
		else if ((holder.mClickType == TmBaseAdapter.TmClickType.Accept) || (holder.mClickType == TmBaseAdapter.TmClickType.Decline)) {
			TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode pageMode;
			if (holder.mClickType == TmBaseAdapter.TmClickType.Accept)
				pageMode = TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode.Accept;
			else
				pageMode = TmPendingAcceptDeclineFragment.TmPendingAcceptPageMode.Decline;
			TmPendingAcceptDeclineFragment frag = new TmPendingAcceptDeclineFragment();
			frag.setPendingItems(items);
			frag.setPendingAcceptPageMode(pageMode);
			launchFragment(frag, null);
		}
		else if (holder.mClickType == TmBaseAdapter.TmClickType.Edit) {
			launchSell(items.postings);
		}
    }

    private void launchSell(List<TmPosting> postings) {
    	TmCallerContext callerContext = new TmCallerContext();
    	callerContext.data1 = postings;
		mCommonFragment.handleSellRequest(callerContext);
	}

	private void fireDeletePosting(TmTransferIdAndPendingItems items) {
    	showPleaseWait("Removing Posting");
    	TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
    	callerContext.data1 = items;
    	callerContext.apiCall = TmApiCall.RemovePosting;
    	TmEventManagerEx eventManagerEx = new TmEventManagerEx(this);
    	eventManagerEx.deletePosting(callerContext, items.transfer_id);
	}

	private void fireDeleteTransfer(TmTransferIdAndPendingItems items) {
    	showPleaseWait("Canceling Transfer");
    	TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
    	callerContext.data1 = items;
    	callerContext.apiCall = TmApiCall.CancelTransfer;
    	TmEventManagerEx eventManagerEx = new TmEventManagerEx(this);
    	eventManagerEx.deleteTransfer(callerContext, items.transfer_id);
	}

	// completion of a cancel transfer or remove posting call
	@Override
	protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
		hidePleaseWait();
		if (callerContext.apiCall == TmApiCall.CancelTransfer || callerContext.apiCall == TmApiCall.RemovePosting) {
			updateLocal(callerContext);
		}
	}

	@Override
	protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
		hidePleaseWait();
	}

    private void updateLocal(TmCallerContext callerContext) {
		mBackgroundUpdate = false;
    	refreshViewInternal();
	}

    private void initAdapter() {
    	mAdapter = new TmPendingExpandableListAdapter(mTmContext, mPendingList, mAllPendingItems, this);
		mPendingList.setAdapter(mAdapter);
		mPendingList.setSaveEnabled(true);
		mPendingList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
		});
		mPendingList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		    @Override
		    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		        return true;
		    }
		});
    }

    public void refreshViewInternal() {
    	if (isLoadingActivity)
    		return;
    	
    	isLoadingActivity = true;
    	mPendingMemberId = TmAccountManager.getMemberId();
    	clearPendingDataGroups();
    	mCallQueue.add(TmPendingItemsType.PostedForSale);
        mCallQueue.add(TmPendingItemsType.IncomingOffers);
        mCallQueue.add(TmPendingItemsType.OutgoingOffers);
        postDataCall(mCallQueue.get(0));
		if (!mBackgroundUpdate) {
			showPleaseWait("Getting data");
			mBackgroundUpdate = true;
		}
	}

	// The pager keeps this page resumed beside the tab shown, so the listing of another member
	// is loaded again when the tab is shown.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed() && !TextUtils.equals(mPendingMemberId, TmAccountManager.getMemberId())) {
			refreshViewInternal();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreActionBarIfNeeded();

    	if (mAdapter != null) {
    		mPendingList.setAdapter(mAdapter);
    		mAdapter.expandAll();
    	}

        refreshViewInternal();
	}

	private void clearPendingDataGroups() {
		for (TmPendingItemsEx pendingItemsGroup : mAllPendingItems) {
			pendingItemsGroup.data.clear();
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void updatePendingDataGroup(final TmPendingItemsEx updatedPendingItemsGroup) {
		TmPendingItemsEx existingGroup = Predicates.find(mAllPendingItems, new Predicates.IPredicate<TmPendingItemsEx>() {
			@Override
			public boolean apply(TmPendingItemsEx pendingItemsGroup) {
				return pendingItemsGroup.headerItem.pendingItemsType.equals(updatedPendingItemsGroup.headerItem.pendingItemsType);
			}
		}, null);
		if (existingGroup == null) {
			mAllPendingItems.add(updatedPendingItemsGroup);
		}
		else {
			existingGroup.data.clear();
			existingGroup.data.addAll(updatedPendingItemsGroup.data);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

}
