/*
 * Single shared instance holding all drawing state for the hologram layers: sizes, paints,
 * gradients, tiled masks and one transform matrix. Layer views call init from their constructors,
 * and HologramView reports its measured size and then its layout size, which builds gradients and
 * masks. Each update recomputes the matrix from the stored shifts before the three layers redraw
 * with it. Because the instance is shared, every HologramView draws with the same size and shift.
 * onDestroy drops paints and masks and clears the init flag so the next init starts again.
 */
package com.dranotix.hologram;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.Pair;

/**
 * Handles all of the business logic related to drawing shapes using {@link Canvas}.
 */
public final class HologramViewDelegate {

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static HologramViewDelegate instance;
    /**
     * Both shifts start at 0.5, the middle of the [0, 1] range. shiftY holds the value after
     * normalizeForFrameOfReference, not the raw input.
     */
    private float shiftY = 0.5f;
    private float shiftX = 0.5f;
    private int width;
    private int height;

    private Paint backgroundPaint;
    private Paint ticketmasterPaint;
    private Paint verifiedPaint;
    private Paint maskPaint;

    private Bitmap tiledVerifiedMask;
    private Bitmap tiledTicketmasterMask;

    private LinearGradient backgroundGradient;
    private LinearGradient ticketmasterGradient;
    private LinearGradient verifiedGradient;

    /**
     * Size from the previous onLayout, compared by value with the new size. Starting at (0, 0)
     * makes any first layout of another size rebuild.
     */
    private Pair<Integer, Integer> lastDimension = new Pair<>(0, 0);
    private Pair<Integer, Integer> tmpDimension = new Pair<>(0, 0);

    private Matrix matrix;

    /**
     * Keeps repeated init calls from many views from replacing existing paints. onDestroy clears
     * it.
     */
    boolean hasBeenInit;

    private HologramViewDelegate() {
        // Singleton
    }

    public static HologramViewDelegate getInstance() {
        if (instance == null) {
            instance = new HologramViewDelegate();
        }

        return instance;
    }

    public void init() {
        if (!hasBeenInit) {
            ticketmasterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OVER puts the gradient under pixels already on the canvas, so the mask drawn
            // first stays on top. verifiedPaint copies this mode.
            ticketmasterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            verifiedPaint = new Paint(ticketmasterPaint);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            hasBeenInit = true;

            matrix = new Matrix();
        }
    }

    public void onLayout(int widthSize, int heightSize, Resources res) {
        tmpDimension = new Pair<>(widthSize, heightSize);
        // Pair.equals compares both Integers by value, so a freshly built Pair still matches an
        // equal size. createGradients reads the height set by onMeasure, which runs before layout.
        if (!lastDimension.equals(tmpDimension)) {

            // Only regenerated if the dimensions change
            createGradients();
            tileMasks(res);
        }

        lastDimension = new Pair<>(widthSize, heightSize);
    }

    public void onMeasure(int measuredWidth, int measuredHeight) {
        // These are the measured pixel sizes from HologramView, not measure specs.
        width = measuredWidth;
        height = measuredHeight;
    }

    public void drawBackground(Canvas canvas) {
        canvas.save();
        // Setting the local matrix here applies the latest updateDrawingMatrix result before the
        // rect is filled.
        backgroundGradient.setLocalMatrix(matrix);
        canvas.drawRect(0f, 0f, width, height, backgroundPaint);
        canvas.restore();
    }

    public void drawTicketmasterLayer(Canvas canvas) {
        canvas.save();
        // The mask bitmap and gradient come from onLayout, so this layer needs a layout pass
        // before it draws.
        canvas.drawBitmap(tiledTicketmasterMask, 0, 0, maskPaint);
        ticketmasterGradient.setLocalMatrix(matrix);
        canvas.drawRect(0, 0, width, height, ticketmasterPaint);
        canvas.restore();
    }

    public void drawVerifiedLayer(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(tiledVerifiedMask, 0, 0, maskPaint);
        verifiedGradient.setLocalMatrix(matrix);
        canvas.drawRect(0f, 0f, width, height, verifiedPaint);
        canvas.restore();
    }

    public void updateDrawingMatrix() {
        matrix.reset();
        // Translate by a quarter of the size per unit of shift, then rotate about the centre by 90
        // degrees per unit of shiftX. For example, in a 400x800 view with shiftX 0.5 and a stored
        // shiftY of 0 (from setShiftY(0.5)), the matrix moves by (50, 0) and then rotates 45
        // degrees about (200, 400).
        matrix.postTranslate(shiftX * width / 4f, shiftY * height / 4f);
        // width / 2 and height / 2 are integer divisions, so a width of 401 gives a pivot x of
        // 200.
        matrix.postRotate(90f * shiftX, width / 2, height / 2);
    }

