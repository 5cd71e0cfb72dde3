/*
 * Checks three links after the services start. AndroidAutoManager follows status codes pushed into
 * its private AndroidAutoJni, and AirPlayManager starts its server with the Wi-Fi hardware address
 * and a fixed name. CarlifeAudioTrackManagerMusic's track plays or pauses as CarlifeManager's
 * connected flag changes. The RecordingStacks.AirPlay shadow records the start_server call so it
 * can be matched as text.
 */
package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.cyveria.android.auto.AndroidAutoJni;
import com.cyveria.android.auto.AndroidAutoManager;
import com.cyveria.apple.airplay.AirPlayManager;
import com.cyveria.baidu.carlife.CarlifeManager;
import com.cyveria.baidu.carlife.audio.CarlifeAudioTrackManagerMusic;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * CarLife set up at start and its music following its link, Android Auto's link state from its
 * stack, and AirPlay's server start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.AirPlay.class, instrumentedPackages = "com.cyveria.apple.airplay")
public class AndroidAutoAirPlayTest {

    @Test
    public void autoStatusNotifyDrivesItsLinkStateAndAirPlayStartsItsServer() throws Exception {
        // CarlifeManager's requester is checked right after this call, before any CarLife call is
        // made.
        AppHost.startServices();
        // CarLife's stack is set up beside the others at start
        assertNotNull(CarlifeManager.getInstance().getCarlifeRequester());

        // The manager's own AndroidAutoJni instance is read by reflection, so the callback below
        // reaches the listeners that manager registered.
        Field field = AndroidAutoManager.class.getDeclaredField("mAndroidAutoJni");
        field.setAccessible(true);
        AndroidAutoJni stack = (AndroidAutoJni) field.get(AndroidAutoManager.getInstance());
        // The test treats 4 as connected and 5 as disconnected, as the two assertions show. No
        // looper idle sits between them, so the flag changes inside the call.
        stack.sd_status_notify(4);
        assertTrue(AndroidAutoManager.getInstance().isAndroidAutoConnected());
        stack.sd_status_notify(5);
        assertFalse(AndroidAutoManager.getInstance().isAndroidAutoConnected());

        AirPlayManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        byte[] mac = MirrorWifiManager.getInstance().getWifiHardwareAddress();
        // Builds the same string the shadow records. b & 0xFF stops sign extension, so (byte) 0xAB
        // gives "ab" and not "ffffffab", and %02x pads 0x0A to "0a".
        StringBuilder hex = new StringBuilder();
        for (byte b : mac) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        assertTrue(RecordingStacks.CALLS.toString(), RecordingStacks.awaitCall("start_server " + hex + " SpeedAirPlay"));

        // CarLife's own music track plays with its link and is paused when the link ends
        CarlifeManager.getInstance().setCarlifeConnected(true);
        // Reflection reads the manager's private track so its real play state can be checked.
        Field trackField = CarlifeAudioTrackManagerMusic.class.getDeclaredField("mAudioTrack");
        trackField.setAccessible(true);
        AudioTrack track = (AudioTrack) trackField.get(CarlifeAudioTrackManagerMusic.getInstance());
        // Both play-state checks follow setCarlifeConnected with no idle, so the track must change
        // state during that call.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        CarlifeManager.getInstance().setCarlifeConnected(false);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
    }
}
