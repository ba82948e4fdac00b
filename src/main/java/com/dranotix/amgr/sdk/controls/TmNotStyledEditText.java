/*
 * Subclass of TmEditText that adds nothing: each of its three constructors only forwards to the
 * matching TmEditText constructor.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;

//------------------------------------------------------------------
public class TmNotStyledEditText extends TmEditText
//------------------------------------------------------------------
{
	public TmNotStyledEditText(Context context) 
	{
		super(context);
	}

	public TmNotStyledEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TmNotStyledEditText(Context context, AttributeSet attrs, int defStyle)	
	{
		super(context, attrs, defStyle);
	}
}
