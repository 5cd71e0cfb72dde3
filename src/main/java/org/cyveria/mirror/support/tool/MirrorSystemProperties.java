package org.cyveria.mirror.support.tool;

import java.lang.reflect.Method;

/**
 * Android's system properties (android.os.SystemProperties, a hidden API, reached by reflection).
 * Writing needs the system uid; a refused write is logged and the value stays as it was.
 */
public class MirrorSystemProperties {

    private static final String TAG = "MirrorSystemProperties";

    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            android.util.Log.e(TAG, "get " + key + ": " + e);
            return def;
        }
    }

    public static void setSystemProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            android.util.Log.e(TAG, "set " + key + ": " + e);
        }
    }
}
