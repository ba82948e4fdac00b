/*
 * TmTextView subclass that, after the superclass constructor runs, sets the inherited mFontFile to
 * the medium font from the AmgrGlobal singleton.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.dranotix.amgr.sdk.app.AmgrGlobal;

public class TmMediumTextView extends TmTextView{

	public TmMediumTextView(Context context) {
		super(context);
		doLocalInit();
	}
	//------------------------------------------------------------------
	public TmMediumTextView(Context context, AttributeSet attrs)
	//------------------------------------------------------------------
	{
		super(context, attrs);
		doLocalInit();
	}

	//------------------------------------------------------------------
	public TmMediumTextView(Context context, AttributeSet attrs, int defStyle)	
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
		doLocalInit();
	}

	//------------------------------------------------------------------
	private void doLocalInit() {
		// Skipped in the layout editor, where mFontFile keeps the value TmTextView gave it; at
		// runtime the font is read from AmgrGlobal.getInstance directly.
		if(isInEditMode() == false)
		{
			AmgrGlobal amgr = AmgrGlobal.getInstance();
			mFontFile = amgr.getMediumFont();
		}

	}
}