    /**
     * Passed in param must be normalized between [0f, 1f]
     * @param shiftX param
     */
    public void setShiftX(float shiftX) {
        this.shiftX = shiftX;
    }

    /**
     * Passed in param must be normalized between [0f, 1f]
     * @param shiftY param
     */
    public void setShiftY(float shiftY) {
        this.shiftY = normalizeForFrameOfReference(shiftY);
    }

    /**
     * Clean up any resources that are no longer needed
     */
    public void onDestroy() {
        // Clearing the flag makes the next init rebuild the paints. The matrix is kept.
        hasBeenInit = false;
        // (1, 1) differs from larger sizes, so the next such onLayout rebuilds gradients and masks
        // onto the new paints.
        lastDimension = new Pair<>(1, 1);
        if (tiledVerifiedMask != null) {
            tiledVerifiedMask.recycle();
        }
        tiledVerifiedMask = null;
        if (tiledTicketmasterMask != null) {
            tiledTicketmasterMask.recycle();
        }
        tiledTicketmasterMask = null;
        maskPaint = null;
        ticketmasterPaint = null;
        verifiedPaint = null;
        backgroundPaint = null;
    }

    private void createGradients() {
        // Each gradient runs top to bottom over the current height and repeats, so vertical
        // translation cycles the colours. The first and last stops share a colour, so the repeats
        // join without a seam.
        backgroundGradient = new LinearGradient(0f, 0f, 0f, height,
                new int[]{0xFFA59AD1, 0xFF85A2BA, 0xFF86B29B, 0xFFB7AE87, 0xFFCB989C, 0xFFA59AD1},
                new float[]{0f, 0.1f, 0.3f, 0.5f, 0.7f, 1.0f}, Shader.TileMode.REPEAT);

        ticketmasterGradient = new LinearGradient(0, 0, 0, height,
                new int[]{0xFFA59AD1, 0xFF9484DB, 0xFF71B7DE, 0xFF95FFDD, 0xFFFFFFA1, 0xFFFEA19C, 0xFF9484DB, 0xFFA59AD1},
                new float[]{0, .14f, .29f, .43f, .57f, .71f, .85f, 1}, Shader.TileMode.REPEAT);

        verifiedGradient = new LinearGradient(0, 0, 0, height,
                new int[]{0xFF71B7DE, 0xFF71B7DE, 0xFF95FFDD, 0xFFFFFFA1, 0xFFFEA19C, 0xFF9484DB, 0xFF71B7DE, 0xFF71B7DE},
                new float[]{0, .14f, .29f, .43f, .57f, .71f, .85f, 1}, Shader.TileMode.REPEAT);

        // The paints come from init, so after onDestroy, init must run again before a
        // size-changing layout.
        backgroundPaint.setShader(backgroundGradient);
        ticketmasterPaint.setShader(ticketmasterGradient);
        verifiedPaint.setShader(verifiedGradient);
    }

    private void tileMasks(Resources res) {
        // Bitmap.createBitmap rejects a zero or negative size, so masks are built only once both
        // sides are positive.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap mask1 = BitmapFactory.decodeResource(res, R.drawable.clip_first);
        Bitmap mask2 = BitmapFactory.decodeResource(res, R.drawable.clip_second);

        Rect r = new Rect(0, 0, width, height);
        BitmapDrawable mask1BitmapDrawable = new BitmapDrawable(res, mask1);

        BitmapDrawable mask2BitmapDrawable = new BitmapDrawable(res, mask2);
        // REPEAT on both axes tiles each mask across the whole width by height rect instead of
        // stretching it.
        mask1BitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mask2BitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        mask1BitmapDrawable.setBounds(r);
        mask2BitmapDrawable.setBounds(r);

        tiledVerifiedMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        tiledTicketmasterMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tiledCanvas1 = new Canvas(tiledVerifiedMask);
        Canvas tiledCanvas2 = new Canvas(tiledTicketmasterMask);
        mask1BitmapDrawable.draw(tiledCanvas1);
        mask2BitmapDrawable.draw(tiledCanvas2);

        // The decoded sources are recycled once drawn into the full-size tiled bitmaps, which stay
        // for drawing.
        mask1.recycle();
        mask2.recycle();
    }

    private float normalizeForFrameOfReference(float amountToShiftY) {
        // Maps [0, 1] to [-1, 1] and clamps only below. For example, 0.75 gives 0.5, 0.1 gives
        // -0.8, -0.5 gives -2 and returns -1, and 1.2 returns 1.4.
        float normalizedShiftY = (amountToShiftY - 0.5f) * 2f;
        if (normalizedShiftY < -1) {
            return -1;
        }
        return normalizedShiftY;
    }
}
