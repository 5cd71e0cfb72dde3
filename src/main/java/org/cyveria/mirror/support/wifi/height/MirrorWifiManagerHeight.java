package org.cyveria.mirror.support.wifi.height;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;

import org.cyveria.mirror.support.wifi.MirrorWifiManagerBase;
import org.cyveria.mirror.support.wifi.MirrorWifiTool;

/**
 * From API 31 the hotspot's band and channel live in its SoftApConfiguration.
 */
public class MirrorWifiManagerHeight extends MirrorWifiManagerBase {

    public MirrorWifiManagerHeight(WifiManager wifiManager, MirrorWifiTool mirrorWifiTool) {
        super(wifiManager, mirrorWifiTool);
    }

    @Override
    public boolean setWifiSoftApBand(int band) {
        SoftApConfiguration config = mWifiManager.getSoftApConfiguration();
        if (config == null) {
            return false;
        }
        return mWifiManager.setSoftApConfiguration(new SoftApConfiguration.Builder(config).setBand(band).build());
    }

    @Override
    public int getWifiApChannel() {
        SoftApConfiguration config = mWifiManager.getSoftApConfiguration();
        return config == null ? 0 : config.getChannel();
    }

    @Override
    public boolean switchWifiTo5GhzBand() {
        return is5GhzBandSupported() && setWifiSoftApBand(SoftApConfiguration.BAND_5GHZ);
    }
}
