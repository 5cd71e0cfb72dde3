/*
 * Bridges the head unit's projection link to a weakly held MirrorLinkJniCallback. As the shadow
 * tool registered with CarShadowLauncher, it receives connection, handshake, heartbeat and video
 * events from the phone and passes them on to that callback. Touches, handshake replies,
 * heartbeats and raw data go back out through the launcher. initialize must run before the other
 * calls, because it stores the Context used for the audio broadcasts and the callback, starts UDP
 * packet reception and wires up Wi-Fi P2P. When MirrorLinkManager reports mirror link in use, the
 * activity lifecycle methods drive Wi-Fi P2P and phone-side video. The paused and resumed flag
 * arrays carry pause and resume state from one lifecycle call to the next, so a pause stops video
 * and the next resume restarts it.
 */
package com.cyveria.android.mirrorlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.android.projection.sdk.IShadowTool;
import com.cyveria.android.projection.udp.UdpHeadUnitManager;
import com.cyveria.android.projection.wifip2p.WifiP2pMobileDeviceManager;
import com.cyveria.android.projection.wifip2p.WifiP2pObserver;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.cyveria.mirror.headunit.Settings;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.BufferPool;

public class HeadUnitShadowManager implements IShadowTool{
	
	private static final String TAG = "HeadUnitShadowManager";
	private static final String BT_A2DP_ACQUIRE = "net.fennora.a2dp.acquire";
	private static final String BT_A2DP_RELEASE = "net.fennora.a2dp.release";
	private static final String ECR_SCREEN_PAUSE = "net.fennora.screen.pause";
	private static final String ECR_SCREEN_RESUME = "net.fennora.screen.resume";
	/**
	 * Created lazily by getInstance; volatile, so the double-checked lock publishes a fully
	 * constructed object.
	 */
	private static volatile HeadUnitShadowManager mInstance;
	private static final Object mLock = new Object();
	private Context mContext;
	/**
	 * Held weakly so this singleton doesn't keep the callback alive; the callback paths only check
	 * that initialize has set this reference.
	 */
	private WeakReference<MirrorLinkJni.MirrorLinkJniCallback> jniCallback;
	/**
	 * One-byte heartbeat payload, shared across replies and overwritten just before each send.
	 */
	byte[] extra = new byte[1];
	
	private Activity currentActivity;
	private WifiP2pListener mWifiP2pListener = new WifiP2pListener();
	/**
	 * paused[0] is set on pause and paused[1] on stop. Video restarts on resume whenever paused[0]
	 * is set.
	 */
	private boolean[] paused = new boolean[2];
	/**
	 * resumed[0] is set on start and resumed[1] on resume; pause, stop and destroy clear both.
	 */
	private boolean[] resumed = new boolean[2];
	
	private HeadUnitShadowManager() {
		// Registers with the launcher so its phone-link events arrive at this object's IShadowTool
		// methods.
		CarShadowLauncher.getInstance().setShadowTool(this);
	}

