/*
 * Runs a standard SeekBar on its side. It swaps width and height for measuring and size changes,
 * and rotates the canvas a quarter turn before the base class draws. Touch handling is replaced:
 * the touch's y coordinate is mapped so the top gives the maximum and the bottom 0.
 * setProgressAndThumb then repeats the swapped size change so the thumb is placed for the new
 * progress.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: the bottom end is 0 and the top end is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the height as the width so the base class lays out its track along this view's
        // tall side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back so the view comes out tall
        // rather than wide.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by the height maps the base class's horizontal
        // drawing onto the vertical view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Sets the progress (listeners are told, not from the user) and moves the thumb to it.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Re-running the size change with the current size makes the base class position the thumb
        // again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                // Example: with max 100 and height 400, a touch at y 100 gives 100 - 25 = 75. A
                // height of 0 yields 0 instead of dividing by it, and touches above or below the
                // view are clamped to 0..max on the next line.
                int progress = height <= 0 ? 0 : getMax() - (int) (getMax() * event.getY() / height);
                setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
                break;
            default:
                break;
        }
        // Every event is consumed while the bar is enabled, including actions that change nothing.
        return true;
    }
}
