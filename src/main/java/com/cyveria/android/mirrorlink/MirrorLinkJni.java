/*
 * Java entry point for the native mirror-link layer. Loading the class loads the native library
 * and runs native_init once. Constructing an instance runs native setup, then initializes the
 * HeadUnitShadowManager singleton with a weak reference to the given callback and the global
 * context. Start, stop, foreground and touch calls are handled in Java by that singleton;
 * switchMirrorLinkAoa goes to native code.
 */
package com.cyveria.android.mirrorlink;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.cyveria.mirror.core.GlobalTool;

public class MirrorLinkJni {

	static {
		System.loadLibrary("SdMirrorSwitchAoa");
		native_init();
	}
	
	private static final String TAG = "MirrorLinkJni_Java";
	/**
	 * The strong reference keeps the callback reachable while this object is, so the weak
	 * reference given to HeadUnitShadowManager isn't cleared meanwhile.
	 */
	private MirrorLinkJniCallback jniCallback;

	protected MirrorLinkJni(MirrorLinkJniCallback mirrorLinkCallbacks) {
		setJniCallback(mirrorLinkCallbacks);
		native_setup(new WeakReference<MirrorLinkJni.MirrorLinkJniCallback>(mirrorLinkCallbacks));
	}

	private void native_setup(WeakReference<MirrorLinkJniCallback> weakThis) {
		native_setup();
		HeadUnitShadowManager.getInstance().initialize(weakThis, GlobalTool.getInstance().getContext());
	}

	public int native_startMirrorLink() {
		return HeadUnitShadowManager.getInstance().native_startMirrorLink();
	}

	public int native_stopMirrorLink() {
		return HeadUnitShadowManager.getInstance().native_stopMirrorLink();
	}

	public int native_setForeground(boolean valid) {
		return HeadUnitShadowManager.getInstance().native_setForeground(valid);
	}

	public void native_send_touch_event(int actionType, int pointerID, float x, float y, int pointerCount) {
		HeadUnitShadowManager.getInstance().native_send_touch_event(actionType, pointerID, x, y, pointerCount);
	}

	private final native void native_finalize();

	private static final native void native_init();

	private final native void native_setup();

	public native int switchMirrorLinkAoa(int vid, int pid);

	/**
	 * Receives connection, video, audio and data events; HeadUnitShadowManager calls it through a
	 * weak reference.
	 */
	protected interface MirrorLinkJniCallback {

		public void onConnected();

		public void onDisconnected();

		public void video_start(int width, int height);

		public void video_stop();

		public void audio_process(int frequency, int channel_num, byte[] sbuf);

		public void dataAvailableCallback(int headMarkId, long timestamp, ByteBuffer data);

	}
	
	private void setJniCallback(MirrorLinkJniCallback jniCallback) {
		this.jniCallback = jniCallback;
	}
}
