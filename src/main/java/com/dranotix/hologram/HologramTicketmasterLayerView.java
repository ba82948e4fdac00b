/*
 * View that draws one masked gradient layer from the shared delegate. It draws the tiled
 * clip_second mask bitmap first, then a vertical gradient behind it, moved by the delegate's
 * current matrix.
 */
package com.dranotix.hologram;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View for showing the hologram ticketmaster layer
 */
public class HologramTicketmasterLayerView extends View {

    public HologramTicketmasterLayerView(Context context) {
        super(context);
        init();
    }

    public HologramTicketmasterLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HologramTicketmasterLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init on the shared delegate builds the paints only once, so every constructor of every layer
     * view can call it.
     */
    private void init() {
        HologramViewDelegate.getInstance().init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        HologramViewDelegate.getInstance().drawTicketmasterLayer(canvas);
    }
}
