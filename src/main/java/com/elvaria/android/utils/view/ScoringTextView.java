/*
 * A TextView that adds the custom state_scoring drawable state while scoring, so state-list
 * drawables and colours can style scoring text differently.
 */
package com.elvaria.android.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvaria.core.R;

public class ScoringTextView extends TextView {
    
    private static final int[] STATE_SCORING = {R.attr.state_scoring};
    
    private boolean mIsScoring = false;
    
    public ScoringTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScoringTextView(Context context) {
        this(context, null);
    }
    
    public ScoringTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.isScoringTextViewStyle);
    }

    public void setScoring(boolean scoring){
        if (mIsScoring != scoring) {
            mIsScoring = scoring;
            // Only a real change triggers refreshDrawableState, which calls onCreateDrawableState
            // again.
            refreshDrawableState();
        }
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_scoring can be merged into the array without
        // overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsScoring) {
            mergeDrawableStates(drawableState, STATE_SCORING);
        }
        return drawableState;
    }
}
