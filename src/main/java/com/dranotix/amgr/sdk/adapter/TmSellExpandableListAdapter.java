/*
 * Backs an expandable list in which each group is an event and each child is a ticket block the
 * user prices for sale. Child rows host a seat-and-price control, and its events go through
 * mSeatSellAdapterListener to private helpers. Validity changes and copy-price requests lead to a
 * scan over every block of every event, with the result reported to the host listener set by
 * setSellAdapterEventListener. Seller's guide clicks move the list's selection, and valid amount
 * updates hide the copy price buttons on visible rows. Expand and collapse state is written back
 * onto the group data.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.controls.TmEventTimeVenue;
import com.dranotix.amgr.sdk.controls.TmSellSeatAndPriceControl;
import com.dranotix.amgr.sdk.fragment.TmAccountManagerProxy;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.objects.TmEventAndTicketGroupsForSale;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.util.List;

//
//  TmSellExpandableListAdapter
//
public class TmSellExpandableListAdapter extends BaseExpandableListAdapter
{
    private TmBaseContext                       mTmContext                  =   null;         
    /**
     * Groups by index, with each group's mTicketBlocks as its children. Copy price edits these
     * objects in place.
     */
    List<TmEventAndTicketGroupsForSale>         mExpandableData             =   null;                
    String                                      mMemberId                   =   null;                
    /**
     * Null until setSellAdapterEventListener is called; until then, validity is not reported to
     * anyone.
     */
    TmSellMainAdapter.ITmSellAdapterEvents      mHostListener               =   null;           
    /**
     * Passed unchanged to every child control on each bind.
     */
    private int                                 mTotalTicketBlockCount      =   0;   
    TmSalListener                               mSalListener                =   null;
    /**
     * Used to map between flat and packed positions, to walk the visible rows and to post
     * selection changes.
     */
    ExpandableListView                          mListView                   =   null;
    
    public TmSellExpandableListAdapter(
        TmBaseContext baseContext,
        String memberId, 
        TmSalListener salListener,
        List<TmEventAndTicketGroupsForSale> expandableData, 
        int totalTicketBlockCount, 
        ExpandableListView listView 
    ) 
    {
        super();

        mTmContext = baseContext;
        mMemberId = memberId;
        mExpandableData = expandableData;
        mTotalTicketBlockCount = totalTicketBlockCount;
        mSalListener = salListener;
        mListView = listView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) 
    {
        TmEventAndTicketGroupsForSale grp = (TmEventAndTicketGroupsForSale)this.getGroup(groupPosition);
        return grp.mTicketBlocks.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
        // Ids are the raw positions, which hasStableIds declares stable.
        return childPosition;
    }

    /**
     * Caches the row's seat-and-price control so recycled child rows skip the lookup.
     */
    class ViewHolderChild
    {
        public TmSellSeatAndPriceControl		mSeatAndPricing;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
       final TmTicketGroupForSale child = (TmTicketGroupForSale)this.getChild(groupPosition, childPosition);
        ViewHolderChild viewHolder;
       if (convertView == null) 
       {
           LayoutInflater infalInflater = (LayoutInflater)
 
           mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           convertView = infalInflater.inflate(R.layout.tm_sell_expandable_list_item, null);
           viewHolder = new ViewHolderChild();
		   viewHolder.mSeatAndPricing = (TmSellSeatAndPriceControl)convertView.findViewById( R.id.tmSeatAndPricingCtrl );
           convertView.setTag(viewHolder);
       } 
       else
       {
           // Get the ViewHolder back to get fast access to the seat and pricing control.
           viewHolder = (ViewHolderChild)convertView.getTag();
       }
       
       // The control is rebound with this row's ticket group and child index on every call, since
       // a recycled control may have shown a different block.
       viewHolder.mSeatAndPricing.updateView(mTmContext, mMemberId, mSalListener, child, mTotalTicketBlockCount, childPosition );
       // A listener that knows this row's group is set on every bind, so recycled controls always
       // report back to this adapter.
       final int boundGroupPosition = groupPosition;
       viewHolder.mSeatAndPricing.setSellSeatAdapterEventListener(new TmSellSeatAndPriceControl.ITmSellSeatAdapterEvents()
       {
           @Override
           public void onSellSeatAdapterEvent(boolean isValid)
           {
               mSeatSellAdapterListener.onSellSeatAdapterEvent(isValid);
           }

           @Override
           public void onCopyPrice(TmTicketGroupForSale tk)
           {
               mSeatSellAdapterListener.onCopyPrice(tk);
           }

           @Override
           public void onSellersGuideClicked(boolean isExpanded, int clickedChildPosition)
           {
               // The helper takes the flat position of the row above, which a child index in the
               // first group already is.
               int flatPosition = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(boundGroupPosition, clickedChildPosition));
               // For example, with group 0 collapsed, child 0 of group 1 has flat position 2, so 1
               // is passed on; handleOnSellersGuideClicked then selects 2 when the guide is
               // expanded.
               mSeatSellAdapterListener.onSellersGuideClicked(isExpanded, flatPosition - 1);
           }

           @Override
           public void onUserAmountUpdated(TmTicketGroupForSale tgs, boolean isValid)
           {
               mSeatSellAdapterListener.onUserAmountUpdated(tgs, isValid);
           }
       });

       mTmContext.applyTmStyle( convertView );
       
       return convertView;
    }

    /**
     * Created with the adapter, so it exists before any child view is bound. It routes each
     * control event to the private helper for that event.
     */
    TmSellSeatAndPriceControl.ITmSellSeatAdapterEvents mSeatSellAdapterListener = new TmSellSeatAndPriceControl.ITmSellSeatAdapterEvents()
    {
		@Override
		public void onSellSeatAdapterEvent(boolean isValid) 
		{
			handleDataAdapterEvent( isValid );
		}

		@Override
		public void onCopyPrice(TmTicketGroupForSale tk)
		{
			doCopyPrice( tk );
		}
		
		@Override
		public void onSellersGuideClicked( boolean isExpanded, int clickedChildPosition ) 
		{
		    handleOnSellersGuideClicked(isExpanded,clickedChildPosition);
		}

		@Override
        public void onUserAmountUpdated(TmTicketGroupForSale tgs, boolean isValid)
        {
            handleOnUserAmountUpdated(tgs,isValid);
        }
	};
	    
    @Override
    public void onGroupExpanded(int groupPosition) 
    {
        TmEventAndTicketGroupsForSale grp = (TmEventAndTicketGroupsForSale)this.getGroup(groupPosition);
        // Expand state is kept on the group data object, so it follows the data rather than the
        // view.
        grp.isExpanded = true;
    }
    
    @Override
    public void onGroupCollapsed(int groupPosition) 
    {
        TmEventAndTicketGroupsForSale grp = (TmEventAndTicketGroupsForSale)this.getGroup(groupPosition);
        grp.isExpanded = false;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) 
    {
        TmEventAndTicketGroupsForSale grp = (TmEventAndTicketGroupsForSale)this.getGroup(groupPosition);
        // Reads the live list size on each call, so blocks added to or removed from a group show
        // after notifyDataSetChanged.
        return grp.mTicketBlocks.size();
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
        return mExpandableData.get(groupPosition);
    }

    @Override
    public int getGroupCount() 
    {
        return mExpandableData.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
  
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        TmEventAndTicketGroupsForSale groupData = (TmEventAndTicketGroupsForSale)this.getGroup(groupPosition);
        
        if (convertView == null) 
        {
            LayoutInflater infalInflater = (LayoutInflater) 
                mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows have no holder; the time-venue control is looked up and updated with the
            // group's event on each bind.
            convertView = infalInflater.inflate(R.layout.tm_sell_expandable_group, null);
        }
        
		TmEventTimeVenue eventTimeVenue = (TmEventTimeVenue) convertView.findViewById( R.id.tmEventTimeVenue );
		eventTimeVenue.updateView( groupData.mEvent );
        
        mTmContext.applyTmStyle( convertView );
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() 
    {
        // Group and child ids are their positions themselves.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        return true;
    }
 
    public void setSellAdapterEventListener( TmSellMainAdapter.ITmSellAdapterEvents listener)
    {
        mHostListener = listener;
    }

	///////////////////////
	// Helpers

	private void handleOnUserAmountUpdated( TmTicketGroupForSale tgs, boolean isValid ) 
	{
	    // Only valid amount updates act. They hide the copy price button on every visible
	    // child row.
	    if( isValid == false )
	        return;
	    
	    // getChildAt takes an index among the rows currently laid out, so index i is flat position
	    // firstVisible + i. For example, firstVisible 4 and lastVisible 7 give visibleRange 3, and
	    // the loop visits flat positions 7 down to 4.
	    int firstVisible = mListView.getFirstVisiblePosition();
	    int lastVisible = mListView.getLastVisiblePosition();
	    int visibleRange = lastVisible - firstVisible;
	    
	    for (int i = visibleRange; i >= 0; i--) 
	    {
            View listItem = mListView.getChildAt(i);
            
            if( listItem == null )
                continue;
            
            ViewHolderChild vh = (ViewHolderChild)listItem.getTag();
            
            // getGroupView never sets a tag, so group header rows are skipped here.
            if( vh == null )
                continue;
            
            // Get the expandable list position
            long expPos = mListView.getExpandableListPosition(firstVisible + i);
            int type = ExpandableListView.getPackedPositionType(expPos);
            
            if( type == ExpandableListView.PACKED_POSITION_TYPE_NULL)
                continue;
            
            int groupPosition = ExpandableListView.getPackedPositionGroup(expPos);
            
            if( type == ExpandableListView.PACKED_POSITION_TYPE_CHILD )
            {
                int childPosition = ExpandableListView.getPackedPositionChild(expPos);
                
                // Every child row that reaches this point has its copy price button hidden,
                // whichever block changed.
                vh.mSeatAndPricing.showCopyPriceButtonVisibility(View.GONE);
            }
	    }
	}

	/**
	 * Expanded selects the next flat position and collapsed selects the given one; for example, 1
	 * becomes 2 when expanded and stays 1 when collapsed. post defers setSelection until the list
	 * has finished its current event handling.
	 */
	private void handleOnSellersGuideClicked( boolean isExpanded, final int clickedChildPosition )
	{
		if ( isExpanded )
		{
			mListView.post( new Runnable() { public void run() { mListView.setSelection( clickedChildPosition + 1 ); } } );
		}
		else
		{
			mListView.post( new Runnable() { public void run() { mListView.setSelection( clickedChildPosition ); } } );
		}
	}
	
    /**
     * A false input is reported as it is, with no scan. A true input is confirmed by checking
     * every block of every event against the current pricing method, stopping at the first invalid
     * one. With no blocks at all, true is reported.
     */
    private void handleDataAdapterEvent(boolean isValid) 
    {
        boolean isAllValid = isValid;
        
        // Check each ticket block and see if any of them are invalid
        // If they are then we need to disable the sell button..
        TmPostingPreferences postDef = TmAccountManagerProxy.getPostingPreferences(mTmContext);  
        // Posting preferences are read on each event, so a change of pricing method applies to the
        // next check.
        TmPricingMethod pricingMethod = postDef.mPricingMethod;
        
        if( isValid )
        {
            for (TmEventAndTicketGroupsForSale wrapper : mExpandableData) 
            {
                for (TmTicketGroupForSale grp : wrapper.mTicketBlocks) 
                {
                    boolean isGrpValid = grp.isValidAmount(pricingMethod);
                    
                    if( isGrpValid == false )
                    {
                        isAllValid = false;
                        break;
                    }
                }
                
                if( isAllValid == false )
                    break;
            }
        }
        
        // Report the overall validity to the host
        if( mHostListener != null )
        {
            mHostListener.onSellAdapterEvent(isAllValid);
        }
    }


    /**
     * Copies the given block's starting and minimum payout to every block in every event, the
     * given block included, and clears the master flag on all of them.
     */
    private void doCopyPrice(TmTicketGroupForSale ticketGroup) 
    {
        TmPostingPreferences postDef = TmAccountManagerProxy.getPostingPreferences(mTmContext);  
        TmPricingMethod pricingMethod = postDef.mPricingMethod;

        double amount = ticketGroup.mStartingPayout;
        double minAmount = ticketGroup.mMinimumPayout;
        
        for (TmEventAndTicketGroupsForSale wrapper : mExpandableData) 
        {
            for (TmTicketGroupForSale grp : wrapper.mTicketBlocks) 
            {
                grp.setStartingPayout(pricingMethod,amount);
                grp.setMinimumPayout(pricingMethod,minAmount);
                grp.setIsMaster(false);
            }
        }
        
        // Tells the list to rebind its rows so the controls show the copied amounts.
        this.notifyDataSetChanged();
        
        // Once copy price is done, check whether or not all inputs are valid
        // and enable/disable the sell button accordingly
        
        boolean isAllValid = true;

        // Validity is checked again for every block after the copy, stopping at the first invalid
        // one; with no blocks, true is reported.
        for (TmEventAndTicketGroupsForSale wrapper : mExpandableData) 
        {
            for (TmTicketGroupForSale grp : wrapper.mTicketBlocks) 
            {
                boolean isValid = grp.isValidAmount(pricingMethod);
                
                if( isValid == false )
                {
                    isAllValid = false;
                    break;
                }
            }
            
            if( isAllValid == false )
                break;
        }
        
        // Report the overall validity to the host
        if( mHostListener != null )
        {
            mHostListener.onSellAdapterEvent(isAllValid);
        }
    }
}
