package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.dranotix.amgr.sdk.app.AmgrGlobal;

/**
 * Regular font for textview.
 */
public class TmRegularTextView extends TmTextView {

    /**
     * Constructor
     */
    public TmRegularTextView(Context context) {
        super(context);
        // Runs after the TmTextView constructor, so the regular font replaces mFontFile only
        // outside design mode and only when AmgrGlobal has an instance. Otherwise the base value
        // stays.
        doLocalInit();
    }

    /**
     * Constructor
     */
    public TmRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doLocalInit();

    }

    /**
     * Constructor
     */
    public TmRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doLocalInit();
    }

    /**
     * Set the regular font.
     */
    private void doLocalInit() {
        // we don't set a font in design time view.
        if (!isInEditMode()) {
            // we should have a valid globals
            if (AmgrGlobal.getInstance() != null) {
                // now we can set the font
                mFontFile = AmgrGlobal.getInstance().getRegularFont();
            }
        }
    }
}
