/*
 * TmTextView subclass that, after the superclass constructor runs, sets the inherited mFontFile to
 * the light font from the AmgrGlobal singleton.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.dranotix.amgr.sdk.app.AmgrGlobal;

public class TmLightTextView extends TmTextView {

	public TmLightTextView(Context context) 
	{
		super(context);
		doLocalInit();
	}
	//------------------------------------------------------------------
	public TmLightTextView(Context context, AttributeSet attrs)
	//------------------------------------------------------------------
	{
		super(context, attrs);
		doLocalInit();
	}

	//------------------------------------------------------------------
	public TmLightTextView(Context context, AttributeSet attrs, int defStyle)	
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
		doLocalInit();
	}

	//------------------------------------------------------------------
	private void doLocalInit() {
		// Skipped in the layout editor, and also when AmgrGlobal.getInstance returns null; in both
		// cases mFontFile keeps whatever value TmTextView gave it.
		if(isInEditMode() == false)
		{
			AmgrGlobal amgr = AmgrGlobal.getInstance();
			if( amgr != null)
			{
				mFontFile = amgr.getLightFont();
			}
		}

	}
}
