package com.elvaria.android.gameday.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.elvaria.android.gameday.services.GameDayAudioService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A draggable view that animates columns of dots as an equalizer, either across the whole view or
 * inside a bordered circle with a play or pause icon. Frames are built off the UI thread into
 * visibleBitmap, and onDraw only copies that bitmap.
 */
public class AudioStatusView extends DragAndCornerSnapView {

    public enum Icon {
        None,
        Play,
        Pause
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isAnimationRunning;
    private boolean fullRedraw = true;
    private List<List<Double>> columnMetrics = new ArrayList<List<Double>>();
    private Thread animationThread;
    private Bitmap visibleBitmap;
    private Bitmap reuseEqBitmap;

    private Icon icon = Icon.None;
    public ProgressBar progressBar;

    // drawing colors
    private int backgroundGradientStartColor = Color.parseColor("#80b3e6");
    private int backgroundGradientEndColor = Color.parseColor("#808080");
    private int circleBorderColor = Color.parseColor("#88aaaaaa");
    private int circleFillColor = Color.parseColor("#0066cc");
    private int foregroundGradientStartColor = Color.parseColor("#0066cc");
    private int iconColor = Color.parseColor("#FFFFFF");

    // drawing optimizations
    private DisplayMetrics displayMetrics;

    // drawing performance optimizations
    private Path dotPath;
    private Path iconCircleClipPath;
    private Path playIconPath;

    private LinearGradient backgroundGradient;
    private LinearGradient foregroundGradient;

    private long drawingTimeTotal;
    private long drawingCount;

    // cached pixel templates per column, used to grow and shrink the bars
    // without a full redraw
    int[][] drawingTemplatesByColumn;
    int[][] eraseTemplatesByColumn;

    public AudioStatusView(Context context) {
        super(context);
        commonConstructor(context);
    }

    public AudioStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonConstructor(context);
    }

    public AudioStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonConstructor(context);
    }

    private void commonConstructor(Context context) {
        // The software layer is set only on API levels 11 through 17. From 18 on, the default
        // layer type is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // The spinner starts hidden, and start() hides it again.
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon value) {
        this.icon = value;
    }

    // thread animating the equalizer bars as a visual hint that media is playing
    public void start() {
        progressBar.setVisibility(View.GONE);
        if (!isAnimationRunning) {
            isAnimationRunning = true;
            if (animationThread == null) {
                animationThread = new Thread("AudioStatusView @" + hashCode() + " Animation") {
                    @Override
                    public void run() {
                        super.run();
                        // The loop ends when pause() or stop() clears the flag or a newer thread
                        // replaces this one, at the latest after its current sleep. An interrupt is
                        // logged and does not end the loop.
                        while (isAnimationRunning && animationThread == this) {
                            refresh();
                            postInvalidate();
                            try {
                                Thread.sleep(90);
                            } catch (InterruptedException e) {
                                Log.v("Gameday", "AudioStatusView Animation Thread Interrupted.");
                            }
                        }
                    }
                };
                animationThread.start();
            }
        }
    }

    /**
     * Keeps the column heights and cached bitmaps, so the last frame stays frozen with its bars
     * and a later start() continues from it.
     */
    public void pause() {
        isAnimationRunning = false;
        animationThread = null;
        refreshOnce();
    }

    /**
     * Drops all cached state. The next frame is a full redraw, and with the animation off that
     * frame has no columns.
     */
    public void stop() {
        isAnimationRunning = false;
        animationThread = null;
        resetAnimation();
        refreshOnce();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();  // stop the animation thread
    }

    /**
     * Synchronized so the animation thread and one-off refresh threads never build frames at the
     * same time. A full redraw paints everything. Later ticks only patch one dot cell per column
     * in reuseEqBitmap.
     */
    private synchronized void refresh() {
        // use a temp variable, so as not to mess up state that affects onDraw while drawing
        final int viewW = getWidth();
        final int viewH = getHeight();

        // view not initialized yet
        if (viewW <= 0 || viewH <= 0) {
            return;
        }

        // check for view size change
        if (reuseEqBitmap != null && (viewW != reuseEqBitmap.getWidth() || viewH != reuseEqBitmap.getHeight())) {
            resetAnimation();

            if (!isAnimationRunning) {
                // force redraw of animation
                refreshOnce();
            }
            return;
        }

        // time the processing time
        Date start = new Date();

        // create new canvas to reduce side affects of refresh
        Canvas canvas = new Canvas();
        // When fullRedraw is false, reuseEqBitmap is never null. fullRedraw is cleared only after
        // a frame that assigned it, and resetAnimation sets fullRedraw and clears the bitmap
        // together.
        Bitmap replacementEqBitmap = fullRedraw ?
                Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888) :
                reuseEqBitmap;
