/*
 * Checks that the media and alternate streams, once started through CarplayJni's start callbacks,
 * are pulled by players that call playStream. It also checks that each takes audio focus. Stopping
 * both ends the pulling. The RecordingStacks.Carplay shadow counts each playStream call in PLAYED,
 * and the test reads that counter before and after the stops.
 */
package com.cyveria.phonelink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.apple.carplay.audio.AudioTrackManagerAlt;
import com.cyveria.apple.carplay.audio.AudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayConstants;
import com.cyveria.carplayjni.CarplayJni;
import com.cyveria.carplayjni.CarplayManager;
import com.quatetec.speedplay.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** CarPlay's media and alternate audio, started and stopped by the stack, play through their tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingStacks.Carplay.class, instrumentedPackages = "com.cyveria.carplayjni")
public class CarplayAudioTest {

    @Test
    public void mediaAndAltStreamsTakeFocusAndArePulledUntilStopped() throws Exception {
        AppHost.startServices();
        // The callbacks must run on the manager's own CarplayJni so they reach the audio managers
        // it set up.
        Field field = CarplayManager.class.getDeclaredField("mCarplayJni");
        field.setAccessible(true);
        CarplayJni stack = (CarplayJni) field.get(CarplayManager.getInstance());
        int media = CarplayConstants.AudioStreamType.AudioStreamMedia.getType();
        int alt = CarplayConstants.AudioStreamType.AudioStreamAlt.getType();

        // Each stream starts with its own first argument and format, and each stop call below
        // repeats that argument with the same type.
        stack.carplayAudioStartCB(1, media, 44100, 16, 2);
        stack.carplayAudioStartCB(2, alt, 16000, 16, 1);
        // Waits up to 100 × 20 ms until at least 10 pulls are counted across both streams.
        for (int i = 0; i < 100 && RecordingStacks.PLAYED.get() < 10; i++) {
            Thread.sleep(20);
        }
        assertTrue("the players pull the streams", RecordingStacks.PLAYED.get() >= 10);
        assertTrue(AudioTrackManagerMusic.getInstance().isHasAudioFocus());
        assertTrue(AudioTrackManagerAlt.getInstance().isHasFocus());

        stack.carplayAudioStopCB(2, alt);
        stack.carplayAudioStopCB(1, media);
        // Alternate focus is checked right after the stop calls, with no wait, so the release
        // happens inside carplayAudioStopCB.
        assertFalse(AudioTrackManagerAlt.getInstance().isHasFocus());
        // Takes a snapshot of the count and waits 100 ms. An equal count shows no player thread is
        // still calling playStream.
        int pulled = RecordingStacks.PLAYED.get();
        Thread.sleep(100);
        assertTrue("no pulling once stopped", RecordingStacks.PLAYED.get() == pulled);
    }
}
