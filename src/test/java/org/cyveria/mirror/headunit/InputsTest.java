/*
 * Drives one connected Android Auto session through four input paths in turn, clearing the
 * recorded requests between paths so each assertion sees only the requests of its own path.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.cyveria.speedplay.broadcast.NwdAmKey;
import com.cyveria.speedplay.broadcast.NwdAmKeyReceiver;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.touch.MirrorOnTouchListener;
import org.cyveria.mirror.touch.TouchListenerManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Media buttons, a vendor's key broadcast, power off and touches reach the connected session. */
public class InputsTest extends HeadUnitCase {

    @Test
    public void mediaButtonVendorKeyAndTouchReachTheSession() throws Exception {
        // Before this, keys produce no request; it sets the wired Android Auto mode, the connected
        // flag and connect state 1002.
        connectAndroidAuto();

        // A lone ACTION_UP of KEYCODE_MEDIA_PREVIOUS (88) still comes out as two requests: a press
        // with status 1, then a release with status 0.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        ShadowLooper.idleMainLooper();
        // The requests arrive off the test thread, so poll up to 40 rounds for both; awaitCalls
        // never fails by itself, and a shortfall shows up in the equality check.
        awaitCalls(2);
        assertEquals(List.of("key 88 1", "key 88 0"), RecordingAutoJni.CALLS);

        RecordingAutoJni.CALLS.clear();
        // onReceive is called directly, so no looper idle is needed before waiting.
        new NwdAmKeyReceiver().onReceive(app, new Intent(NwdAmKeyReceiver.ACTION_KEY_VALUE)
                .putExtra(NwdAmKeyReceiver.EXTRA_KEY_VALUE, NwdAmKey.NEXT));
        awaitCalls(2);
        assertEquals(List.of("key 87 1", "key 87 0"), RecordingAutoJni.CALLS);

        // the vehicle powers off: the phone's music is paused
        RecordingAutoJni.CALLS.clear();
        // The action is the SDK's protocol prefix plus .action.POWER_OFF; the expected pair uses
        // KEYCODE_MEDIA_PAUSE, 127.
        app.sendBroadcast(new Intent(MirrorSDKManager.getInstance().getProtocolActionPrefixName() + ".action.POWER_OFF"));
        awaitCalls(2);
        assertEquals(List.of("key 127 1", "key 127 0"), RecordingAutoJni.CALLS);

        RecordingAutoJni.CALLS.clear();
        final List<MotionEvent> seen = new ArrayList<>();
        MirrorOnTouchListener listener = new MirrorOnTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                seen.add(event);
            }
        };
        MirrorSDKManager.getInstance().registerListener(listener);
        SurfaceView surface = new SurfaceView(app);
        TouchListenerManager.getInstance().setOnTouchListener(surface);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN (type 0) at 10,20 is handled synchronously: the listener sees it and the
        // request is recorded before dispatch returns, with the float coordinates written as whole
        // numbers.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        assertEquals(1, seen.size());
        assertEquals(List.of("touch 0 10 20"), RecordingAutoJni.CALLS);
    }
}
