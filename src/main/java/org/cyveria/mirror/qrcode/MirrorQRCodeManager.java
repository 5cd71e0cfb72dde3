/*
 * Builds QR code bitmaps sized to the device display. Callers get the one shared instance and
 * either pass their own text or use the no-argument method, which assembles the content itself.
 * That content comes either from the easy-service manager or from a JSON object carrying the
 * storage id. Both entry points pass the text to a private helper that measures the display and
 * wraps the text in an encode intent for QRCodeEncoder, then render the bitmap. Empty content and
 * encoder errors give null rather than an exception.
 */
package org.cyveria.mirror.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.cyveria.mirror.fennora.EasyConnectManager;

import org.cyveria.mirror.compatible.easy.EasyServiceManager;
import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.util.FileUtil;

public class MirrorQRCodeManager {

    private static final String TAG = "MirrorQRCodeManager";

    /**
     * Read once when the singleton is created, so every later encode uses this same context.
     */
    private Context context = GlobalTool.getInstance().getContext();

    private static final Object mLock = new Object();

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile MirrorQRCodeManager mInstance;

    private MirrorQRCodeManager() {

    }

    public static MirrorQRCodeManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance.
                if (mInstance == null) {
                    mInstance = new MirrorQRCodeManager();
                }
            }
        }

        return mInstance;
    }

    private QRCodeEncoder createQRCodeEncoder(String content) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int smallerDimension = Math.min(point.x, point.y);
        // Uses seven eighths of the shorter screen side, so the code fits in either orientation;
        // for a 1920x1080 display, 1080 * 7 / 8 gives 945 pixels.
        smallerDimension = smallerDimension * 7 / 8;

        // The encode action, with its format, type and data extras, carries the content into
        // QRCodeEncoder, which is built from this intent.
        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", content);

        QRCodeEncoder encoder;
        try {
            encoder = new QRCodeEncoder(context, intent, smallerDimension, false);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        return encoder;
    }

    public Bitmap createQRCodeBitmap(String content) {
        // Null or empty content returns before any display lookup or encoder work.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        QRCodeEncoder encoder = createQRCodeEncoder(content);
        if (encoder != null) {
            try {
                Bitmap bitmap = encoder.encodeAsBitmap();
                Log.d(TAG, "create QRCode success");
                return bitmap;
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public Bitmap createQRCodeBitmap() {
        String content = "";
        // Easy-service content is used only when both compatibility flags are set; otherwise a
        // JSON object is built locally.
        if (EasyConnectManager.getInstance().isUseCarbitCompatible()
                && EasyConnectManager.getInstance().isUseEasyServiceJar()) {
            content = EasyServiceManager.getInstance().getQrCodeContent();
        } else {
            JsonObject object = new JsonObject();
            // An empty storage id becomes the literal "Unknown ID", so the object serializes as
            // {"id":"Unknown ID","pc":"wla"}.
            object.addProperty("id", TextUtils.isEmpty(FileUtil.readEmmcId()) ?
                    "Unknown ID" : FileUtil.readEmmcId());
            object.addProperty("pc", "wla");
            content = object.toString();
        }

        Log.d(TAG, "QRCode content: " + content);

        // If the easy-service branch yields empty content, no encoder is created and null is
        // returned.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Renders through the same path as the one-argument overload.
        QRCodeEncoder encoder = createQRCodeEncoder(content);

        if (encoder != null) {
            try {
                Bitmap bitmap = encoder.encodeAsBitmap();
                Log.d(TAG, "create QRCode success");
                return bitmap;
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
