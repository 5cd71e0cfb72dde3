/*
 * setContext must be called first. Without a context the check reports false and the request does
 * nothing. Only the application context is kept, so no activity is held.
 */
package org.cyveria.mirror.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The WRITE_SETTINGS permission: whether the app holds it, and the system screen that grants it.
 */
public class MirrorPermissionManager {

    private static MirrorPermissionManager sInstance;
    private Context mContext;

    public static synchronized MirrorPermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorPermissionManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean hasWriteSettingsPermission() {
        return mContext != null && Settings.System.canWrite(mContext);
    }

    public void applyWriteSettingsPermission() {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
        // NEW_TASK is needed because an application context, not an activity, starts the settings
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
