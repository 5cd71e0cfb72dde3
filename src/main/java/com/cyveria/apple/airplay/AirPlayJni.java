/*
 * Loads the native MirrorAirPlay library, exposes native start and stop of the server, and relays
 * each callback to the AirPlayJniCallback given at construction. The static block runs native_init
 * once, when the class is first initialized, before any instance can call native_setup. Each relay
 * skips a null callback. The connection, flush, volume and log relays also write a debug log,
 * while the audio data, video data and size relays do not.
 */
package com.cyveria.apple.airplay;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AirPlayJni implements AirPlayCallbacks {
	private AirPlayJniCallback jniCallback;
	static {
		// The library must be loaded before native_init, because that static native method is
		// bound from it.
		System.loadLibrary("MirrorAirPlay");
		native_init();
	}

	private final static String TAG = "AirPlayJni_Java";

	protected interface AirPlayJniCallback {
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

	/**
	 * Stores the callback strongly in jniCallback, while native_setup receives only a
	 * WeakReference to it, so the listener stays reachable through this field for as long as this
	 * object is.
	 */
	protected AirPlayJni(AirPlayJniCallback callback) {
		setJniCallback(callback);
		native_setup(new WeakReference<AirPlayJniCallback>(callback));
	}

	private void setJniCallback(AirPlayJniCallback callback) {
		this.jniCallback = callback;
	}

	/**
	 * Start an AirPlay server.
	 * 
	 * @param mac_addr
	 *            Mac Address of the device.
	 * @param name_in_airplay
	 *            String display in AirPlay.
	 * @return Result of the native server start
	 */
	public final native int start_server(byte[] mac_addr,
			String name_in_airplay, int audio_port, int video_port,
			boolean enable_time_reset, boolean rtsp_client_sends_OPTION,
			int idle_timeout);

	/**
	 * Stop the running AirPlay server.
	 * 
	 * @return Result of the native server stop
	 */
	public final native int stop_server();

	private final native void native_setup(Object AirPlayJni_this);

	private final native void native_finalize();

	private static final native void native_init();

	@Override
	public void conn_init() {
		Log.d(TAG, "conn_init");
		if (jniCallback != null) {
			jniCallback.conn_init();
		}
	}

	@Override
	public void conn_destroy() {
		Log.d(TAG, "conn_destroy");
		if (jniCallback != null) {
			jniCallback.conn_destroy();
		}
	}

	@Override
	public void audio_process(int len, int ts, byte[] media) {
		// No log here, unlike the connection relays, since it is called once for every media
		// chunk.
		if (jniCallback != null) {
			jniCallback.audio_process(len, ts, media);
		}
	}

	@Override
	public void audio_flush() {
		Log.d(TAG, "audio_flush");
		if (jniCallback != null) {
			jniCallback.audio_flush();
		}
	}

	@Override
	public void video_flush() {
		Log.d(TAG, "video_flush");
		if (jniCallback != null) {
			jniCallback.video_flush();
		}
	}

	@Override
	public void audio_set_volume(float value) {
		Log.d(TAG, "audio_set_volume: " + value);
		if (jniCallback != null) {
			jniCallback.audio_set_volume(value);
		}
	}

	@Override
	public void log_callback(int level, String msg) {
		// Only msg is logged here; level is passed on unchanged.
		Log.d(TAG, "log_callback: " + msg);
		if (jniCallback != null) {
			jniCallback.log_callback(level, msg);
		}

	}

	@Override
	public void dataAvailableCallback(int nal_type_, long pkg_timestamp,
			ByteBuffer nal_byteBuffer) {
		if (jniCallback != null) {
			jniCallback.dataAvailableCallback(nal_type_, pkg_timestamp, nal_byteBuffer);
		}
	}

	@Override
	public void video_size(int width, int height) {
		if (jniCallback != null) {
			jniCallback.video_size(width, height);
		}
	}

}
