/*
 * Draws a vertical list of names as rows of equal height, optionally headed by a label row, with
 * alternating row backgrounds, an optional divider along the right edge and a coloured strip at
 * the bottom. onMeasure and onDraw both get their row sizes from calculateRowHeight and
 * calculateLabelRowHeight, so the measured height matches the rows that are painted. The public
 * setters change text, paints, paddings or drawables and then invalidate the view. Setters that
 * can change row sizes also request a new layout. Text sizes and colours live in the two TextPaint
 * fields, so those paints must exist before any setter or measure runs.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatNameListView extends View {
    private static final String TAG = StatNameListView.class.getSimpleName();
    private float mRowPaddingTop = 0;
    private float mRowPaddingBottom = 0;
    private float mLabelRowPaddingTop = 0;
    private float mLabelRowPaddingBottom = 0;
    private float mVerticalDividerWidth = 0;
    private float mBottomMargin;
    private float mPaddingSide = 0;
    private String mLabel;
    private boolean mIsLabelAllCaps = true;
    private List<String> mNameList;
    private Drawable mLabelBackground;
    private Drawable mEvenRowBackground;
    private Drawable mOddRowBackground;
    private Drawable mVerticalDividerBackground;
    private TextPaint mLabelPaint;
    private TextPaint mNamePaint;
    private Paint mBottomMarginPaint;

    public StatNameListView(final Context context) {
        this(context, null);
    }

    public StatNameListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The bottom margin is fixed at 14 dp, converted with the display density. It is set before
     * the edit-mode check, so it is also set in a layout preview, where no paints are created.
     */
    public StatNameListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mBottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        if (isInEditMode()) {
            return;
        }
        initPaint();
    }

    private void initPaint() {
        getResources();

        mLabelPaint = new TextPaint();
        mLabelPaint.setAntiAlias(true);

        mNamePaint = new TextPaint();
        mNamePaint.setAntiAlias(true);

        mBottomMarginPaint = new Paint();
    }

    /**
     * The row height is the name font's descent minus its ascent, where ascent is negative,
     * truncated to int, plus both row paddings. For example, an ascent of -30.5 and a descent of 8
     * give 38. With paddings of 4 and 4 the row is 46 px.
     */
    private int calculateRowHeight() {
        Rect boundsRect = new Rect();

        boundsRect.setEmpty();
        boundsRect.bottom = (int) (mNamePaint.descent() - mNamePaint.ascent());
        return (int) (boundsRect.bottom - boundsRect.top + mRowPaddingTop + mRowPaddingBottom);
    }

    /**
     * A null or empty label, as set by clear(), gives 0, matching onDraw, which skips it.
     */
    private int calculateLabelRowHeight() {
        if (TextUtils.isEmpty(mLabel)) {
            return 0;
        }

        Rect boundsRect = new Rect();

        boundsRect.bottom = (int) (mLabelPaint.descent() - mLabelPaint.ascent());
        return (int) (boundsRect.bottom - boundsRect.top + mLabelRowPaddingTop + mLabelRowPaddingBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no names the method returns before anything is drawn, so a label on its own, the
        // divider and the bottom strip are not painted either.
        if (mNameList == null || mNameList.size() < 1) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        int rowHeight = calculateRowHeight();
        int labelRowHeight = calculateLabelRowHeight();
        int sidePadding = (int) mPaddingSide;
        int yOffset;
        // Each background is drawn 6 px taller than its row so that it runs under the next row.
        // The next row's background, painted later, covers the overlap, which leaves no gap
        // between rows when heights are rounded.
        int overDraw = 6;
        int rowTop = 0;
        int rowHeightCalculated = 0;

        // The loop index counts the label row when a label is present. As a result, with a label
        // the first name uses the odd background, and without one it uses the even background.
        int mItemsCount = mNameList.size() + (TextUtils.isEmpty(mLabel) ? 0 : 1);
        // Draw the backgrounds
        for (int i = 0; i < mItemsCount; i++) {
            rowHeightCalculated = (i == 0 && !TextUtils.isEmpty(mLabel)) ? labelRowHeight : rowHeight;

            Rect drawRect = new Rect();
            drawRect.top = rowTop;
            drawRect.bottom = drawRect.top + rowHeightCalculated + overDraw;
            drawRect.left = 0;
            drawRect.right = width;

            Drawable backGround = null;
            if (i == 0 && !TextUtils.isEmpty(mLabel)) {
                backGround = mLabelBackground;
            } else if (i % 2 == 0) {
                backGround = mEvenRowBackground;
            } else {
                backGround = mOddRowBackground;
            }

            if (backGround != null) {
                backGround.setBounds(drawRect);
                backGround.draw(canvas);
            }
            rowTop += rowHeightCalculated;
        }

        //  Draw label text
        if (!TextUtils.isEmpty(mLabel)) {
            // A text baseline sits at the bottom of its row, raised by the bottom padding and the
            // font descent. For example, a 46 px row with a bottom padding of 4 and a descent of 8
            // puts the baseline at y = 34. Name rows after the first add one rowHeight each.
            yOffset = labelRowHeight - (int) mLabelRowPaddingBottom - (int) mLabelPaint.descent();
            canvas.drawText(mLabel, sidePadding, yOffset, mLabelPaint);
            yOffset = labelRowHeight + rowHeight - (int) mRowPaddingBottom - (int) mNamePaint.descent();
        } else {
            yOffset = rowHeight - (int) mRowPaddingBottom - (int) mNamePaint.descent();
        }

        // Draw names
        String nameText = null;
        for (int i = 0; i < mNameList.size(); i++) {
            nameText = mNameList.get(i);
            // Names are cut with an ellipsis so that they fit between the two side paddings. The
            // bold check below runs on this shortened text.
            nameText = TextUtils.ellipsize(nameText, mNamePaint, width - sidePadding * 2, TextUtils.TruncateAt.END).toString();
            // A row whose text is "team", in any case, is drawn bold. Every other row sets the
            // normal typeface again, because all rows share the one name paint.
            if(nameText.equalsIgnoreCase("team")) {
                mNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            } else {
                mNamePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
            canvas.drawText(nameText, sidePadding, yOffset, mNamePaint);
            yOffset += rowHeight;
        }

        if (mVerticalDividerBackground != null) {
            // The divider is as wide as mVerticalDividerWidth, sits flush with the right edge and
            // spans the full view height, label row included.
            Rect drawRect = new Rect((int) (width - mVerticalDividerWidth), 0, width, height);
            mVerticalDividerBackground.setBounds(drawRect);
            mVerticalDividerBackground.draw(canvas);
        }
        //Draw bottom margin
        canvas.drawRect(0, this.getHeight() - mBottomMargin, this.getWidth(), this.getHeight(), mBottomMarginPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A null list measures to 0×0. An empty list, as set by clear(), still measures to the
        // label row height plus the bottom margin.
        if (mNameList == null) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int finalWidth = getMeasuredWidth();
            // The width comes from the parent's spec through super.onMeasure. The height is always
            // computed from the rows and ignores the height spec. For example, 3 names of 46 px, a
            // 40 px label row and a 14 dp margin at density 2 give 138 + 40 + 28 = 206.
            int finalHeight = calculateRowHeight() * mNameList.size() + calculateLabelRowHeight();
            setMeasuredDimension(finalWidth, finalHeight + Math.round(mBottomMargin));
        }
    }

    public void setLabel(String label) {
        // Upper-casing uses the device's default locale, so the result can differ between locales.
        mLabel = (mIsLabelAllCaps && label != null) ? label.toUpperCase(Locale.getDefault()) : label;
        requestLayout();
        invalidate();
    }

    public void setNames(List<String> names) {
        // The caller's list object is kept as is, so later changes to it show up at the next
        // measure and draw.
        mNameList = names;
        requestLayout();
        invalidate();
    }

    public void clear() {
        mLabel = "";
        mNameList = new ArrayList<String>();
        requestLayout();
        invalidate();
    }

    public void setLabelTextSize(float labelTextSize) {
        mLabelPaint.setTextSize(labelTextSize);
        requestLayout();
        invalidate();
    }

    public void setLabelTextColor(int marksTextColor) {
        mLabelPaint.setColor(marksTextColor);
        invalidate();
    }

    public void setLabelTextBold(boolean marksTextBold) {
        mLabelPaint.setFakeBoldText(marksTextBold);
        requestLayout();
        invalidate();
    }

    /**
     * Turning caps on upper-cases the label already stored. Turning it off does not bring back the
     * earlier case, because only the converted text is kept.
     */
    public void setLabelTextAllCaps(boolean isAllCaps) {
        mIsLabelAllCaps = isAllCaps;
        if (mIsLabelAllCaps && mLabel != null) {
            mLabel = mLabel.toUpperCase(Locale.getDefault());
        }
        requestLayout();
        invalidate();
    }

    public void setLabelBackground(final Drawable drawable) {
        mLabelBackground = drawable;
        invalidate();
    }

    public void setNameTextSize(float namesTextSize) {
        mNamePaint.setTextSize(namesTextSize);
        requestLayout();
        invalidate();
    }

    public void setNameTextColor(int namesTextColor) {
        mNamePaint.setColor(namesTextColor);
        invalidate();
    }

    public void setBottomMarginColor(int bottomMarginColor)
    {
        mBottomMarginPaint.setColor(bottomMarginColor);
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

    public void setLabelRowPaddingTop(float paddingTop) {
        mLabelRowPaddingTop = paddingTop;
        requestLayout();
        invalidate();
    }

    public void setLabelRowPaddingBottom(float paddingBottom) {
        mLabelRowPaddingBottom = paddingBottom;
        requestLayout();
        invalidate();
    }

    public void setEvenRowBackground(final Drawable drawable) {
        mEvenRowBackground = drawable;
        invalidate();
    }

    public void setOddRowBackground(final Drawable drawable) {
        mOddRowBackground = drawable;
        invalidate();
    }

    public void setVerticalDividerBackground(final Drawable drawable) {
        mVerticalDividerBackground = drawable;
        invalidate();
    }

    public void setVerticalDividerWidth(float width) {
        mVerticalDividerWidth = width;
        requestLayout();
        invalidate();
    }

    public void setSidePadding(float sidePadding) {
        mPaddingSide = sidePadding;
        requestLayout();
        invalidate();
    }
}
