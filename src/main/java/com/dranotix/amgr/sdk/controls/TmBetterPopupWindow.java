/*
 * Wraps one PopupWindow sized to its content with a transparent background. The caller sets a
 * content view, shows it as a drop-down under the anchor with optional offsets, and can close it
 * with dismiss.
 */
package com.dranotix.amgr.sdk.controls;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow dropped below an anchor view. It takes no focus, so typing goes on in the field
 * below it, and a touch outside closes it.
 */
public class TmBetterPopupWindow
{
    protected final View mAnchor;
    private final PopupWindow mWindow;

    public TmBetterPopupWindow(View anchor)
    {
        mAnchor = anchor;
        mWindow = new PopupWindow(anchor.getContext());
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent drawable gives the window a background without painting over the content
        // view.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setTouchable(true);
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(true);
    }

    public void setContentView(View root)
    {
        mWindow.setContentView(root);
    }

    public void showLikePopDownMenu()
    {
        showLikePopDownMenu(0, 0);
    }

    public void showLikePopDownMenu(int xOffset, int yOffset)
    {
        // Showing without content throws here instead of opening an empty window.
        if (mWindow.getContentView() == null)
        {
            throw new IllegalStateException("setContentView must be called before showing the popup");
        }
        // The offsets move the popup, in pixels, from its default drop-down spot at the anchor's
        // bottom-left corner.
        mWindow.showAsDropDown(mAnchor, xOffset, yOffset);
    }

    public void dismiss()
    {
        mWindow.dismiss();
    }
}
