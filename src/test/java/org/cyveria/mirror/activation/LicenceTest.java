/*
 * Covers two licence paths of the SDK. A stored licence that doesn't verify must leave every
 * product flag off, and the QR code bitmap the SDK draws must decode back, through ZXing, to the
 * exact text it was given. Both tests start only the services, with no activity.
 */
package org.cyveria.mirror.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.headunit.ProductManager;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored licence and what the app reads from it. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void aLicenceThatDoesNotVerifyActivatesNothing() {
        AppHost.startServices();
        // The device id is set to the same id the stored value names, so a rejection can't come
        // from an id mismatch.
        SpeedPlayManager.getInstance().setMfiUuid("0123456789ABCDEF");
        String forged = Base64.encodeToString("wla:0123456789ABCDEF:1:42:c2lnbg==".getBytes(), Base64.NO_WRAP);
        // commit writes synchronously, so the activation reads below already see the stored value.
        SpeedPlayManager.getInstance().getSettings().getEditor().putString("###$aa%$$8###", forged).commit();

        assertFalse(MirrorSDKManager.getInstance().isProductActivated());
        assertFalse(ProductManager.getInstance().isWiredCarplayActivated());
        assertFalse(ProductManager.getInstance().isWirelessCarplayActivated());
        assertFalse(ProductManager.getInstance().isWiredAutoActivated());
    }

    @Test
    public void qrCodeBitmapDecodesToTheEncodedText() throws Exception {
        AppHost.startServices();
        String text = "{\"id\":\"0123456789ABCDEF\",\"pc\":\"wla\"}";
        Bitmap bitmap = MirrorSDKManager.getInstance().createQRCodeBitmap(text);
        assertNotNull(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // getPixels fills a w by h ARGB array row by row with stride w, the form
        // RGBLuminanceSource takes. HybridBinarizer then turns that into the black and white grid
        // the QR reader decodes.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }
}
