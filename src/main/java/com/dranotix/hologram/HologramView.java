package com.dranotix.hologram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * This custom view is used to show event hologram animation.
 * It is recommended that you use {@link HologramHelper} to help you provide the movements
 * that are initiated by the event user.
 *
 */
public class HologramView extends FrameLayout {

    private HologramBackgroundView backgroundView;
    private HologramTicketmasterLayerView ticketmasterLayerView;
    private HologramVerifiedLayerView verifiedLayerView;

    public HologramView(Context context) {
        super(context);
        init(context);
    }

    public HologramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HologramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must contain all three layer IDs below, because update() invalidates
        // each one.
        inflater.inflate(R.layout.layout_hologram, this, true);
        backgroundView = findViewById(R.id.hologramBackgroundLayer);
        ticketmasterLayerView = findViewById(R.id.hologramTicketmasterLayer);
        verifiedLayerView = findViewById(R.id.hologramVerifiedLayer);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size goes to the shared delegate, which uses it as the drawing and mask
        // size for every layer.
        HologramViewDelegate.getInstance().onMeasure(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The delegate rebuilds gradients and masks only when this size differs from the previous
        // layout.
        HologramViewDelegate.getInstance().onLayout(getWidth(), getHeight(), getResources());
    }

    /**
     * Call this function to render and update the graphics of this view
     */
    public void update() {
        // The matrix is recomputed first so all three layers redraw with the same shift.
        HologramViewDelegate.getInstance().updateDrawingMatrix();

        backgroundView.invalidate();
        ticketmasterLayerView.invalidate();
        verifiedLayerView.invalidate();
    }
}
