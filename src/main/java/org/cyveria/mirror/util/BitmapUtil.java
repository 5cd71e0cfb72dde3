package org.cyveria.mirror.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file as PNG.
 */
public class BitmapUtil {

    public boolean saveMyBitmap(File file, Bitmap bitmap) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("BitmapUtil", "saveMyBitmap: " + e.getMessage());
            return false;
        }
    }
}
