/*
 * Button that keeps the last brand color given to applyBackgroundColor together with a transparent
 * flag. While the flag is set, new colors are stored but not painted, and setTransparent(false)
 * paints the stored color back. setTransparent(true) does not change the current background
 * itself.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with the two brand styles: opaque (brand color background) and transparent (the
 * unselected background drawable). The brand color is kept while transparent and comes back when
 * the button turns opaque again.
 */
public class TmButton extends Button
{
	private boolean mTransparent = false;
	/**
	 * Needed apart from mBrandColor because 0 is a valid ARGB value, so a zero color cannot mean
	 * that none was set.
	 */
	private boolean mHasBrandColor = false;
	private int mBrandColor = 0;

	//------------------------------------------------------------------
	public TmButton(Context context)
	//------------------------------------------------------------------
	{
		super(context);
	}

	//------------------------------------------------------------------
	public TmButton(Context context, AttributeSet attrs)
	//------------------------------------------------------------------
	{
		super(context, attrs);
	}

	//------------------------------------------------------------------
	public TmButton(Context context, AttributeSet attrs, int defStyle)
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
	}

	//------------------------------------------------------------------
	public void applyBackgroundDrawable(Drawable drawable)
	//------------------------------------------------------------------
	{
		// Replaces the background outright without touching the flag or the stored color, so a
		// later opaque color call paints over it.
		setBackground(drawable);
	}

	//------------------------------------------------------------------
	public void applyBackgroundColor(int color)
	//------------------------------------------------------------------
	{
		mBrandColor = color;
		mHasBrandColor = true;
		// Example: while transparent, applyBackgroundColor(red) only stores red; a later
		// setTransparent(false) then paints red.
		if (!mTransparent)
		{
			setBackgroundColor(color);
		}
	}

	//------------------------------------------------------------------
	public void applyTextColor(int color)
	//------------------------------------------------------------------
	{
		setTextColor(color);
	}

	//------------------------------------------------------------------
	public void setTransparent(boolean transparent)
	//------------------------------------------------------------------
	{
		mTransparent = transparent;
		// If no brand color was ever applied, turning opaque leaves the background untouched.
		if (!transparent && mHasBrandColor)
		{
			setBackgroundColor(mBrandColor);
		}
	}

	public boolean isTransparent()
	{
		return mTransparent;
	}

	public boolean isOpaque()
	{
		return !mTransparent;
	}
}
