/*
 * Extends ArrayAdapter with position-based multi-selection capped by mMaxSelections, a shared
 * click listener for row views, and a task that loads SVG drawables into image views. Only checked
 * positions are stored, each mapped to true, so the map size equals the selected count. Toggling
 * goes through the cap check, and each change can trigger notifyDataSetChanged. mItemClickListener
 * reads a TmOnItemClickHolder tag to find a view's position, updates the selection for check boxes
 * and LinearLayout rows, then forwards the click to the caller's listener.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TmBaseAdapter<T> extends ArrayAdapter<T>  {

    protected Context mContext;
    protected TmBaseContext mTmContext;
    protected List<T> mItems;
    protected int mPrimaryColor = -1;
    /**
     * Keyed by list position, not by item, so selections do not move when items are inserted or
     * removed.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
    private int mMaxSelections = -1;
    protected View.OnClickListener mClickListener;

    public enum TmClickType 
    {
        View,
        Transfer,
        Sell,
        Select,
        ViewTicket,
        Cancel,
        Edit,
        Accept,
        Decline
    };

    public TmBaseAdapter(TmBaseContext context, int itemResourceId, List<T> items, View.OnClickListener clickListener) {
        super(context.getActivity(), itemResourceId, items);
        mContext = context.getActivity();
        mTmContext = context;
        mItems = items;
        mClickListener = clickListener;
        // Defaults to no limit, so any number of items can be selected until
        // setMaxSelections is called.
        mMaxSelections = Integer.MAX_VALUE;
        mPrimaryColor = context.getPrimaryColor();
    }

    public void setMaxSelections(int number){
        // Lowering the cap below the current count keeps existing selections; later toggles can
        // only remove them.
        mMaxSelections = number;
    }
    public void setPrimaryColor(int color){
        mPrimaryColor = color;
    }

	/**
	 * Below the cap the position is flipped; at or over the cap it is only removed and false is
	 * returned. With a cap of 2 and positions 0 and 3 selected, toggling 5 leaves it unselected
	 * and returns false, and toggling 3 deselects it but still returns false.
	 */
	public boolean toggleSelection(int position, boolean notifyListener) {
		boolean toggled = true;
		if (getSelectedCount() < mMaxSelections) {
			setNewSelection(position, !isPositionChecked(position), notifyListener);
		}else{
			removeSelection(position);
			toggled = false;
		}
		return toggled;
	}

	private boolean toggleSelection(int position) {
		return toggleSelection(position, true);
	}
	
    public List<T> getItems()
    {
        return mItems;
    }
	
    public void setNewSelection(int position, boolean value, boolean notifyListener) {
        if(value)
            mSelection.put(position, value);
        else
            mSelection.remove(position);
        if(notifyListener)
            notifyDataSetChanged();
    }
      
    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }
    
    /**
     * Returns a new list in ascending order; changing it leaves the selection untouched.
     */
    public List<Integer> getCurrentCheckedPositions() {
    	List<Integer> positions = new ArrayList<Integer>();
    	positions.addAll(mSelection.keySet());
    	Collections.sort(positions);
    	return positions;
    }

    private void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }
    
    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }
    
    public int getSelectedCount() {
        return mSelection.size();
    }

    protected View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Views without a TmOnItemClickHolder tag are ignored, and the caller's listener is
            // not called for them.
            TmOnItemClickHolder clickHolder = (TmOnItemClickHolder)v.getTag();
            if(clickHolder != null)
            {
                if(v instanceof CheckBox){

                    // A false return means the cap blocked the toggle, so the box the user just
                    // checked is unchecked again.
                    if(!toggleSelection(clickHolder.mPosition))
                    {
                        ((CheckBox)v).setChecked(false);
                    }
                    if(mClickListener != null)
                        mClickListener.onClick(v);

                }
                else if(v instanceof LinearLayout)
                {
                    // Row clicks toggle without notifyDataSetChanged, so the list is not rebound.
                    toggleSelection(clickHolder.mPosition, false);
                    if(mClickListener != null)
                        mClickListener.onClick(v);
                }
                else{
                    if(mClickListener != null)
                        mClickListener.onClick(v);
                }
            }
        }
    };

    public static class TmSvgBitmapWorkerTask extends AsyncTask<Integer, Void, PictureDrawable>
    {
        /**
         * Weak, so a pending task does not keep the image view from being collected.
         */
        private WeakReference<ImageView> imageViewReference = null;
        TmSvgBitmapWorkerData mData;

        public TmSvgBitmapWorkerTask(TmSvgBitmapWorkerData data) {

            mData = data;
            this.imageViewReference = new WeakReference<ImageView>(mData.mImageView);
        }

        @Override
        protected PictureDrawable doInBackground(Integer... data)
        {
            // The Integer arguments are ignored; everything comes from mData.
            return TmUiUtils.getSvgDrawable(mData);
        }

        @Override
        protected void onPostExecute(PictureDrawable drawable)
        {
            if (drawable != null)
            {
                if (imageViewReference != null)
                {
                    ImageView tmIv = imageViewReference.get();
                    // the view may have been collected while the drawable was loading
                    if (tmIv != null)
                    {
                        tmIv.setImageDrawable(drawable);
                        // Uses a software layer because hardware-accelerated canvases on older
                        // Android versions do not draw Picture content.
                        tmIv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            }
        }
    }

    protected void applyTmStyle(View rootView) {

        TmUiUtils.applyTmStyle(mTmContext, rootView);
    }
}
