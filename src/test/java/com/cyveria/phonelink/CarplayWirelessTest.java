package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.carplayjni.CarplayManager;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A wireless CarPlay session with the hotspot up links the stack over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class CarplayWirelessTest {

    @Test
    public void wirelessSessionWithTheHotspotUpStartsTheWirelessLink() throws Exception {
        AppHost.start(null);
        assertTrue(RecordingStacks.awaitCall("set SCREEN_WIDTH"));
        MirrorWifiManager.getInstance().updateWifiApEnabledState(true);

        CarplayManager.getInstance().startupWirelessCarplaySession();
        assertTrue(RecordingStacks.CALLS.toString(), RecordingStacks.awaitCall("start 7 0"));
        assertTrue(RecordingStacks.CALLS.contains("set NEED_AUTH"));
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRELESS, SpeedPlayManager.getInstance().getPhoneMode());
    }
}
