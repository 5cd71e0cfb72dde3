/*
 * Declares video, audio, microphone, status and Bluetooth pairing callbacks; AndroidAutoObserver
 * implements all of them as no-ops.
 */
package com.cyveria.android.auto;

public interface AndroidAutoTool {
    /**
     * x and y come first here; the JNI callback places w and h first.
     */
    void sd_video_init(int x, int y,
                       int w, int h);

    void sd_video_uninit();

    void sd_video_play(byte[] data, int size);

    void sd_audio_init(int audio_type, int sample_rate, int channel, int bits);

    void sd_audio_uninit(int audio_type);

    void sd_audio_play(int audio_type, byte[] data, int size);


    void sd_mic_init(int sample_rate, int channel, int bits);

    void sd_mic_uninit();

    void sd_mic_capture(byte[] data, int size);

    void sd_status_notify(int status);

    void sd_bt_paring_request(String ptr, int len);

    /**
     * Returns nothing, so an address could only reach the caller by being written into mac_addr.
     */
    void sd_get_local_bt_addr(byte[] mac_addr);
}
