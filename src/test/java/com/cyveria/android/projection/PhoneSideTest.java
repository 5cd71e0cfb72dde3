package com.cyveria.android.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.IShadowObserver;
import com.cyveria.android.projection.sdk.ShadowInitParams;
import com.cyveria.android.projection.udp.UdpConstants;
import com.cyveria.android.projection.udp.UdpMobiceDeviceManager;
import com.cyveria.android.projection.util.ByteConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone's side: its server takes the head unit's connection and the touches sent over it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSideTest {

    @Test
    public void phoneServerTakesTheHeadUnitAndItsTouch() throws Exception {
        // a run on one machine points the announcements at this machine
        ShadowSystemProperties.override("persist.speedplay.udp.broadcast", "127.0.0.1");
        ShadowInitParams params = new ShadowInitParams();
        params.setType(1);
        CarShadowLauncher.getInstance().setContext(RuntimeEnvironment.getApplication(), params);
        final List<float[]> touches = new CopyOnWriteArrayList<>();
        CarShadowLauncher.getInstance().setShadowTool(new IShadowObserver() {
            @Override
            public void phone_onRequestEmulateTouchEvent(float x, float y, int event, int displayWidth, int displayHeight) {
                touches.add(new float[]{x, y, event, displayWidth, displayHeight});
            }
        });

        // the phone listens for the head unit on its viewer port; its announcements go to the
        // configured address (on one machine they can't be heard: both ends use the same UDP port)
        UdpMobiceDeviceManager.getInstance().initialize();
        Socket link = null;
        for (int i = 0; i < 50 && link == null; i++) {
            try {
                link = new Socket(InetAddress.getLoopbackAddress(), UdpConstants.VIEWER_PORT);
            } catch (java.io.IOException notYet) {
                Thread.sleep(40);
            }
        }
        assertTrue(link != null);
        try (Socket car = link) {
            byte[] touch = new byte[21];
            touch[0] = 0x06;
            System.arraycopy(ByteConvert.float2byte(120.5f), 0, touch, 1, 4);
            System.arraycopy(ByteConvert.float2byte(64f), 0, touch, 5, 4);
            System.arraycopy(ByteConvert.intToBytes(1), 0, touch, 9, 4);
            System.arraycopy(ByteConvert.intToBytes(800), 0, touch, 13, 4);
            System.arraycopy(ByteConvert.intToBytes(480), 0, touch, 17, 4);
            OutputStream out = car.getOutputStream();
            out.write(ByteConvert.intToBytes(touch.length));
            out.write(touch);
            out.flush();
            for (int i = 0; i < 100 && touches.isEmpty(); i++) {
                Thread.sleep(30);
            }
        }
        assertEquals(1, touches.size());
        float[] got = touches.get(0);
        assertEquals(120.5f, got[0], 0f);
        assertEquals(64f, got[1], 0f);
        assertEquals(1f, got[2], 0f);
        assertEquals(800f, got[3], 0f);
        assertEquals(480f, got[4], 0f);
    }
}
