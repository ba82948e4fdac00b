/*
 * Draws a filled, anti-aliased triangle that fills the view's whole width and height. The color
 * and a direction value come from styled attributes, with white and LEFT as defaults. On each draw
 * the bounds are computed from the current size and the shared path is rebuilt before it is
 * painted. The nested enum maps the stored integer attribute to a direction.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elvaria.android.gameday.R;

public class TriangleView extends View {
    private static final String TAG = TriangleView.class.getSimpleName();
    /*
        private fields
     */
    private int mTriangleColor;
    private TriangleDirection mTriangleDirection;


    private Path mTrianglePath;
    private Paint mTrianglePaint;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        // Falls back to the triangleViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.triangleViewStyle);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTrianglePath = new Path();
        mTrianglePaint = new Paint();
        int defaultTriangleColor = getResources().getColor(android.R.color.white);

        // load the styled attributes and set their properties (index 1: color, index 0: direction)
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TriangleViewStyle, defStyle, 0);
        mTriangleColor = attributes.getColor(R.styleable.TriangleViewStyle_triangleColor, defaultTriangleColor);
        // An absent attribute gives 0, which maps to LEFT, and any unknown integer also becomes
        // LEFT through fromValue.
        mTriangleDirection = TriangleDirection.fromValue(attributes.getInt(R.styleable.TriangleViewStyle_triangleDirection, 0));
        attributes.recycle();

        mTrianglePaint.setColor(mTriangleColor);
        mTrianglePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever the measure mode is, so the view always claims the full
        // size offered, including 0 when the spec carries no size.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = calculateTriangleBounds(getWidth(), getHeight());

        // The path is reset and rebuilt on every draw, so size changes need no extra handling.
        createTrianglePath(bounds);
        canvas.drawPath(mTrianglePath, mTrianglePaint);
    }

    private Rect calculateTriangleBounds(int width, int height) {
        Rect bounds = new Rect();
        bounds.top = 0;
        bounds.bottom = height;
        bounds.left = 0;
        bounds.right = width;
        return bounds;
    }

    private void createTrianglePath(Rect bounds) {
        int leftX = 0;
        int leftY = 0;

        int rightX = 0;
        int rightY = 0;

        int bottomX = 0;
        int bottomY = 0;

        mTrianglePath.reset();
        // left vertex coordinates
        leftX = bounds.left;
        leftY = bounds.top;

        // right vertex coordinates (middle right side)
        rightX = bounds.left;
        // Integer division puts the middle vertex at the vertical midpoint, rounded down toward
        // the bottom for odd heights; for a height of 31, bottomDistance is 15 and rightY is 16.
        int bottomDistance = (bounds.bottom - bounds.top) / 2;
        rightY = bounds.bottom - bottomDistance;

        // bottom vertex coordinates
        bottomX = bounds.left;
        bottomY = bounds.bottom;


        // For LEFT with width 40 and height 30 the vertices are (0,0), (40,15) and (0,30), so the
        // flat side lies on the left edge and the point is on the right edge.
        if (TriangleDirection.LEFT.equals(mTriangleDirection)) {
            leftX = 0;
            rightX = bounds.right;
            bottomX = 0;
        }
        else if (TriangleDirection.RIGHT.equals(mTriangleDirection)) {
            leftX = bounds.right;
            rightX = bounds.left;
            bottomX = bounds.right;
        }

        // create the triangle path using the vertices
        mTrianglePath.moveTo(leftX, leftY);
        mTrianglePath.lineTo(rightX, rightY);
        mTrianglePath.lineTo(bottomX, bottomY);
        mTrianglePath.lineTo(leftX, leftY); // left x,y vertex
        mTrianglePath.close(); // close path
    }

    /**
     * Enum defining the layout direction of the triangle view element
     */
    public enum TriangleDirection {
        LEFT(0),
        RIGHT(1);

        private int value;

        TriangleDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up the constant whose value matches by a linear search over values(), and falls
         * back to LEFT when none matches.
         */
        public static TriangleDirection fromValue(int value) {
            for (TriangleDirection triangleDirection : TriangleDirection.values()) {
                if (triangleDirection.getValue() == value)
                    return triangleDirection;
            }
            // Fallback to default direction
            return LEFT;
        }
    }
}
