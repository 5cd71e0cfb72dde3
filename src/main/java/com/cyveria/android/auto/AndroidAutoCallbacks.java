/*
 * Declares the callbacks an implementer supplies for stream data, video, audio and microphone
 * setup and frames, Bluetooth pairing, now-playing info and status updates. Payloads arrive as
 * ByteBuffer or byte arrays, many paired with a size, stream index or format values, and two
 * read/write methods return an int to the caller.
 */
package com.cyveria.android.auto;

import java.nio.ByteBuffer;

public interface AndroidAutoCallbacks {

    public void dataAvailableCallback(int id, long type, ByteBuffer buffer);

    public void audioDataAvailableCallback(int id, long type, ByteBuffer buffer);

    public void connect_androidauto_wl(byte[] mac_addr, String name, byte index);

    /**
     * Both rfcomm methods take an int handle plus a byte array and hand an int result back.
     */
    public int local_rfcomm_read(int s, byte[] buffer);

    public int local_rfcomm_write(int s, byte[] buffer);

    public void sd_get_nowplaying_update(int state, int trackid, byte[] titlestr, byte[] artiststr, byte[] albumstr, int tracksec);

    public void sd_bt_paring_request(String name, int pin);

    public void sd_video_init(int height, int width, int display_index, int fps);

    public void sd_video_play(byte[] buffer, int size);

    public void sd_video_uninit();

    public void sd_audio_init(int sample_rate, int channel, int bit, int audio_stream);

    public void sd_audio_play(int audio_stream, byte[] buffer, int size);

    public void sd_audio_uninit(int audio_stream);

    public void sd_mic_init(int sample_rate, int channel, int bit);

    public void sd_mic_capture(byte[] buffer, int size);

    public void sd_mic_uninit();

    public String sd_get_local_bt_addr();

    public void sd_status_notify(int status);
}
