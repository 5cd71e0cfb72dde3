package org.cyveria.mirror.compatible.easy;

import android.content.Context;
import android.util.Log;

import com.cyveria.mirror.fennora.EasyConnectManager;

import net.fennora.service.proxy.FennoraServiceProxyManager;
import net.fennora.service.proxy.IEasyProxyCallback;

/**
 * Mutex mode beside the companion app: while the companion's service is connected, it counts as
 * holding the phone, and this app's sessions yield to it.
 */
public class EasyCompatibleManager {

    private static EasyCompatibleManager sInstance;

    public static synchronized EasyCompatibleManager getInstance() {
        if (sInstance == null) {
            sInstance = new EasyCompatibleManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        FennoraServiceProxyManager.getInstance(context).init(new IEasyProxyCallback.IEasyProxyInitCallback() {
            @Override
            public void onProxyConnectionStateChange(boolean connected) {
                Log.d("EasyCompatibleManager", "companion connected: " + connected);
                EasyConnectManager.getInstance().setEasyConnected(connected);
            }
        });
    }
}
