/*
 * Keeps the text at the largest size that fits, trying whole-pixel steps down from the size last
 * requested. Text changes, size changes and setTextSize calls all run fitText, which measures each
 * candidate on a scratch paint through fits and applies the winner with super.setTextSize, so the
 * shrunk size never replaces mMaxTextSize.
 */
package com.dranotix.amgr.sdk.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was given down to a minimum of 8sp, until the
 * text fits inside the view (and within its maximum number of lines).
 */
public class AutoResizeTextView extends TextView
{
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Pixel size that fitting starts from, set at construction and by each setTextSize call.
     */
    private float mMaxTextSize;
    /**
     * Floor in pixels; 8sp becomes 16px when the font scale factor is 2.
     */
    private float mMinTextSize;

    public AutoResizeTextView(Context context)
    {
        super(context);
        doInit(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doInit(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        doInit(context);
    }

    private void doInit(Context context)
    {
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        // Recorded before fitting because fitText may shrink the text below it; getTextSize is in
        // pixels whatever unit was passed.
        mMaxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
        {
            fitText(w, h);
        }
    }

    private void fitText(int viewWidth, int viewHeight)
    {
        // mMaxTextSize is still 0 while the TextView constructor sets the initial text.
        CharSequence text = getText();
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (mMaxTextSize <= 0 || text == null || text.length() == 0 || width <= 0 || height <= 0)
        {
            return;
        }

        // A copy, so trial sizes do not touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // E.g. from 20.5px with a 16px floor, if nothing fits it tries 20.5, 19.5 and so on to
        // 16.5, exits at 15.5, and Math.max below lifts that to 16.
        while (size > mMinTextSize && !fits(paint, text, width, height, size))
        {
            size -= 1f;
        }
        // Calling the superclass skips the override above, which would reset mMaxTextSize to the
        // shrunk size and fit again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
    }

    private boolean fits(TextPaint paint, CharSequence text, int width, int height, float size)
    {
        paint.setTextSize(size);
        int maxLines = getMaxLines();
        if (maxLines == 1)
        {
            return paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // A non-positive getMaxLines skips the line check, leaving only the wrapped height to
        // decide.
        if (maxLines > 0 && layout.getLineCount() > maxLines)
        {
            return false;
        }
        return layout.getHeight() <= height;
    }
}
