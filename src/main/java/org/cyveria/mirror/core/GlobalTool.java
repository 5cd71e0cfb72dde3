/*
 * Keeps one process-wide Context and uses it to read and write typed values in Android's system
 * settings table. setContext must run before any put or get, because each one calls
 * context.getContentResolver() and a null context throws NullPointerException.
 */
package org.cyveria.mirror.core;

import android.content.Context;
import android.provider.Settings;

public class GlobalTool {
    public final static boolean DEBUG=true;
    public final static String LOG_CORE="MirrorCore";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GlobalTool instance = new GlobalTool();
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    private GlobalTool() {
    }

    public static GlobalTool getInstance() {
        return instance;
    }

    public void putInt(String key, int value) {
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

    public void putString(String key, String value) {
        // Writing to Settings.System needs the WRITE_SETTINGS permission; without it the call
        // throws SecurityException.
        Settings.System.putString(context.getContentResolver(), key, value);
    }

    public void putFloat(String key, float value) {
        Settings.System.putFloat(context.getContentResolver(), key, value);
    }

    public void putLong(String key, long value) {
        Settings.System.putLong(context.getContentResolver(), key, value);
    }

    public int getInt(String key, int def) {
        return Settings.System.getInt(context.getContentResolver(), key, def);
    }


    /**
     * Unlike the other getters, this one takes no default and returns null for a missing key.
     */
    public String getString(String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }

    public float getFloat(String key, float def) {
        return Settings.System.getFloat(context.getContentResolver(), key, def);
    }

    public long getLong(String key, long def) {
        return Settings.System.getLong(context.getContentResolver(), key, def);
    }
}
