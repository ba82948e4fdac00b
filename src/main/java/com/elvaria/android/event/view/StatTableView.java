/*
 * Draws a text table on a canvas: an optional label row, then one line for each String array given
 * through setData or addRow, with every column right-aligned. Column widths come from measuring
 * every cell with the label and stat paints. onMeasure and onDraw call the same width and height
 * helpers, so the measured size matches what is drawn. Each setter changes a paint or a field,
 * requests a new layout when sizes may change, and invalidates to redraw. Below the last row, a
 * strip of mBottomMargin height is filled.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A {@link android.view.View} implementation that draw course statistics in a
 * table format
 *
 */
public class StatTableView extends View {

    private static final String TAG = StatTableView.class.getSimpleName();

    /**
     * Each array is one table row, and its cell i falls in column i; the first row decides how
     * many columns exist, and every row is read up to that count.
     */
    private List<String[]> mRows;
    /**
     * Header texts, one per column; null means there is no label row, while an empty array still
     * reserves a label row height.
     */
    private String[] mLabels;
    private Drawable mLabelBackground;
    private Paint mLabelsPaint;
    private Paint mStatPaint;
    private float mRowPaddingTop = 0;
    private float mRowPaddingBottom = 0;
    private float mColumnMargin = 0;
    private boolean mLabelTextBold = true;
    private boolean mIsLabelAllCaps = true;
    private int mLabelTextColor;
    private float mLabelTextSize;
    private int mStatTextColor;
    private float mStatTextSize;
    private Drawable mOddRowBackground;
    private Drawable mEvenRowBackground;
    private Paint mBottomMarginPaint;

    //the margin under the bottom row.
    private float mBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

    public StatTableView(Context context) {
        this(context, null);
    }

