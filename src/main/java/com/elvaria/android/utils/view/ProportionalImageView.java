/*
 * An ImageView that sizes one side from the other, using a ratio and a choice of dimension read
 * from its style attributes. When the ratio is not positive or no usable dimension is set,
 * measuring and size changes fall back to plain ImageView behaviour.
 */
package com.elvaria.android.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvaria.android.model.utils.ProportionalDimension;
import com.elvaria.core.R;

public class ProportionalImageView extends ImageView {

    /**
     * Set to -1 when the attribute is absent, which turns proportional sizing off.
     */
    private float mRatio;
    private ProportionalDimension mDimension;

    public ProportionalImageView(Context context) {
        this(context, null);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slProportionalImageViewStyle);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProportionalImageViewStyle, defStyle, 0);
        try {
            mRatio = ta.getFloat(R.styleable.ProportionalImageViewStyle_ratio, -1f);
            int attr = ta.getInt(R.styleable.ProportionalImageViewStyle_proportionalDimension, -1);
            if(attr != -1) {
                mDimension = ProportionalDimension.valueOf(attr);
            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mRatio <= 0f || mDimension == null || ProportionalDimension.UNKNOWN.equals(mDimension)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int w, h;
        // WIDTH means the width is derived: with ratio 1.5 and a measured height of 200, the width
        // becomes 300. Otherwise the height is derived from the width in the same way.
        if(ProportionalDimension.WIDTH.equals(mDimension)) {
            h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            w = Math.round(mRatio * h);
        } else {
            w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            h = Math.round(mRatio * w);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(mRatio <= 0f || mDimension == null || ProportionalDimension.UNKNOWN.equals(mDimension)) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

        final int width;
        final int height;

        if(ProportionalDimension.WIDTH.equals(mDimension)) {
            height = h;
            width = Math.round(mRatio * height);
        } else {
            width = w;
            height = Math.round(mRatio * width);
        }

        // The derived size, not the one the layout passed in, goes to ImageView, so it reacts to
        // the same proportions that onMeasure reported.
        super.onSizeChanged(width, height, oldw, oldh);
    }
}
