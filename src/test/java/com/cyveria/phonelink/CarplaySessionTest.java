/*
 * Follows a wired session from app start through startupWiredCarplaySession, the session-start
 * event from CarplayJni and the SDK's connect state. It ends with a video buffer queued in
 * ProjectionRenderer. The RecordingStacks.Carplay shadow records the start and settings calls,
 * which awaitCall waits for. Order matters: the renderer is only checked after
 * AppHost.createSurface, and the frame is only pushed once the renderer is started.
 */
package com.cyveria.phonelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.carplayjni.CarplayJni;
import com.cyveria.carplayjni.CarplayManager;
import com.quatetec.speedplay.AppHost;
import com.quatetec.speedplay.ui.MainActivity;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.sdk.MirrorObserver;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/** A wired CarPlay session from its start (behind the licence check) to video on the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class CarplaySessionTest {

    @Test
    public void wiredSessionStartsConnectsAndItsVideoReachesTheRenderer() throws Exception {
        // Collects every connect state the SDK reports to its observer, so the assertion can show
        // the whole sequence on failure.
        final List<Integer> states = new ArrayList<>();
        MirrorSDKManager.getInstance().setMirrorTool(new MirrorObserver() {
            @Override
            public void onMirrorConnectStatusChange(int state) {
                states.add(state);
            }
        });
        MainActivity activity = AppHost.start(null).get();
        // the init settings went to the stack once the decoder was up
        assertTrue(RecordingStacks.awaitCall("set SCREEN_WIDTH"));

        CarplayManager.getInstance().startupWiredCarplaySession();
        // The shadow records start's two arguments, so "start 0 1" is the exact request the wired
        // startup must send.
        assertTrue(RecordingStacks.awaitCall("start 0 1"));
        assertEquals(SpeedPlayManager.PHONE_MODE_CARPLAY_WIRED, SpeedPlayManager.getInstance().getPhoneMode());

        Field field = CarplayManager.class.getDeclaredField("mCarplayJni");
        field.setAccessible(true);
        CarplayJni stack = (CarplayJni) field.get(CarplayManager.getInstance());
        // Posts the session-start event as native code would. Idling the main looper then runs the
        // handler that marks the session connected.
        stack.postEventFromNative(CarplayJni.MESSAGE_ID_CARPLAY_SESSION_START, 0, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(CarplayManager.getInstance().isCarplayConnected());
        // The SDK's stored state and the observer's reported states must both hold 1002.
        assertEquals(1002, MirrorSDKManager.getInstance().getConnectState());
        assertTrue(states.toString(), states.contains(1002));

        AppHost.createSurface(activity);
        ProjectionRenderer renderer = SpeedPlayManager.getInstance().getProjectionRenderer();
        assertTrue(renderer != null && renderer.isStarted());
        // The buffer is not flipped after the put, so its position is 8 and its limit 16 when
        // handed over.
        ByteBuffer idr = ByteBuffer.allocate(16);
        idr.put(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        stack.dataAvailableCallback(1, 0, idr);
        // Reads the renderer's private queue of pending input. The head frame's data must be the
        // very same buffer object, a reference check, so the frame is queued without a copy.
        Field pending = ProjectionRenderer.class.getDeclaredField("mPendingInputBuffers");
        pending.setAccessible(true);
        LinkedBlockingQueue<?> queue = (LinkedBlockingQueue<?>) pending.get(renderer);
        assertTrue(queue.size() >= 1);
        assertTrue(((VideoFrame) queue.peek()).data == idr);
    }
}
