/*
 * A TextView that reads the applyBrandColor attribute from XML. When styled through
 * applyTextColor, it takes the given color only if that flag is set, and it switches to a cached
 * font loaded from the fonts folder when a font file name is set.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmFontCache;

public class TmTextView extends TextView
{
	public TmTextView(Context context)
	{
		super(context);
	}

	protected String mFontFile = "";

	private boolean dontApplyBrandColor = false;
	private boolean applyBrandColor = false;

	public TmTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		doInit(context, attrs);
	}

	public TmTextView (Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		doInit(context, attrs);
	}

	private void doInit(Context context, AttributeSet attrs)
	{
		if (!isInEditMode ())
		{
			// Skipped in the layout editor; the context-only constructor never reads the
			// attribute, so the flag stays false there.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TmTextView);
			applyBrandColor = a.getBoolean(R.styleable.TmTextView_applyBrandColor, applyBrandColor);
			a.recycle();
		}
	}

	public void applyTextColor (int color)
	{
		if (applyBrandColor)
		{
			setTextColor (color);
		}
		if(!TextUtils.isEmpty (mFontFile))
		{
			Typeface tf =  TmFontCache.getFont (getContext (), String.format ("fonts/%s", mFontFile));
			setTypeface (tf);
		}
	}
	/**
	 * Stores the inverse into applyBrandColor, overriding whatever the XML attribute set.
	 */
	public void setDontApplyBrandColor (boolean dont)
	{
		applyBrandColor = !dont;
	}
}
