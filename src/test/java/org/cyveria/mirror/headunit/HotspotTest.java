/*
 * Checks that Wi-Fi hotspot state broadcasts sent to the started app reach the SDK's observer in
 * the order sent, here 13 then 11 (the framework's enabled and disabled hotspot states), and that
 * the hotspot then reads as off.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.wifi.WifiManager;

import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class HotspotTest extends HeadUnitCase {

    @Test
    public void hotspotStateReachesTheSdk() {
        final List<Integer> apStates = new ArrayList<>();
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onWifiAPSwitchState(int state) {
                apStates.add(state);
            }
        });
        app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, 13));
        app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, 11));
        // sendBroadcast only queues delivery on the main looper, so without this idle the
        // receivers never run and the list stays empty.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(13, 11), apStates);
        // The last state delivered was 11, disabled, so the wifi manager must report no active
        // hotspot.
        assertFalse(org.cyveria.mirror.support.wifi.MirrorWifiManager.getInstance().isWifiApEnabled());
    }
}
