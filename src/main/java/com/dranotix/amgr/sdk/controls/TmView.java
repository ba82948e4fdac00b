/*
 * A plain View whose applyBackgroundColor sets the given color as its background unless
 * setDontApplyBrandColor(true) was called; the flag starts false.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TmView extends View
{
	public TmView(Context context)
	{
		super(context);
	}

	private boolean dontApplyBrandColor = false;

	public TmView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TmView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setDontApplyBrandColor(boolean dont)
	{
		dontApplyBrandColor = dont;
	}

	public void applyBackgroundColor(int color)
	{
		if( dontApplyBrandColor == false )
		{
			setBackgroundColor(color);
		}
	}
}
