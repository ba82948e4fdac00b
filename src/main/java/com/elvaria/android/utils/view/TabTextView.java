/*
 * A TextView tab that shows Android's state_active drawable state while active. A click on an
 * inactive tab activates it and notifies the registered listener. A click on an active tab does
 * nothing, so a click never deactivates a tab, and setActive or toggle change the state without
 * notifying.
 */
package com.elvaria.android.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.TextView;

import com.elvaria.core.R;

public class TabTextView extends TextView {
    
    private static final int[] ACTIVE_STATE_SET = { android.R.attr.state_active };
    
    /**
     * Only setActive and toggle refresh the drawable state after a change.
     */
    public boolean mIsActive;
    
    public TabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // In the layout editor the style attribute is not read and no click listener is set, so
        // the tab starts inactive.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabTextViewStyle, defStyle, 0);

            mIsActive = ta.getBoolean(R.styleable.TabTextViewStyle_active, false);

            ta.recycle();
            
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActive() != true) {
                        setActive(true);
                        if (mOnStateChangedListener != null) {
                            mOnStateChangedListener.onStateChanged((TabTextView) v);
                        }
                    }
                }
            });
        }
    }

    public TabTextView(Context context) {
        this(context, null);
    }
    
    public TabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tabTextViewStyle);
    }
    
    public void setActive(boolean active) {
        if (mIsActive != active) {
            mIsActive = active;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setActive(!mIsActive);
    }

    @ViewDebug.ExportedProperty
    public boolean isActive() {
        return mIsActive;
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_active when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isActive()) {
            mergeDrawableStates(drawableState, ACTIVE_STATE_SET);
        }
        return drawableState;
    }
    
    private OnStateChangedListener mOnStateChangedListener = null;
    
    public interface OnStateChangedListener {
        void onStateChanged(TabTextView tabTextView);
    }

    /**
     * Only one listener is kept, and each call replaces the earlier one; passing null stops
     * notifications.
     */
    public void setOnStateChangedListener(OnStateChangedListener l) {
        mOnStateChangedListener = l;
    }
}
