/*
 * LinearLayout that can swap its background for the tm_common_rect_border drawable and recolor it.
 * applyBorderColor sets that resource on every call, then sets the color of the first layer, which
 * it expects to be a GradientDrawable inside a LayerDrawable.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;

public class TmLinearLayout extends LinearLayout
{

	//------------------------------------------------------------------
	public TmLinearLayout(Context context) 
	//------------------------------------------------------------------
	{
		super(context);
	}

	//------------------------------------------------------------------
	public TmLinearLayout(Context context, AttributeSet attrs) 
	//------------------------------------------------------------------
	{
		super(context, attrs);
	}

	//------------------------------------------------------------------
	public TmLinearLayout(Context context, AttributeSet attrs, int defStyle) 
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
	}

	//------------------------------------------------------------------
	public void applyBorderColor(int color) 
	//------------------------------------------------------------------
	{
		int borderColor = color;

		setBackgroundResource(R.drawable.tm_common_rect_border);
		// A failed cast lands in the catch below, which only prints the trace; the background then
		// keeps the resource's own colors.
		try
		{
			// mutate gives this view its own drawable state, so recoloring does not change other
			// views using the same resource.
			LayerDrawable background = (LayerDrawable) getBackground().mutate();
			Drawable backgroundLayer0 = background.getDrawable(0);
			GradientDrawable rect = (GradientDrawable)backgroundLayer0;
			rect.setColor(borderColor);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

}