    public StatTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paints are created only outside edit mode, so the setters and drawing code that use them
     * depend on initPaint having run.
     */
    public StatTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initPaint();
        }
    }

    private void initPaint() {
        mLabelsPaint = new TextPaint();
        mLabelsPaint.setAntiAlias(true);

        mStatPaint = new Paint();
        mStatPaint.setAntiAlias(true);

        mBottomMarginPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without rows, even when labels are set.
        if (mRows == null || mRows.size() == 0) {
            return;
        }
        final int width = getWidth();
        final List<Integer> columnWidths = calculateAllColumnWidths();
        final int rowHeight = calculateRowHeight();
        final int labelRowHeight = calculateLabelRowHeight();
        // x walks leftwards from one column margin inside the right edge, so the rightmost column
        // keeps a margin gap on its right.
        int x = getWidth() - (int) mColumnMargin;
        int rowCount = mRows.size() + (mLabels != null ? 1 : 0);

        //draw the background
        //each row background extends 6px below its row
        final int overTwo = 6;
        int top = 0;
        for (int i = 0; i < rowCount; ++i) {
            // With labels, i = 0 uses the label height and background, i = 1 is the first data row
            // and takes the odd background, and i = 2 the even one; without labels the first data
            // row is i = 0 and takes the even background.
            int height = i == 0 && mLabels != null ? labelRowHeight : rowHeight;
            Rect rect = new Rect();
            rect.top = top;
            rect.bottom = rect.top + height + overTwo;
            rect.left = 0;
            rect.right = width;
            Drawable bg = i == 0 && mLabels != null ? mLabelBackground : i % 2 == 0 ? mEvenRowBackground : mOddRowBackground;
            if (bg != null) {
                bg.setBounds(rect);
                bg.draw(canvas);
            }
            // Rows advance by their own height only, so the next row's background is drawn over
            // the extra pixels of this one.
            top += height;
        }

        //draw labels
        int y;
        if (mLabels != null) {
            // The baseline sits above the bottom padding and the paint descent, so descenders end
            // at the padding.
            y = labelRowHeight - (int) mRowPaddingBottom - (int) mLabelsPaint.descent();
            for (int i = mLabels.length - 1; i > -1; --i) {
                String label = mLabels[i];
                int textWidth = (int) mLabelsPaint.measureText(label);
                int originWidth = columnWidths.get(i);
                x -= originWidth;
                // Right-aligns the text in its column: with width 300, margin 10, a 60 px last
                // column and 40 px text, x becomes 230 and the text starts at 250, ending at 290.
                canvas.drawText(label, x + originWidth - textWidth, y, mLabelsPaint);
                x -= mColumnMargin;
            }
            y = labelRowHeight + rowHeight - (int) mRowPaddingBottom - (int) mStatPaint.descent();
        } else {
            y = rowHeight - (int) mRowPaddingBottom - (int) mStatPaint.descent();
        }
        //draw stats
        for (String[] stats : mRows) {
            // Each stat row restarts from the right edge, because the previous loop moved x
            // leftwards.
            x = getWidth() - (int) mColumnMargin;
            for (int i = stats.length - 1; i > -1; --i) {
                String stat = stats[i];
                int textWidth = (int) mStatPaint.measureText(stat);
                int originWidth = columnWidths.get(i);
                x -= originWidth;
                canvas.drawText(stat, x + originWidth - textWidth, y, mStatPaint);
                x -= (int) mColumnMargin;
            }
            y += rowHeight;
        }

        canvas.drawRect(0, getHeight() - mBottomMargin, getWidth(), getHeight(), mBottomMarginPaint);
    }

    /**
     * Finds the width of each column by looking at the width of the Labels and
     * the Stats. The longer length wins.
     *
     * @return a list
     */
    private List<Integer> calculateAllColumnWidths() {
        List<Integer> allColumnWidths = new ArrayList<Integer>();
        // Returns an empty list when there are no rows, and also when the first row is null or
        // empty, which gives zero columns.
        if (mRows == null || mRows.isEmpty()) return allColumnWidths;
        if (mRows.get(0) != null && mRows.get(0).length > 0) {
            for (int i = 0; i < mRows.get(0).length; ++i) {
                allColumnWidths.add(calculateColumnWidth(i));
            }
        }
        return allColumnWidths;
    }

    private int calculateColumnWidth(int columnNumber) {
        final int labelColumnWidth;
        if (mLabels != null && mLabels.length > columnNumber) {

            labelColumnWidth = (int) mLabelsPaint.measureText(mLabels[columnNumber]);
        } else {
            labelColumnWidth = 0;
        }
        int maxColumnWidth = labelColumnWidth;
        // Keeps the largest of the label width and every stat width, truncated to whole pixels; a
        // 42.7 px label and stats of 30.2 and 55.9 px give a 55 px column.
        for (String[] row : mRows) {
            final float w = mStatPaint.measureText(row[columnNumber]);
            if (w > maxColumnWidth)
                maxColumnWidth = (int) w;
        }
        return maxColumnWidth;
    }

    /**
     * Finds the rows height by looking at the stats text size
     *
     * @return the height of a stat row
     */
    private int calculateRowHeight() {
        Rect b = new Rect();
        // Text height is descent minus ascent, since ascent is negative; b.top stays 0, so
        // b.bottom - b.top is just that height.
        b.bottom = (int) (mStatPaint.descent() - mStatPaint.ascent());
        // Example: ascent -11.1 and descent 2.9 give 14, and paddings of 4 and 4 make a 22 px row.
        return (int) ((b.bottom - b.top) + mRowPaddingTop + mRowPaddingBottom);
    }

    private int calculateLabelRowHeight() {
        if (mLabels == null) return 0;
        Rect b = new Rect();
        b.bottom = (int) (mLabelsPaint.descent() - mLabelsPaint.ascent());
        return (int) ((b.bottom - b.top) + mRowPaddingTop + mRowPaddingBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //figure out what we should be measured at.
        if (mRows == null) {
            // A null row list measures as zero, while an empty list still measures the margins,
            // any label row and the bottom margin.
            setMeasuredDimension(0, 0);
            return;
        }
        //learn what minimum width is set on it. if that is glorious enough, then we will be as big as it.
        int minWidth = MeasureSpec.getSize(widthMeasureSpec);
        List<Integer> columnWidths = calculateAllColumnWidths();

        //but first lets make sure we are big enough to show the content
        int contentWidth = 0;
        for (Integer i : columnWidths) {
            contentWidth += i;
        }
        //a margin per column plus one extra margin
        contentWidth = (int) (contentWidth + mColumnMargin * columnWidths.size() + mColumnMargin);

        final int width;
        // The wider of the two wins, so a 200 px spec yields 200 and the extra space lies left of
        // the right-aligned columns.
        if (minWidth > contentWidth) {
            width = minWidth;
        } else {
            width = contentWidth;
        }

        //now for height. assume one line for the moment
        final int height = (calculateRowHeight() * mRows.size())
                + (calculateLabelRowHeight());

        // Height is every stat row plus any label row, with the bottom margin added and rounded;
        // three 22 px rows and a 24 px label row give 90 plus the margin.
        setMeasuredDimension(width, Math.round(height + mBottomMargin));
    }

    /**
     * Set the Labels for the table. Labels are optional.
     */
    public void setLabels(String[] labels) {
        // With all caps on, the caller's array is changed in place, each label uppercased in the
        // default locale.
        if (mIsLabelAllCaps && labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] != null) {
                    labels[i] = labels[i].toUpperCase(Locale.getDefault());
                }
            }
        }
        mLabels = labels;
        requestLayout();
        invalidate();
    }

    public void addRow(String[] stats) {
        if (mRows == null) {
            mRows = new ArrayList<String[]>();
        }
        // If the list came from setData, the row is appended to that same list.
        mRows.add(stats);
        requestLayout();
        invalidate();
    }

    /**
     * Remove any existing data.
     */
    public void clear() {
        mRows = new ArrayList<String[]>();
        // Labels become an empty array rather than null, so measurement still reserves a label row
        // height.
        mLabels = new String[0];
        requestLayout();
        invalidate();
    }

    /**
     * Set the data for the table
     */
    public void setData(final List<String[]> statRows) {
        // The given list itself is kept, so later changes to it and later addRow calls act on the
        // same list; null makes the view measure zero.
        mRows = statRows;
        requestLayout();
        invalidate();
    }

    public void setLabelTextSize(float textSize) {
        mLabelsPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setLabelTextColor(int color) {
        mLabelsPaint.setColor(color);
        invalidate();
    }

    public void setLabelTextBold(final boolean bold) {
        mLabelsPaint.setFakeBoldText(bold);
        requestLayout();
        invalidate();
    }

    /**
     * Turning all caps off cannot restore earlier labels, because uppercasing already replaced
     * those strings.
     */
    public void setLabelTextAllCaps(final boolean isAllCaps) {
        mIsLabelAllCaps = isAllCaps;
        if (mIsLabelAllCaps && mLabels != null) {
            for (int i = 0; i < mLabels.length; i++) {
                if (mLabels[i] != null) {
                    mLabels[i] = mLabels[i].toUpperCase(Locale.getDefault());
                }
            }
        }
        requestLayout();
        invalidate();
    }

    public void setLabelBackground(Drawable background) {
        mLabelBackground = background;
        invalidate();
    }

    public void setStatColor(int color) {
        mStatPaint.setColor(color);
        invalidate();
    }

    public void setStatTextSize(float textSize) {
        mStatPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setBottomMarginColor(int color) {
        mBottomMarginPaint.setColor(color);
        requestLayout();
        invalidate();
    }

    /**
     * The margin appears once before each column and once more at the right edge, as both
     * onMeasure and onDraw assume.
     */
    public void setColumnMargin(float margin) {
        mColumnMargin = margin;
        requestLayout();
        invalidate();
    }

    public void setRowPaddingTop(float paddingTop) {
        mRowPaddingTop = paddingTop;
        requestLayout();
        invalidate();
    }

    public void setRowPaddingBottom(float paddingBottom) {
        mRowPaddingBottom = paddingBottom;
        requestLayout();
        invalidate();
    }

    public void setEvenRowBackground(Drawable evenRowBackground) {
        mEvenRowBackground = evenRowBackground;
        invalidate();
    }

    public void setOddRowBackground(Drawable oddRowBackground) {
        mOddRowBackground = oddRowBackground;
        invalidate();
    }
}