//      FYI: reuseBitmap is a declared member that must be non null for subsequent draws to reuse & reduce memory allocation
        canvas.setBitmap(replacementEqBitmap);

        // retrieve pixel density
        //noinspection ConstantConditions
        if (displayMetrics == null) {
            // Requires the view's context to be an Activity. Metrics are read once and kept.
            displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        final float density = displayMetrics.scaledDensity;

        // calculate bounds and centers
        final boolean isIconNone = Icon.None.equals(this.icon);
        // Example at density 2: without an icon the dot radius is 4, size 8, padding 4, so each
        // column and step is 12 px. With an icon, each step is 6 px.
        final float dotRadius = (isIconNone ? 2 : 1) * density;
        final float dotSize = dotRadius * 2;
        final float dotPadding = dotSize / 2;
        final float dotSizeWithPadding = dotSize + dotPadding;
        final float circleBorderThickness = isIconNone ? 0F : 3F * density;
        // Radius inside the border ring. Example: a 100x80 view at density 2 with an icon gives
        // border 6, radius 34, diameter 68.
        final float circleRadius = ((float) (Math.min(viewW, viewH)) / 2F) - circleBorderThickness;
        final float circleRadiusTimes2 = circleRadius * 2;
        // Without an icon, columns span the full width and stand on the bottom edge. With an icon,
        // they run from the circle's left edge, viewW/2 - radius (16 in the example), to its right
        // edge (84).
        final float circleRight = isIconNone
                ? viewW
                : (viewW / 2 + circleRadius);
        final float circleLeft = isIconNone
                ? 0F
                : (viewW / 2) - (circleRadiusTimes2 / 2F);
        final float circleBottom = isIconNone
                ? viewH
                : (viewH / 2) + circleRadius - dotRadius + dotPadding;
        float columnStartX = circleLeft;
        float columnStartY = circleBottom;
        double columnMaxHeight;        // px above Y
        double columnCurrentHeight;    // px above Y
        Double growDirection;  // animation direction (1=up or 0=down)

        if (fullRedraw) {
            final int backgroundGradientEndColorEvaluated =
                    isIconNone ? backgroundGradientEndColor : backgroundGradientStartColor;

            // Built once. Later size or icon changes keep this gradient until the view is
            // recreated.
            if (backgroundGradient == null) {
                backgroundGradient = new LinearGradient(
                        0,
                        0,
                        (float) ((double)viewW * (0.5D)),
                        0,
                        backgroundGradientStartColor,
                        backgroundGradientEndColorEvaluated,
                        Shader.TileMode.CLAMP);
            }

            // background
            paint.setShader(backgroundGradient);
            canvas.drawRect(0, 0, (float) viewW, (float) viewH, paint);
            paint.setShader(null);
        }

        // draw column bars over background
        int colIndex = 0;
        // Columns are only laid out while animating. A new column is added only if it fits wholly
        // left of circleRight. Example: width 100 with a 12 px step gives 8 columns.
        while (isAnimationRunning &&
                columnStartX + dotSizeWithPadding < circleRight) {

            // determine column size (pixels above Y)
            final List<Double> metrics;
            // Per-column state grows lazily and is cleared by resetAnimation.
            if (columnMetrics.size() <= colIndex) {
                // extend array for new metrics
                metrics = new ArrayList<Double>(3);
                metrics.add(0.0d); // column's final height in pixels
                metrics.add(0.0d); // column's current height in pixels
                metrics.add(0.0d); // column's animation direction (1=up or 0=down)
                columnMetrics.add(metrics);
            } else {
                metrics = columnMetrics.get(colIndex);
            }
            columnMaxHeight = metrics.get(0);
            columnCurrentHeight = metrics.get(1);
            growDirection = metrics.get(2);
            // A stored target height of 0 marks a column that has not been set up yet.
            final boolean initialColumn = columnMaxHeight == 0;

            // Below a quarter of the diameter, a new target is picked: between 25% and 65% of the
            // diameter, rounded down to whole steps. Example: diameter 68, step 6, random 0.5
            // gives 34, which becomes 5 steps, 30 px.
            if (initialColumn || columnCurrentHeight / circleRadiusTimes2 < 0.25)
            {
                // at this point, either the current height is zero or less than the minimum visual limit
                double columnHeightPercent = Math.random();
                if (columnHeightPercent > .65) columnHeightPercent = .65;
                if (columnHeightPercent < .25) columnHeightPercent = .25;
                columnMaxHeight = (double) ((int) ((circleRadiusTimes2 * columnHeightPercent) / dotSizeWithPadding)) * dotSizeWithPadding;
                // A new column appears at its full target height and then shrinks. An existing
                // column starts growing one step toward the new target.
                if (initialColumn)
                {
                    growDirection = 0.0;
                    columnCurrentHeight = columnMaxHeight;
                }
                else
                {
                    growDirection = 1.0;
                    columnCurrentHeight += dotSizeWithPadding;
                    metrics.set(1, columnCurrentHeight);
                }

            }

            else if (columnCurrentHeight >= columnMaxHeight)
            {
                // transition to shrinking
                columnCurrentHeight -= dotSizeWithPadding;
                metrics.set(1, columnCurrentHeight);
                growDirection = 0.0;
            }

            else
            {
                // The direction only flips at the target height or at the quarter-diameter floor,
                // so each bar moves one step per tick between them.
                if (growDirection == 1.0)
                {
                    // growing
                    columnCurrentHeight += dotSizeWithPadding;
                }

                else if (growDirection == 0.0)
                {
                    // shrinking
                    columnCurrentHeight -= dotSizeWithPadding;
                }
            }

            // save off the column's metrics (the height and direction potentially changed above)
            metrics.set(0, columnMaxHeight);
            metrics.set(1, columnCurrentHeight);
            metrics.set(2, growDirection);

            // draw dot-by-dot, cutting out their drawn parts
            if (fullRedraw) {
                // Each dot is cut out of the clip. The foreground painted later then covers
                // everything except the dots, which keep showing the background.
                for (float dotRCenterY = columnStartY;
                     dotRCenterY > columnStartY - columnMaxHeight; // until next dotR would be off radius
                     dotRCenterY -= dotSizeWithPadding) {
                    // the arc's center is calculated by adding the radius to the passed in pos
                    // and the padding is added to give it some air between dots
                    if (dotPath == null) {
                        dotPath = new Path();
                    }
                    dotPath.reset(); // saves new path instance per circle
                    dotPath.addCircle(
                            columnStartX + dotRadius + dotPadding,
                            dotRCenterY - dotRadius - dotPadding,
                            dotRadius,
                            Path.Direction.CCW);
                    canvas.clipPath(dotPath, Region.Op.DIFFERENCE);
                }
            }
            // columns already drawn.  Update this column by copying cached pixel templates
            else {
                // Both gradients run horizontally, so a cell's pixels depend only on x. A template
                // captured once per column is therefore valid at any height.
                float yRangeTop;
                // raising back up
                if (growDirection == 1.0)
                {
                    // The template is the previous top cell, which holds a dot. Copying it one
                    // step higher adds a new top dot.
                    yRangeTop = (float) (columnStartY - (columnCurrentHeight));

                    int sourceLeft = (int) columnStartX;
                    int sourceTop = (int) (yRangeTop + dotSizeWithPadding);
                    int sourceWidth = (int) dotSizeWithPadding;
                    int sourceHeight = (int) dotSizeWithPadding;
                    int[] visibleColorValues;
                    if (drawingTemplatesByColumn == null ||
                        drawingTemplatesByColumn.length <= colIndex ||
                        drawingTemplatesByColumn[colIndex] == null) {
                        //re-read the colors behind the new column at a clipped off, empty dot's bitmap size
                        visibleColorValues = new int[sourceWidth * sourceHeight];
                        reuseEqBitmap.getPixels(visibleColorValues, 0, sourceWidth, sourceLeft, sourceTop, sourceWidth, sourceHeight);

                        // The array grows to at least colIndex + 1, keeping earlier entries. Slots
                        // for skipped columns stay null until first used.
                        if (drawingTemplatesByColumn == null) {
                            drawingTemplatesByColumn = new int[colIndex + 1][];
                        }
                        // extend drawingTemplateByColumn array and copy previous values
                        else if (colIndex >= drawingTemplatesByColumn.length) {
                            int array2DLen = Math.max(colIndex + 1, drawingTemplatesByColumn.length + 1);
                            int[][] replacementTemplateArray = new int[array2DLen][];
                            for (int ti = 0; ti < drawingTemplatesByColumn.length; ti++) {
                                replacementTemplateArray[ti] = drawingTemplatesByColumn[ti];
                            }
                            drawingTemplatesByColumn = replacementTemplateArray;
                        }

                        // NOTE, copy by reference.  This array's values CAN NOT change
                        drawingTemplatesByColumn[colIndex] = visibleColorValues;
                    }
                    else
                    {
                        visibleColorValues = drawingTemplatesByColumn[colIndex];
                    }

                    // fill in the bar between the current top and the previous top with the "empty" color template
                    replacementEqBitmap.setPixels(visibleColorValues, 0, sourceWidth, sourceLeft, (int) yRangeTop, sourceWidth, sourceHeight);

                }

                // falling back down
                else if (growDirection == 0.0)
                {
                    yRangeTop = (float) (columnStartY - (columnCurrentHeight));

                    // restore previous top
                    int sourceLeft = (int) columnStartX;
                    // Row 0 lies above every column, since bars reach at most 65% of the diameter.
                    // This cell therefore holds no dot.
                    int sourceTop = 0;
                    int sourceWidth = (int) dotSizeWithPadding;
                    int sourceHeight = (int) dotSizeWithPadding;
                    int[] eraseColorValues;
                    if (eraseTemplatesByColumn == null ||
                            eraseTemplatesByColumn.length <= colIndex ||
                            eraseTemplatesByColumn[colIndex] == null) {

                        //read the colors behind the singular dot being drawn at a clipped off, empty dot's bitmap size
                        eraseColorValues = new int[sourceWidth * sourceHeight];
                        reuseEqBitmap.getPixels(eraseColorValues, 0, sourceWidth, sourceLeft, sourceTop, sourceWidth, sourceHeight);

                        if (eraseTemplatesByColumn == null) {
                            eraseTemplatesByColumn = new int[colIndex + 1][];
                        }
                        // extend eraseTemplatesByColumn array and copy previous values
                        else if (colIndex >= eraseTemplatesByColumn.length) {
                            int array2DLen = Math.max(colIndex + 1, eraseTemplatesByColumn.length + 1);
                            int[][] replacementTemplateArray = new int[array2DLen][];
                            for (int ti = 0; ti < eraseTemplatesByColumn.length; ti++) {
                                replacementTemplateArray[ti] = eraseTemplatesByColumn[ti];
                            }
                            eraseTemplatesByColumn = replacementTemplateArray;
                        }

                        // NOTE, copy by reference.  This array's values CAN NOT change
                        eraseTemplatesByColumn[colIndex] = eraseColorValues;
                    }
                    else
                    {
                        eraseColorValues = eraseTemplatesByColumn[colIndex];
                    }

                    // write to the backing bitmap for the new column
                    replacementEqBitmap.setPixels(eraseColorValues, 0, sourceWidth, sourceLeft, (int) (yRangeTop - dotSizeWithPadding), sourceWidth, sourceHeight);
                }
            }

            columnStartX += dotSizeWithPadding;
            colIndex++;
        }

        // Without an icon, the foreground fades to black over the left half and is clamped after
        // that. With an icon, a solid fill is used and the circle clip adds the shape later.
        if (fullRedraw) {
            // foreground
            if (isIconNone) {
                if (foregroundGradient == null) {
                    foregroundGradient = new LinearGradient(
                            0,
                            0,
                            (float) ((double)viewW * (0.5D)),
                            0,
                            foregroundGradientStartColor,
                            Color.BLACK,
                            Shader.TileMode.CLAMP);
                }
                paint.setShader(foregroundGradient);

                canvas.drawRect(0, 0, (float) viewW, (float) viewH, paint);
                paint.setShader(null);
            } else {
                // circle fill
                paint.setColor(circleFillColor);
                canvas.drawRect(0,
                        0,
                        (float) (viewW),
                        (float) (viewH),
                        paint);
            }
        }

        // combine the canvases behind the scenes
        Bitmap replacementBitmap;
        // The same bitmap object is shown and also patched by the next tick.
        if (isIconNone) {
            // No need to overlay the icon with bit masks if it is noop.  Simply use the "equalizer bitmap" as the "total image" bitmap
            replacementBitmap = replacementEqBitmap;
            reuseEqBitmap = replacementEqBitmap; // equivalent
        }
        else {
            // With an icon, the next tick patches a mutable copy, not the bitmap drawn into this
            // frame.
            reuseEqBitmap = replacementEqBitmap != null
                            ? replacementEqBitmap.copy(Bitmap.Config.ARGB_8888,true)
                            : null;
            replacementBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas();
            iconCanvas.setBitmap(replacementBitmap);

            // draw "start/stop/pause" icon
            if (!isIconNone)
            {
                // draw icon border
                paint.setColor(circleBorderColor);
                // The ring is drawn before clipping, so it stays outside the inner circle that
                // receives the bars.
                iconCanvas.drawCircle(viewW / 2, viewH / 2, circleRadius + circleBorderThickness, paint);
                paint.setColor(circleFillColor);

                if (iconCircleClipPath == null)
                {
                    iconCircleClipPath = new Path();
                }
                iconCircleClipPath.reset();
                iconCircleClipPath.addCircle(viewW / 2, viewH / 2, circleRadius, Path.Direction.CCW);
                iconCanvas.clipPath(iconCircleClipPath);
            }

            // draw equalizer bars
            Rect src = new Rect(0, 0, viewW, viewH);
            Rect dest = src;
            if (iconCanvas != null && replacementEqBitmap != null && src != null && paint != null)
            {
                iconCanvas.drawBitmap(replacementEqBitmap, src, dest, paint);
            }

            paint.setColor(iconColor);
            // Bar, gap and bar are each one width, so the pair is centred. Example: density 2 and
            // width 100 give bars at 35–45 and 55–65, each 44 px tall.
            if (Icon.Pause.equals(getIcon())) {
                // pause symbol: two bars centered in the view
                float barWidth = 5F * density;
                float barHeight = 22F * density;
                float bar1LX = (float)(viewW / 2 - barWidth * 1.5);
                float bar1RX = bar1LX + barWidth;
                float barTY = viewH / 2 - barHeight / 2F;
                float barBY = barTY + barHeight;

                iconCanvas.drawRect(
                        bar1LX,
                        barTY,
                        bar1RX,
                        barBY,
                        paint);
                bar1LX += barWidth * 2F;
                bar1RX = bar1LX + barWidth;
                iconCanvas.drawRect(
                        bar1LX,
                        barTY,
                        bar1RX,
                        barBY,
                        paint);
            }
            else if (Icon.Play.equals(getIcon())) {
                // triangle symbol
                // initialize play Icon once
                float playBarWidth = 22F * density;
                float playBarHeight = 22F * density;

                // The triangle is built once from the first size: 22 dp square, with the tip 11 dp
                // right of centre. The paint is in fill mode, so the open path is filled as a
                // closed triangle.
                if (playIconPath == null) {
                    playIconPath = new Path();

                    // ._
                    // | \
                    // -  .
                    playIconPath.moveTo(
                            viewW / 2 - playBarWidth / 2F,
                            viewH / 2 - playBarHeight / 2F);
                    playIconPath.lineTo(
                            viewW / 2 + playBarWidth / 2F,
                            viewH / 2);
                    // connect vector between play triangle horizontal ends
                    //   | \
                    //   `-
                    playIconPath.lineTo(
                            viewW / 2 - playBarWidth / 2F,
                            viewH / 2 + playBarHeight / 2F);
                }
                iconCanvas.drawPath(playIconPath, paint);
            }
        }

        long drawingTime = new Date().getTime() - start.getTime();
        drawingTimeTotal += drawingTime;
        drawingCount++;
        long averageDrawingTime = drawingTimeTotal / drawingCount;

        // update visible bitmap
        this.visibleBitmap = replacementBitmap;

        // fullRedraw is cleared only after a frame built while animating. From then on, frames
        // patch reuseEqBitmap until resetAnimation.
        if (isAnimationRunning) {
            fullRedraw = false;
        }
    }

    /**
     * This does nothing while animating, because the worker already produces frames. Otherwise it
     * builds one frame on a new background thread.
     */
    private synchronized void refreshOnce() {
        if (!isAnimationRunning) {
            Thread animationRefreshThread = new Thread() {
                @Override
                public void run() {
                    refresh();
                    postInvalidate();
                }
            };
            animationRefreshThread.start();
        }
    }

    /**
     * The next frame starts over, with new random column targets and new templates.
     */
    private synchronized void resetAnimation() {
        fullRedraw = true;
        reuseEqBitmap = null;
        visibleBitmap = null;
        columnMetrics.clear();
        drawingTemplatesByColumn = null;
        eraseTemplatesByColumn = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is no frame yet, so nothing is drawn and one is requested.
        if (visibleBitmap == null) {
            refreshOnce();
            return;
        }

        Rect dest = new Rect(0,
                0,
                getWidth(),
                getHeight());
        canvas.drawBitmap(visibleBitmap, dest, dest, paint);
    }

    @Override
    protected void close() {
        // Stopping goes through the audio service with a STOP action, not through this view's
        // animation.
        Intent intent = new Intent("com.elvaria.android.media.service.AudioService.STOP");
        intent.setClass(getContext(), GameDayAudioService.class);
        getContext().startService(intent);
    }
}
