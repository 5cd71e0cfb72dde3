/*
 * Declares the callbacks for connection start and end, audio chunks, audio and video flushes,
 * volume, log messages, video NAL data and video size, all implemented by AirPlayJni.
 */
package com.cyveria.apple.airplay;

import java.nio.ByteBuffer;

public interface AirPlayCallbacks {
	public void conn_init();

	public void conn_destroy();

	public void audio_process(int len, int ts, byte[] media);

	public void audio_flush();

	public void video_flush();

	public void audio_set_volume(float value);

	public void log_callback(int level, String msg);

	public void dataAvailableCallback(int nal_type_, long pkg_timestamp,
			ByteBuffer nal_byteBuffer);

	public void video_size(int width, int height);

}
