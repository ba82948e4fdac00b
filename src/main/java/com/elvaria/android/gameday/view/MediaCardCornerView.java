package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvaria.android.gameday.R;

/**
 * Text view with a red triangle drawn in its top left corner behind the text.
 */
public class MediaCardCornerView extends TextView {
    private Paint mPaint;
    private Path mPath;

    public MediaCardCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(context.getResources().getColor(R.color.red));
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The measured size is used, so the triangle spans the full width and height and covers
        // the upper-left half of the view.
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();

        // Draw a red right triangle in the top left corner
        mPath.reset();
        mPath.moveTo(0, 0); // top left
        mPath.lineTo(w, 0); // top right
        mPath.lineTo(0, h); // bottom left
        mPath.lineTo(0, 0); // back to top left
        canvas.drawPath(mPath, mPaint);

        // Called after the triangle so the text paints over it.
        super.onDraw(canvas);
    }
}
