package org.cyveria.mirror.support.wifi;

import android.net.MacAddress;
import android.net.wifi.WifiClient;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The hotspot calls whose form depends on the API level; the soft-AP callback, which drives the
 * MirrorWifiTool's hotspot events, is the same for both.
 */
public abstract class MirrorWifiManagerBase {

    protected static final String TAG = "MirrorWifiManager";
    protected final WifiManager mWifiManager;
    protected final MirrorWifiTool mMirrorWifiTool;
    private Set<String> mClients = new HashSet<>();

    public MirrorWifiManagerBase(WifiManager wifiManager, MirrorWifiTool mirrorWifiTool) {
        mWifiManager = wifiManager;
        mMirrorWifiTool = mirrorWifiTool;
    }

    public abstract boolean setWifiSoftApBand(int band);

    public abstract int getWifiApChannel();

    public abstract boolean switchWifiTo5GhzBand();

    public WifiConfiguration getWifiApConfiguration() {
        return mWifiManager.getWifiApConfiguration();
    }

    public boolean is5GhzBandSupported() {
        return mWifiManager.is5GHzBandSupported();
    }

    public void initWifiTetherSoftApManager() {
        try {
            mWifiManager.registerSoftApCallback(new HandlerExecutor(new Handler(Looper.getMainLooper())),
                    new WifiManager.SoftApCallback() {
                        @Override
                        public void onStateChanged(int state, int failureReason) {
                            mMirrorWifiTool.onSoftApStateChanged(state, failureReason);
                        }

                        @Override
                        public void onConnectedClientsChanged(List<WifiClient> clients) {
                            mMirrorWifiTool.onSoftApNumClientsChanged(clients.size());
                            Set<String> now = new HashSet<>();
                            for (WifiClient client : clients) {
                                String mac = mac(client.getMacAddress());
                                now.add(mac);
                                if (!mClients.contains(mac)) {
                                    mMirrorWifiTool.onStaConnected(mac, 0);
                                }
                            }
                            for (String mac : mClients) {
                                if (!now.contains(mac)) {
                                    mMirrorWifiTool.onStaDisconnected(mac, 0);
                                }
                            }
                            mClients = now;
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "initWifiTetherSoftApManager: " + e);
        }
    }

    private static String mac(MacAddress address) {
        return address == null ? "" : address.toString();
    }
}
