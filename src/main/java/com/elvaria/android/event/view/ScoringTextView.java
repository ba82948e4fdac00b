package com.elvaria.android.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvaria.core.R;

/**
 * This control extends the existing TextView with functionality to also display scoring along with the
 * existing implementation of text.
 */
public class ScoringTextView extends TextView {
    /**
     * Drawable State Supported values
     */
    private static final int[] STATE_SCORING = {R.attr.state_scoring};

    /**
     * Associated with STATE_SCORING
     * <p/>
     * Defines whether the selected team (home/away) has scored.
     */
    private boolean mIsScoring = false;

    /**
     * Inflates the <code>ScoringTextView</code> from xml.
     *
     * @param context      the <code>Context</code> to use while creating this view.
     * @param attrs        the attributes to use for this view.
     * @param defStyleAttr the default style attribute to use for this view.
     */
    public ScoringTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the <code>ScoringTextView</code>.
     *
     * @param context the <code>Context</code> to use while creating this view.
     */
    public ScoringTextView(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the <code>ScoringTextView</code> from xml.
     *
     * @param context the <code>Context</code> to use while creating this view.
     * @param attrs   the attributes to use for this view.
     */
    public ScoringTextView(final Context context, final AttributeSet attrs) {
        // Lets a theme style every instance through isScoringTextViewStyle.
        this(context, attrs, R.attr.isScoringTextViewStyle);
    }

    /**
     * Updates the internal variable corresponding to home/away team scoring
     * @param isScoring whether the team is scoring
     */
    public void setScoring(final boolean isScoring) {
        // Skips the drawable-state rebuild when the value has not changed.
        if (mIsScoring != isScoring) {
            mIsScoring = isScoring;
            refreshDrawableState();
        }
    }

    /**
     * One extra slot is reserved for STATE_SCORING. It is merged only while scoring; otherwise the
     * slot goes unused.
     */
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        //Add one more for our added state
        final int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);

        if (mIsScoring) {
            mergeDrawableStates(drawableStates, STATE_SCORING);
        }

        return drawableStates;
    }
}
