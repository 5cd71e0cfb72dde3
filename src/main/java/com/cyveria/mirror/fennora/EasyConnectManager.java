package com.cyveria.mirror.fennora;

import android.app.Activity;
import android.content.Intent;

import org.cyveria.mirror.core.PropertiesKey;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;

/**
 * The EasyConnect companion (package net.fennora, another app): the properties that say how this
 * app works beside it, whether its licence was seen, and the way into it.
 */
public class EasyConnectManager {

    public static final String EASY_CONNECT_PACKAGE = "net.fennora";
    private static EasyConnectManager sInstance;
    private volatile boolean mEasyApkActivated;
    private volatile boolean mEasyConnected;

    public static synchronized EasyConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new EasyConnectManager();
        }
        return sInstance;
    }

    /** This app serves as the companion's provider: one install for both. */
    public static boolean isSpeedPlayFennoraAllInOne() {
        return isOn(PropertiesKey.SPEEDPLAY_PROVIDE_SERVICE_FENNORA);
    }

    public boolean isUseCarbitCompatible() {
        return isOn(PropertiesKey.SPEEDPLAY_COMPATIBLE_FENNORA);
    }

    public boolean isUseEasyServiceJar() {
        return isOn(PropertiesKey.SPEEDPLAY_USE_EASY_SERVICE);
    }

    public boolean isUseMutexFennoRa() {
        return isOn(PropertiesKey.SPEEDPLAY_USE_MUTEX_FENNORA);
    }

    public boolean isForceUseFennora() {
        return isOn(PropertiesKey.SPEEDPLAY_FORCE_USE_FENNORA);
    }

    public boolean isEasyConnected() {
        return mEasyConnected;
    }

    public void setEasyConnected(boolean connected) {
        mEasyConnected = connected;
    }

    public boolean isEasyDisconnected() {
        return !mEasyConnected;
    }

    public boolean isEasyApkActivated() {
        return mEasyApkActivated;
    }

    public void setEasyApkActivated(boolean activated) {
        mEasyApkActivated = activated;
    }

    /** Opens the companion; false when it is not installed. */
    public boolean intoEasyConnect(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(EASY_CONNECT_PACKAGE);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    private static boolean isOn(String key) {
        return "1".equals(MirrorSystemProperties.getSystemProperty(key, "0"));
    }
}
