/*
 * Full-size view that fills itself with the shared delegate's background gradient, moved by the
 * delegate's current matrix. Each constructor calls init so the shared paints exist before the
 * first draw.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View for showing the hologram background gradient
 */
public class HologramBackgroundView extends View {

    public HologramBackgroundView(Context context) {
        super(context);
        init();
    }

    public HologramBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HologramBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        HologramViewDelegate.getInstance().init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Redraws only when invalidated, which HologramView.update does after recomputing the
        // shared matrix.
        HologramViewDelegate.getInstance().drawBackground(canvas);
    }

}
