/*
 * Resizing is lazy. A change to the text, the view size or the requested size only sets
 * mNeedsResize. The next onLayout then measures candidate sizes on a scratch paint and applies the
 * chosen size before the base layout runs. The 8 sp floor is converted to pixels once per view.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits the view. The size
 * set from XML or setTextSize is the largest size used.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    /**
     * Sizes are tried 1 px apart, so shrinking from 40 px to a 20 px floor can take up to 20 fit
     * checks.
     */
    private static final float STEP_PX = 1f;

    private final TextPaint mTestPaint = new TextPaint();
    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only this public path moves the ceiling. resizeText calls super.setTextSize directly, so
        // shrinking never lowers the maximum that the next resize starts from.
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        // requestLayout makes sure an onLayout pass follows, and that pass acts on the flag.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // Resizing before super.onLayout lets the base layout use the new size in the same
            // pass.
            resizeText(right - left, bottom - top);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Picks the largest size between the minimum and the maximum at which the text fits.
     */
    protected void resizeText(int width, int height) {
        mNeedsResize = false;
        CharSequence text = getText();
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (text == null || text.length() == 0 || availableWidth <= 0 || mMaxTextSize <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // A wrap_content height grows with the text, so only the width limits it; 0 tells fits
            // to skip the height test.
            availableHeight = 0;
        }

        float size = mMaxTextSize;
        // With a 30 px ceiling, a 16 px floor and text that first fits at 24 px, the sizes 30 down
        // to 24 are tried and 24 is kept.
        while (size > mMinTextSize && !fits(text, size, availableWidth, availableHeight)) {
            size -= STEP_PX;
        }
        // The 1 px steps can end below the floor: a 20.5 px ceiling steps down to 15.5 px with a
        // 16 px floor, and this raises it to 16. When the ceiling is below the floor, the loop
        // never runs and the ceiling is kept.
        size = Math.max(size, Math.min(mMinTextSize, mMaxTextSize));

        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int availableWidth, int availableHeight) {
        // The scratch paint copies the view's typeface and style, so measuring never changes the
        // paint that draws the text.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        int maxLines = getMaxLines();
        if (maxLines == 1) {
            return mTestPaint.measureText(text, 0, text.length()) <= availableWidth;
        }
        StaticLayout layout = new StaticLayout(text, mTestPaint, availableWidth,
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // getMaxLines is not positive when no line limit applies, and then only the height is
        // checked.
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        return availableHeight <= 0 || layout.getHeight() <= availableHeight;
    }
}
