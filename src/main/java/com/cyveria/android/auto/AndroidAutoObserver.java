/*
 * Implements every AndroidAutoTool method with an empty body that ignores its arguments, so a
 * subclass can override only the callbacks it needs.
 */
package com.cyveria.android.auto;

public class AndroidAutoObserver implements AndroidAutoTool {
    /**
     * Parameters come in x, y, w, h order here, while AndroidAutoJniCallback's sd_video_init takes
     * w, h, x, y.
     */
    @Override
    public void sd_video_init(int x, int y,
                              int w, int h) {

    }

    @Override
    public void sd_video_uninit() {

    }

    @Override
    public void sd_video_play(byte[] data, int size) {

    }

    @Override
    public void sd_audio_init(int audio_type,
                              int sample_rate, int channel, int bits) {

    }

    @Override
    public void sd_audio_uninit(int audio_type) {

    }

    @Override
    public void sd_audio_play(int audio_type, byte[] data, int size) {

    }

    @Override
    public void sd_mic_init(int sample_rate, int channel, int bits) {

    }

    @Override
    public void sd_mic_uninit() {

    }

    @Override
    public void sd_mic_capture(byte[] data, int size) {

    }

    @Override
    public void sd_status_notify(int status) {

    }

    @Override
    public void sd_bt_paring_request(String ptr, int len) {

    }

    /**
     * This version takes a byte array and returns nothing, unlike the String-returning method on
     * the JNI callback; the body leaves mac_addr untouched.
     */
    @Override
    public void sd_get_local_bt_addr(byte[] mac_addr) {

    }
}
