/*
 * Callback contract for connection setup and teardown, video start and stop, audio samples and
 * incoming data buffers.
 */
package com.cyveria.android.mirrorlink;

import java.nio.ByteBuffer;

public interface MirrorLinkCallbacks {

	void conn_init();

	void conn_destroy();

	void video_start(int width, int height);

	void video_stop();

	void audio_process(int frequency, int channel_num, byte[] sbuf);

	void dataAvailableCallback(int headMarkId, long timestamp, ByteBuffer data);

}
