package org.cyveria.mirror.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The head unit's screen: size, density, orientation and the system bars' heights.
 */
public class PhoneUtil {

    private static PhoneUtil sInstance;
    private int mScreenWidth;
    private int mScreenHeight;

    public static synchronized PhoneUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneUtil();
        }
        return sInstance;
    }

    public void init() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public int getNavigationBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    public boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private int dimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
