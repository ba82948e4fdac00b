package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;

/**
 * ImageView that can recolor an SVG given by the svgSrc attribute. While a fixed-size view sets a
 * drawable, it drops layout requests.
 */
public class TmImageView extends ImageView{
	String mSvgSrc = "";
	int mColorToReplace = 0;
	protected int mPreviousColor = 0;

	boolean mIsFixedSize = true;
	boolean mBlockLayout = false;

	//------------------------------------------------------------------
	public TmImageView(Context context) {
		// This constructor skips doInit, so mSvgSrc stays "" and applyColor does nothing.
		super(context);
	}

	//------------------------------------------------------------------
	public TmImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		doInit(context, attrs);
	}

	//------------------------------------------------------------------
	public TmImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		doInit(context, attrs);
	}

	//------------------------------------------------------------------
	private void doInit(Context context, AttributeSet attrs) {
		if(isInEditMode() == false)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmImageView);

			// getString gives null when the attribute is absent; applyColor's isEmpty check covers
			// both null and "".
			mSvgSrc = a.getString(R.styleable.TmImageView_svgSrc);
			mColorToReplace = a.getColor(R.styleable.TmImageView_colorToReplace, mColorToReplace);

			//recycle the array to avoid reusing it while it still holds values
			a.recycle();
		}

	}


	//------------------------------------------------------------------
	public void applyBackgroundColor(int color) 
	//------------------------------------------------------------------
	{
		setBackgroundColor(color);
	}


	//------------------------------------------------------------------
	public void applyColor(TmBaseContext tmContext, int primaryColor) 
	//------------------------------------------------------------------
	{
		if (TextUtils.isEmpty(mSvgSrc))
            return;

        // Skips reloading when the color is unchanged. Because mPreviousColor starts at 0, a first
        // call with color 0 loads nothing.
        if (mPreviousColor != primaryColor) {
			mPreviousColor = primaryColor;
			// Color in the SVG that gets replaced by the primary color: the colorToReplace
			// attribute, or 0x98012E when it is not set
			int oldColor = mColorToReplace != 0 ? mColorToReplace : TmUiUtils.DEFAULT_RED_TO_REPLACE;
			TmSvgBitmapWorkerData tmData = new TmSvgBitmapWorkerData(tmContext.getActivity(), this, mSvgSrc, oldColor, primaryColor);
			TmBaseAdapter.TmSvgBitmapWorkerTask loadImageTask = new TmBaseAdapter.TmSvgBitmapWorkerTask(tmData);
			// The image is rendered by the worker task, so the drawable arrives after this method
			// returns.
			loadImageTask.execute();
		}
	}	

	@Override
	public void setImageDrawable(Drawable drawable) {
		//for fixed size views, we want to block layout,
		//thus avoiding to call onMeasure after onLayout.
		blockLayoutIfPossible();

		super.setImageDrawable(drawable);

		// Layout requests are dropped only while the drawable is being set. After this point
		// they pass again.
		mBlockLayout = false;
	}

	@Override
	public void requestLayout() {
		// Requests made while blocked are dropped, not deferred.
		if (!mBlockLayout)
			super.requestLayout();
	}


	//------------------------------------------------------------------
	private void blockLayoutIfPossible() {
		//for fixed-sized view, we want to avoid any
		//future size change, possibly due to a 
		//new image loaded.
		if (mIsFixedSize)
			mBlockLayout = true;
	}


}
