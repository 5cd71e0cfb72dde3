/*
 * Decodes an image from assets into a Bitmap. The whole asset is first read into a byte array and
 * then decoded from memory. It returns null when the asset cannot be opened or the bytes are not a
 * decodable image.
 */
package com.cyveria.speedplay.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ImageUtils {

    public static Bitmap getImage(Context context, String fileName) {
        // 首先加载到文件长度大小的byte数组里面
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();
        InputStream is = null;
        try {
            is = assets.open(fileName);

            // The array is sized by available() and filled by a single read call.
            byte[] byteInput = new byte[is.available()];
            is.read(byteInput);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The asset stream is closed here and the variable is reused, so the finally block
            // closes the in-memory stream instead.
            is.close();
            is = new ByteArrayInputStream(byteInput);
            // The SoftReference is read at once, so the returned bitmap is held strongly by the
            // caller.
            SoftReference<Bitmap> reference = new SoftReference<>(BitmapFactory.decodeStream(is, null, options));
            bitmap = reference.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
