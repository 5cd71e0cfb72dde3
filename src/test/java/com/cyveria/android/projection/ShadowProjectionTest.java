package com.cyveria.android.projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyveria.android.mirrorlink.HeadUnitShadowManager;
import com.cyveria.android.mirrorlink.MirrorLinkManager;
import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.IShadowObserver;
import com.cyveria.android.projection.udp.UdpHeadUnitManager;
import com.cyveria.android.projection.util.ByteConvert;
import com.quatetec.speedplay.AppHost;

import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The head unit's side of the in-house mirroring over loopback; the test plays the phone. */
@RunWith(RobolectricTestRunner.class)
public class ShadowProjectionTest {

    private static void frame(OutputStream out, byte... payload) throws Exception {
        out.write(ByteConvert.intToBytes(payload.length));
        out.write(payload);
        out.flush();
    }

    @Test
    public void announcedPhoneIsConnectedAndItsVideoAndOurTouchesCrossTheLink() throws Exception {
        AppHost.startServices();
        MirrorLinkManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<byte[]> video = new CopyOnWriteArrayList<>();
        CarShadowLauncher.getInstance().setShadowTool(new IShadowObserver() {
            @Override
            public void onVideoStarted() {
                events.add("video started");
            }

            @Override
            public void onReceiveHandShake(int status, byte[] data) {
                events.add("handshake");
            }

            @Override
            public void onVideoDataReceived(byte[] data, int length) {
                video.add(data);
            }
        });

        try (ServerSocket phone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            phone.setSoTimeout(5000);
            String announcement = "{\"code\":1,\"fromRole\":\"MD\",\"toRole\":\"HU\",\"data\":{\"ip\":\"127.0.0.1\",\"port\":"
                    + phone.getLocalPort() + ",\"name\":\"phone\"}}";
            byte[] bytes = announcement.getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), UdpHeadUnitManager.CLIENT_PORT));
            }
            try (Socket link = phone.accept()) {
                link.setSoTimeout(5000);
                OutputStream out = link.getOutputStream();
                frame(out, (byte) 1, (byte) 3, (byte) 1);
                frame(out, (byte) 1, (byte) 1, (byte) 1);
                byte[] h264 = {0, 0, 0, 1, 0x65, 9, 8, 7};
                byte[] packet = new byte[1 + 8 + h264.length];
                packet[0] = 2;
                System.arraycopy(ByteConvert.intToBytes(1), 0, packet, 1, 4);
                System.arraycopy(ByteConvert.intToBytes(0), 0, packet, 5, 4);
                System.arraycopy(h264, 0, packet, 9, h264.length);
                frame(out, packet);
                for (int i = 0; i < 100 && video.isEmpty(); i++) {
                    Thread.sleep(30);
                }
                assertEquals(List.of("handshake", "video started"), events);
                assertArrayEquals(h264, video.get(0));

                // a frame the phone cut into 2048-byte packets comes out whole
                byte[] large = new byte[5000];
                for (int i = 0; i < large.length; i++) {
                    large[i] = (byte) (i * 7);
                }
                for (int index = 0, offset = 0; offset < large.length; index++, offset += 2048) {
                    int size = Math.min(2048, large.length - offset);
                    byte[] part = new byte[1 + 8 + size];
                    part[0] = 2;
                    System.arraycopy(ByteConvert.intToBytes(3), 0, part, 1, 4);
                    System.arraycopy(ByteConvert.intToBytes(index), 0, part, 5, 4);
                    System.arraycopy(large, offset, part, 9, size);
                    frame(out, part);
                }
                for (int i = 0; i < 100 && video.size() < 2; i++) {
                    Thread.sleep(30);
                }
                assertArrayEquals(large, video.get(1));

                // a touch on the head unit goes to the phone with the surface's size
                HeadUnitShadowManager.getInstance().native_send_touch_event(0, 0, 120.5f, 64f, 1);
                DataInputStream in = new DataInputStream(link.getInputStream());
                byte[] touch = null;
                for (int n = 0; n < 10 && touch == null; n++) {
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (payload[0] == 0x06) {
                        touch = payload;
                    }
                }
                assertTrue(touch != null);
                Settings settings = SpeedPlayManager.getInstance().getSettings();
                assertEquals(120.5f, ByteConvert.byte2float(touch, 1), 0f);
                assertEquals(64f, ByteConvert.byte2float(touch, 5), 0f);
                assertEquals(0, ByteConvert.bytesToInt(new byte[]{touch[9], touch[10], touch[11], touch[12]}));
                assertEquals(settings.getRenderSurfaceWidth(), ByteConvert.bytesToInt(new byte[]{touch[13], touch[14], touch[15], touch[16]}));
                assertEquals(settings.getRenderSurfaceHeight(), ByteConvert.bytesToInt(new byte[]{touch[17], touch[18], touch[19], touch[20]}));

                // a dialog over the screen pauses the phone's video, and it starts again on resume
                HeadUnitShadowManager.getInstance().onActivityPaused(null);
                HeadUnitShadowManager.getInstance().onActivityResumed(null);
                byte[] control = null;
                for (int n = 0; n < 10 && (control == null || control[2] != 1); n++) {
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (payload.length == 3 && payload[0] == 1 && payload[1] == 2) {
                        assertTrue(control != null || payload[2] == 0);
                        control = payload;
                    }
                }
                assertArrayEquals(new byte[]{1, 2, 1}, control);
            }

            // once the phone's link ends, its next announcement is answered with a new link
            for (int i = 0; i < 100 && CarShadowLauncher.getInstance().isConnected(); i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), UdpHeadUnitManager.CLIENT_PORT));
            }
            phone.accept().close();
        }
    }
}
