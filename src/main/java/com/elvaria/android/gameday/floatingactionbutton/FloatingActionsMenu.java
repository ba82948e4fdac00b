package com.elvaria.android.gameday.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of action buttons. Its first child is the button that opens and closes the menu; the
 * other children show only while the menu is expanded, those of them that are visible.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
    }

    /**
     * A closed menu is as tall as its main button alone: the items below it, whatever their
     * visibility, lie outside the menu, so they are neither drawn nor touched.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mExpanded && getChildCount() > 0) {
            View button = getChildAt(0);
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + params.topMargin + button.getMeasuredHeight()
                    + params.bottomMargin + getPaddingBottom());
        }
    }

    /**
     * An open menu lays its items above its main button, which stays at the menu's bottom, where a
     * bottom-aligned row keeps it whether the menu is open or closed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mExpanded && getChildCount() > 0) {
            View button = getChildAt(0);
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            int buttonSpace = params.topMargin + button.getHeight() + params.bottomMargin;
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(-buttonSpace);
            }
            button.offsetTopAndBottom(getHeight() - getPaddingTop() - getPaddingBottom() - buttonSpace);
        }
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (!mExpanded) {
            mExpanded = true;
            requestLayout();
            if (mListener != null) {
                mListener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            requestLayout();
            if (mListener != null) {
                mListener.onMenuCollapsed();
            }
        }
    }
}
