/*
 * Handles the system-dialog close broadcast. It calls MirrorSDKManager.onUIExited only when the
 * reason extra is the home key or recent apps; any other reason is only logged.
 */
package com.cyveria.speedplay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cyveria.mirror.sdk.MirrorSDKManager;

/**
 * Hears the home and recent-apps keys (ACTION_CLOSE_SYSTEM_DIALOGS) and tells the SDK that the
 * screen left the foreground.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is dropped before the extra is read.
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        Log.i("HomeWatcherReceiver", "reason: " + reason);
        // Calling equals on the constant handles a missing reason extra (null) without throwing;
        // null matches neither key.
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            MirrorSDKManager.getInstance().onUIExited();
        }
    }
}
