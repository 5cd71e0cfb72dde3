package org.cyveria.mirror.util;

import android.util.Log;

/**
 * Tagged trace lines; jdsLog writes under the SDK's own tag.
 */
public class LogUtils {

    private static final String JDS_TAG = "MirrorSDK";

    public static void tagLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void jdsLog(String msg) {
        Log.i(JDS_TAG, String.valueOf(msg));
    }
}
