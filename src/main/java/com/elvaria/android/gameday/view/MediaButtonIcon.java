/*
 * Draws a play-button icon: a white rounded rectangle that fills the view, with a primary-colored
 * triangle pointing right near its center. All geometry is worked out in pixels on every onDraw
 * call.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.gameday.R;

/**
 * Rounded rectangle with a "play" triangle in its center.
 */
public class MediaButtonIcon extends View {
    public MediaButtonIcon(Context context) {
        super(context);
    }

    public MediaButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaButtonIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int left = 0;
        final int top = 0;
        final int width = getWidth();
        final int height = getHeight();

        // Eight values give x and y radii for the four corners, so every corner is rounded by 5
        // px. No inner rectangle is passed, so the shape is filled solid.
        float[] iconOuterRectangleDrawableRoundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        Shape iconoOuterRectangle = new RoundRectShape(iconOuterRectangleDrawableRoundedCorners, null, null);
        ShapeDrawable iconOuterRectangleDrawable = new ShapeDrawable(iconoOuterRectangle);
        iconOuterRectangleDrawable.getPaint().setColor(getResources().getColor(R.color.fab_material_white));
        iconOuterRectangleDrawable.setBounds(left, top, left + width, top + height);
        iconOuterRectangleDrawable.draw(canvas);

        final int iconInnerTriangleBounds = 28; // both length and width
        // The triangle is equilateral with 28 px sides. Its horizontal extent is sqrt(3)/2 * 28 ≈
        // 24.25 px, and the vertical side spans the full 28 px.
        final double iconInnerTriangleHeight = (Math.sqrt(3) / 2) * iconInnerTriangleBounds;
        Path iconInnerTrianglePath = new Path();
        iconInnerTrianglePath.moveTo(0, 0);
        // The apex sits at x = 24 after the int cast, halfway down at y = 14.
        iconInnerTrianglePath.lineTo((int) iconInnerTriangleHeight, iconInnerTriangleBounds / 2);
        iconInnerTrianglePath.lineTo(0, iconInnerTriangleBounds);
        iconInnerTrianglePath.close();
        // The path is declared in a 28x28 space, and ShapeDrawable scales it into whatever bounds
        // are set below.
        Shape iconInnerTriangleShape = new PathShape(iconInnerTrianglePath, iconInnerTriangleBounds, iconInnerTriangleBounds);
        ShapeDrawable iconInnerTriangleDrawable = new ShapeDrawable(iconInnerTriangleShape);
        iconInnerTriangleDrawable.getPaint().setColor(getResources().getColor(R.color.app_primary_1));
        // The triangle is centered by its 24.25 px width and then nudged 4 px right. For a 100x60
        // view: left = (int)(50 - 12.12 + 4) = 41, top = 30 - 14 = 16, right = (int)66.13 = 66,
        // bottom = 44.
        iconInnerTriangleDrawable.setBounds((int) ((width / 2) - (iconInnerTriangleHeight / 2) + 4), ((height / 2) - (iconInnerTriangleBounds / 2)), (int) ((width / 2) - (iconInnerTriangleHeight / 2) + 4 + iconInnerTriangleHeight), ((height / 2) - (iconInnerTriangleBounds / 2) + iconInnerTriangleBounds));
        iconInnerTriangleDrawable.draw(canvas);
    }
}
