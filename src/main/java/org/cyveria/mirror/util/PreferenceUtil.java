package org.cyveria.mirror.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's int settings, kept in its shared preferences.
 */
public class PreferenceUtil {

    private static final String PREF_NAME = "mirror_preference";
    private static PreferenceUtil sInstance;
    private SharedPreferences mPreferences;

    public static synchronized PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    public void init(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return mPreferences == null ? def : mPreferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        if (mPreferences != null) {
            mPreferences.edit().putInt(key, value).apply();
        }
    }
}
