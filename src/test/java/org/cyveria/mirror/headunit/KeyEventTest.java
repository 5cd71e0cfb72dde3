/*
 * Checks that a media key sent through the SDK produces no request before Android Auto is
 * connected, and a press-then-release pair for KEYCODE_MEDIA_NEXT (87) once it is.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.junit.Test;

import java.util.List;

public class KeyEventTest extends HeadUnitCase {

    @Test
    public void steeringWheelKeyWhileConnectedReachesTheSession() throws Exception {
        MirrorSDKManager.getInstance().notifyKeyEventChange(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        // A fixed wait is used because awaitCalls only waits for calls to appear, and here none
        // must appear.
        Thread.sleep(200);
        assertTrue("no session, no request", RecordingAutoJni.CALLS.isEmpty());

        connectAndroidAuto();
        MirrorSDKManager.getInstance().notifyKeyEventChange(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        awaitCalls(2);
        assertEquals(List.of("key 87 1", "key 87 0"), RecordingAutoJni.CALLS);
    }
}
