/*
 * View that draws the verified gradient layer from the shared delegate. It draws the tiled
 * clip_first mask bitmap first, then a vertical gradient behind it, moved by the delegate's
 * current matrix.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View for showing the hologram verified layer
 */
public class HologramVerifiedLayerView extends View {

    public HologramVerifiedLayerView(Context context) {
        super(context);
        init();
    }

    public HologramVerifiedLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HologramVerifiedLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init builds the shared paints only on its first call, so calling it from each constructor
     * leaves existing paints in place.
     */
    private void init() {
        HologramViewDelegate.getInstance().init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        HologramViewDelegate.getInstance().drawVerifiedLayer(canvas);
    }

}
