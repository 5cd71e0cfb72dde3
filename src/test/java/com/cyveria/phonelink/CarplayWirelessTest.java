/*
 * Checks wireless session startup against the hotspot configuration MirrorWifiManager sees. With
 * an SSID and no key, the attempt sets WIFI_SSID but never calls start, and the connect state
 * stays 1000. After the key is added, a second attempt records "start 7 0" and the NEED_AUTH
 * setting, and the phone mode becomes wireless.
 */
package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.cyveria.carplayjni.CarplayManager;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A wireless CarPlay session on a hotspot without password fails at once and the next one may
 * start; with the password it links the stack over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class CarplayWirelessTest {

    @Test
    public void noPasswordEndsTheAttemptAndTheNextSessionStartsTheWirelessLink() throws Exception {
        // The start's result is not awaited; the recorded SCREEN_WIDTH setting is what marks setup
        // as far enough along.
        AppHost.start(null);
        assertTrue(RecordingStacks.awaitCall("set SCREEN_WIDTH"));
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "car";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiApConfiguration(hotspot);
        // MirrorWifiManager learns that the hotspot is on through this call, not from a system
        // broadcast.
        MirrorWifiManager.getInstance().updateWifiApEnabledState(true);

        CarplayManager.getInstance().startupWirelessCarplaySession();
        assertTrue(RecordingStacks.awaitCall("set WIFI_SSID"));
        // Gives the failed attempt up to 100 ms of main-looper work, so a late start call would
        // show up before the negative check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(RecordingStacks.CALLS.contains("start 7 0"));
        assertEquals(1000, SpeedPlayManager.getInstance().getConnectState());

        // The key is wrapped in double quotes, the quoted form WifiConfiguration uses for text
        // keys. The same object is updated and stored again.
        hotspot.preSharedKey = "\"secret12\"";
        wifi.setWifiApConfiguration(hotspot);
        CarplayManager.getInstance().startupWirelessCarplaySession();
        assertTrue(RecordingStacks.CALLS.toString(), RecordingStacks.awaitCall("start 7 0"));
        // No wait here: NEED_AUTH must already be recorded by the time the start call appears.
        assertTrue(RecordingStacks.CALLS.contains("set NEED_AUTH"));
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS, SpeedPlayManager.getInstance().getPhoneMode());
    }
}
