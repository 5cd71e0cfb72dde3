package com.cyveria.android.auto.audio;

import com.cyveria.apple.carplay.audio.AudioTrackManagerAlt;

/**
 * Android Auto's guidance and voice stream (audio type other than 0): the same alternate track
 * and focus rules as CarPlay's, in its own instance.
 */
public class AutoAudioTrackManagerAlt extends AudioTrackManagerAlt {

    private static AutoAudioTrackManagerAlt mInstance;

    public enum EAudioTrackType {
        MEDIA,
        TTS,
    }

    public static synchronized AutoAudioTrackManagerAlt getInstance() {
        if (mInstance == null) {
            mInstance = new AutoAudioTrackManagerAlt();
        }
        return mInstance;
    }

    public void initAudioTrack(int sampleRate, int channels, int bits, EAudioTrackType type) {
        initAudioTrack(sampleRate, channels, bits);
    }

    public boolean isHasAudioFocus() {
        return isHasFocus();
    }
}