	public static HeadUnitShadowManager getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null) {
					mInstance = new HeadUnitShadowManager();
				}
			}
		}
		return mInstance;
	}

	public void initialize(WeakReference<MirrorLinkJni.MirrorLinkJniCallback> jniCallback, Context context) {
		// Context and callback are assigned before packet reception and Wi-Fi P2P start, so any
		// callback those trigger finds both set.
		setContext(context);
		this.jniCallback = jniCallback;
		UdpHeadUnitManager.getInstance().startReceivePacket();
		WifiP2pMobileDeviceManager.getInstance().initialize(context);
		WifiP2pMobileDeviceManager.getInstance().setWifiP2pTool(mWifiP2pListener);
	}

	public int native_setForeground(boolean valid) {
		Log.d("MirrorLink", "native_setForeground:\u3000" + valid);
		return 1;
	}

	
	/**
	 * Sends the touch to the phone with the size of the head unit's projection surface, which the
	 * phone scales the point by.
	 */
	public void native_send_touch_event(int actionType, int pointerID, float x, float y, int pointerCount) {
		Settings settings = SpeedPlayManager.getInstance().getSettings();
		CarShadowLauncher.getInstance().requestSendTouchEvent2MobilePhone(settings.getRenderSurfaceWidth(),
				settings.getRenderSurfaceHeight(), x, y, actionType);
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void onConnected() {
		if (jniCallback != null) {
			jniCallback.get().onConnected();
		}
	}

	@Override
	public void onDisconnected() {
		// The UDP socket is marked closed before the callback hears of the disconnect.
		UdpHeadUnitManager.getInstance().setSocketOpened(false);
		if (jniCallback != null) {
			jniCallback.get().onDisconnected();
		}
	}

	@Override
	public void onVideoDataReceived(byte[] videoData, int length) {
		if (jniCallback != null) {
			// The pooled buffer is filled from the start of videoData, and its position is set to
			// length to mark the end of the frame; for example, a 4096-byte frame leaves the
			// position at 4096.
			final ByteBuffer buffer = BufferPool.getBuffer(length);
			System.arraycopy(videoData, 0, buffer.array(), 0, length);
			buffer.position(length);
			// Delivered with mark id 1 and the wall-clock receive time as the timestamp.
			jniCallback.get().dataAvailableCallback(1, System.currentTimeMillis(), buffer);
		}
	}

	@Override
	public void onVideoStarted() {
		// The screen-resume and A2DP-acquire broadcasts go out before the callback is told, and
		// they need the Context from initialize.
		sendMirrorBroadcastForAudio(ECR_SCREEN_RESUME);
		sendMirrorBroadcastForAudio(BT_A2DP_ACQUIRE);
		if (jniCallback != null) {
			// A fixed 1280x720 size is reported; the stream's own dimensions aren't read here.
			jniCallback.get().video_start(1280, 720);
		}
	}

	@Override
	public void onVideoStoped() {
		if (jniCallback != null) {
			jniCallback.get().video_stop();
		}
	}

	@Override
	public void onReceiveHandShake(int connecStatus, byte[] data) {
		Log.d("Tobin", "CarReceive HandShake " + connecStatus);
		// Only status 1 gets a handshake reply; any other status is just logged.
		if (connecStatus == 1) {     
			CarShadowLauncher.getInstance().requestHandShake2MobilePhone();
		}
	}

	@Override
	public void onReceiveHeartBeatSignal(int connecStatus, byte[] data) {
		//send back mirrorlink status
		if (connecStatus == 1) {
			//foreground : 1 , background : 0
			extra[0] = (byte) (SpeedPlayManager.getInstance().isForeground() ? 1 : 0);
			// Sent only for status 1, carrying the shared byte written just above.
			CarShadowLauncher.getInstance().requestHeartBeat2MobilePhone(extra);
		}
	}
	
	@Override
	public void phone_onRequestVideoStart() {
		
	}
	
	@Override
	public void phone_onRequestVideoStop() {
		
	}
	
	public void requestSendData(byte[] data, int length) {
		CarShadowLauncher.getInstance().sendData(data, length);
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Kept even when mirror link is off; only destroy clears it, and only while mirror link is
		// in use.
		this.currentActivity = activity;
		Log.d(TAG, "onActivityCreated");
		if (MirrorLinkManager.getInstance().isUseMirrorLink()) {
			// Wi-Fi P2P is re-initialized with the application context rather than the activity,
			// then created.
			WifiP2pMobileDeviceManager.getInstance().initialize(activity.getApplicationContext());
			WifiP2pMobileDeviceManager.getInstance().onCreate(0);
		}
		
	}

	public void onActivityStarted(Activity activity) {
		Log.d(TAG, "onActivityStarted");
		// Set whether or not mirror link is in use.
		resumed[0] = true;
	}

	public void onActivityResumed(Activity activity) {
		Log.d(TAG, "onActivityResumed");
		if (MirrorLinkManager.getInstance().isUseMirrorLink()) {
			WifiP2pMobileDeviceManager.getInstance().onResume();
			resumed[1] = true;
			// Any resume after a pause restarts video, whether or not a stop came in between.
			if (paused[0]) {
				// Clearing both flags stops a later resume without a new pause from requesting
				// video again; for example, pause, stop, resume gives {true, true}, sends one
				// start and leaves {false, false}.
				paused[0] = paused[1] = false;
			CarShadowLauncher.getInstance().requestMobileDeviceVideoStart();
			}
		}
	}

	public void onActivityPaused(Activity activity) {
		Log.d(TAG, "onActivityPaused");
		if (MirrorLinkManager.getInstance().isUseMirrorLink()) {
			WifiP2pMobileDeviceManager.getInstance().onPause();
			paused[0] = true;
			resumed[0] = resumed[1] = false;
			// The phone is asked to pause video before the screen-pause and A2DP-release
			// broadcasts go out.
			CarShadowLauncher.getInstance().requestMobileDeviceVideoPause();
			
			sendMirrorBroadcastForAudio(ECR_SCREEN_PAUSE);
			sendMirrorBroadcastForAudio(BT_A2DP_RELEASE);
		}
	}

	private void sendMirrorBroadcastForAudio(String action) {
		Intent audioIntent = new Intent(action);
		// mContext must already be set by initialize or setContext.
		mContext.sendBroadcast(audioIntent);
		Log.d(TAG, "sendMirrorBroadcastForAudio: " + action);
	}

	public void onActivityStopped(Activity activity) {
		Log.d(TAG, "onActivityStopped");
		if (MirrorLinkManager.getInstance().isUseMirrorLink()) {
			paused[1] = true;
			resumed[0] = resumed[1] = false;
		}
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Log.d(TAG, "onActivitySaveInstanceState");
	}

	public void onActivityDestroyed(Activity activity) {
		Log.d(TAG, "onActivityDestroyed");
		if (MirrorLinkManager.getInstance().isUseMirrorLink()) {
			// All flags are reset so the next created activity starts with no pending video
			// restart.
			currentActivity = null;
			WifiP2pMobileDeviceManager.getInstance().onDestroy();
			resumed[0] = resumed[1] = false;
			paused[0] = paused[1] = false;
		}
	}

	private class WifiP2pListener extends WifiP2pObserver {

		@Override
		public void onRequestFinishActivity() {
		}

		@Override
		public void onRequestPermission(String[] permissions, int requestCode) {
			// Permission requests are forwarded as message 4525 with the request code and the
			// permission array.
			MsgHandlerCenter.dispatchMessage(4525, requestCode, 0, permissions);
		}

		@Override
		public void onWifiP2pConnectedChange(boolean connected) {
		}
	}

	public int native_startMirrorLink() {
		return 1;
	}

	public int native_stopMirrorLink() {
		return 1;
	}

	@Override
	public void phone_onRequestEmulateTouchEvent(float posX, float posY, int phoneWidth, int phoneHeight, int actionType) {
	}
}
