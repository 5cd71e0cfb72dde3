package org.cyveria.mirror.support.wifi.low;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.cyveria.mirror.support.wifi.MirrorWifiManagerBase;
import org.cyveria.mirror.support.wifi.MirrorWifiTool;

/**
 * Below API 31 the hotspot's band and channel live in its WifiConfiguration.
 */
public class MirrorWifiManagerLow extends MirrorWifiManagerBase {

    public MirrorWifiManagerLow(WifiManager wifiManager, MirrorWifiTool mirrorWifiTool) {
        super(wifiManager, mirrorWifiTool);
    }

    @Override
    public boolean setWifiSoftApBand(int band) {
        WifiConfiguration config = getWifiApConfiguration();
        if (config == null) {
            return false;
        }
        config.apBand = band;
        return mWifiManager.setWifiApConfiguration(config);
    }

    @Override
    public int getWifiApChannel() {
        WifiConfiguration config = getWifiApConfiguration();
        return config == null ? 0 : config.apChannel;
    }

    @Override
    public boolean switchWifiTo5GhzBand() {
        return is5GhzBandSupported() && setWifiSoftApBand(WifiConfiguration.AP_BAND_5GHZ);
    }
}
