/*
 * Checks what happens when another app takes audio focus transiently while an Android Auto music
 * track is set up. The head unit must send the phone two key calls with code 127, state 0 then 1.
 * The focus listener is taken from the last focus request recorded by the audio shadow, and calls
 * to the stack are read from RecordingAutoJni.
 */
package org.cyveria.mirror.headunit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.cyveria.android.auto.audio.AutoAudioTrackManagerMusic;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Inherits connectAndroidAuto, awaitCalls, the app field and the RecordingAutoJni call log from
 * HeadUnitCase.
 */
public class AudioFocusTest extends HeadUnitCase {

    @Test
    public void audioFocusLostToAnotherAppPausesThePhonesMusic() throws Exception {
        connectAndroidAuto();
        AutoAudioTrackManagerMusic.getInstance().initAudioTrack(48000, 2, 16, AutoAudioTrackManagerMusic.EAudioTrackType.MEDIA);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        // The key calls may arrive off the main thread, so the test waits for two recorded calls
        // before comparing the whole list.
        awaitCalls(2);
        assertEquals(List.of("key 127 0", "key 127 1"), RecordingAutoJni.CALLS);
    }
}
