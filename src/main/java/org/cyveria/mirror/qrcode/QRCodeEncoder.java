/*
 * The constructor reads and checks the intent's text, so a built encoder always has content to
 * encode. encodeAsBitmap asks zxing for a BitMatrix of the given side, then copies it module by
 * module into an ARGB bitmap.
 */
package org.cyveria.mirror.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes an ENCODE intent's text (ENCODE_DATA, in ENCODE_FORMAT, QR by default) into a square
 * black-on-white bitmap of the given side, with zxing.
 */
public class QRCodeEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) throws WriterException {
        this.dimension = dimension;
        this.contents = intent.getStringExtra("ENCODE_DATA");
        Object f = intent.getSerializableExtra("ENCODE_FORMAT");
        // A missing extra, or one that is not a BarcodeFormat, falls back to QR_CODE.
        this.format = f instanceof BarcodeFormat ? (BarcodeFormat) f : BarcodeFormat.QR_CODE;
        // Missing or empty text throws here, at construction, before any encoding.
        if (contents == null || contents.isEmpty()) {
            throw new WriterException("No contents to encode");
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Sets the UTF-8 hint so non-ASCII text is encoded as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // An IllegalArgumentException from zxing yields a null bitmap, while a WriterException
            // reaches the caller.
            matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Uses the matrix's own size, which may be larger than the dimension asked for.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: with a width of 200, cell (3, 2) lands at index 2*200+3 = 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
