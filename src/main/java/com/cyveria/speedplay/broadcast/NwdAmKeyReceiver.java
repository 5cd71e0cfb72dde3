/*
 * Receives the head unit's key broadcast and turns two of its byte key codes into media key
 * requests for the mirror SDK, using values from VendorBroadcastReceiver.RequestKeyCode. Every
 * other key is only logged.
 */
package com.cyveria.speedplay.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.cyveria.mirror.sdk.MirrorSDKManager;

public class NwdAmKeyReceiver extends BroadcastReceiver {

    public static final String ACTION_KEY_VALUE = "com.nwd.action.ACTION_KEY_VALUE";
    public static final String EXTRA_KEY_TYPE = "extra_key_type"; // byte
    public static final String EXTRA_KEY_VALUE = "extra_key_value"; // byte
    public static final String TAG = "nwdam";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Log.d(TAG, "receive broadcast action: " + action);
        if (ACTION_KEY_VALUE.equals(action)) {
            if (intent.hasExtra(EXTRA_KEY_VALUE)) {
                // hasExtra is checked first, so the default of 0 applies only when the extra
                // exists but is not a byte. 0 is POWER, which matches neither branch and is
                // ignored.
                byte b_key_value = intent.getByteExtra(EXTRA_KEY_VALUE, (byte) 0);
                Log.d(TAG, "receive key: " + b_key_value);
                if (b_key_value == NwdAmKey.PREVIOUS) {
                    MirrorSDKManager.getInstance().sendKeyEventRequest(VendorBroadcastReceiver.RequestKeyCode.KEYCODE_MEDIA_PREVIOUS);
                    Log.d(TAG, "receive key: KEYCODE_MEDIA_PREVIOUS");
                } else if (b_key_value == NwdAmKey.NEXT) {
                    MirrorSDKManager.getInstance().sendKeyEventRequest(VendorBroadcastReceiver.RequestKeyCode.KEYCODE_MEDIA_NEXT);
                    Log.d(TAG, "receive key: KEYCODE_MEDIA_NEXT");
                }
            }
        }
    }
}
