// Stand-in for the velmenix video player SDK, which no registry serves: the frame the player and its controls sit in.
package com.velmenix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velmenix.android.ui.AbstractVelmenixPlayerLayoutController;

public class VelmenixPlayerLayout extends FrameLayout {
    private AbstractVelmenixPlayerLayoutController mLayoutController;

    public VelmenixPlayerLayout(Context context) {
        super(context);
    }

    public VelmenixPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VelmenixPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutController(AbstractVelmenixPlayerLayoutController layoutController) {
        mLayoutController = layoutController;
    }
}
