package org.cyveria.mirror.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's pixel size, read once from the context's display metrics.
 */
public class ScreenUtil {

    private static ScreenUtil sInstance;
    private int mWidthPixels;
    private int mHeightPixels;

    public static synchronized ScreenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenUtil();
        }
        return sInstance;
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;
    }

    public int getWidthPixels() {
        return mWidthPixels;
    }

    public int getHeightPixels() {
        return mHeightPixels;
    }
}
