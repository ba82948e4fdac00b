/*
 * CheckBox with the platform's three constructors plus an applyTextColor hook that sets the label
 * color; it adds no state of its own.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox whose label takes the brand color.
 */
public class TmCheckBox extends CheckBox
{
	//------------------------------------------------------------------
	public TmCheckBox(Context context)
	//------------------------------------------------------------------
	{
		super(context);
	}

	//------------------------------------------------------------------
	public TmCheckBox(Context context, AttributeSet attrs)
	//------------------------------------------------------------------
	{
		super(context, attrs);
	}

	//------------------------------------------------------------------
	public TmCheckBox(Context context, AttributeSet attrs, int defStyle)
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
	}

	//------------------------------------------------------------------
	public void applyTextColor(int color)
	//------------------------------------------------------------------
	{
		// Takes a color value, not a resource id, and is applied at once with nothing kept to
		// restore later.
		setTextColor(color);
	}
}
