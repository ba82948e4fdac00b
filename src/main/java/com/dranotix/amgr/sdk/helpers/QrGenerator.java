/*
 * Renders text as a QR code bitmap with the ZXing writer. The writer yields a BitMatrix of dark
 * and light points, which is copied point by point into an ARGB bitmap.
 */
package com.dranotix.amgr.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class QrGenerator {

    private static final String TAG = MiscUtils.makeLogTag(QrGenerator.class);
    private static final int QR_SIZE_PX = 512;
    private static final int QR_MARGIN_MODULES = 1;

    private QrGenerator() {
    }

    /**
     * Encodes the barcode text as a square black-on-white QR code. Returns null when the text is
     * empty or cannot be encoded.
     */
    public static Bitmap makeQrCode(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // UTF-8 lets non-ASCII text be encoded; the margin is the quiet zone around the code,
            // counted in modules.
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, QR_MARGIN_MODULES);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE_PX, QR_SIZE_PX, hints);

            // The bitmap takes the matrix's own dimensions rather than QR_SIZE_PX.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row, so point (x, y) lands at index y * width + x; in a
                // 512-wide matrix, (3, 2) is index 1027.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Encoding failures and rejected arguments are logged and end in null, the same as
            // empty text.
            Log.w(TAG, "QR code could not be generated: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "QR code could not be generated: " + e.getMessage());
        }
        return null;
    }
}
