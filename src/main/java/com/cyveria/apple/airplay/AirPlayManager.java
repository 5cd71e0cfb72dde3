/*
 * Runs the AirPlay receiver as a singleton. initialize stores the context and builds AirPlayJni
 * with an AirPlayCallbackListener, plus the AirPlayRequester. It then schedules the server start
 * on a work thread through AirPlayCmdSender, which calls back into the requester and the native
 * layer. Native callbacks reach the listener: connection start and end drive setAirPlayConnected,
 * audio chunks go to the music audio track, and video NAL units go to the projection renderer or
 * wait in a queue until it starts. Reported video sizes feed getMirrorRect. initialize must run
 * first, since the requester and native object are only created there.
 */
package com.cyveria.apple.airplay;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyveria.apple.airplay.audio.AirPlayAudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.cyveria.mirror.core.GlobalTool;
import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.sink.video.ProjectionRenderer;
import org.cyveria.mirror.sink.video.VideoFrame;
import org.cyveria.mirror.support.wifi.MirrorWifiManager;
import org.cyveria.mirror.util.LogUtils;
import org.cyveria.mirror.util.PhoneUtil;

public class AirPlayManager {
	// 日志的 tag
	private static final String TAG = "AirPlayManager";
	// 唯一实例
	private static volatile AirPlayManager instance = null;
	// 只允许一个线程访问修改唯一实例变量的锁
	private static final Object mLock = new Object();
	// 全局的上下文变量
	private Context mContext;
	// AirPlay 原生代码的 JNI 实例
	private AirPlayJni mAirPlayJni;
	// 与 AirPlay 通信的客户端
	private AirPlayRequester mAirPlayRequester;

	
	// AirPlay 是否正常链接
	private boolean mAirPlayConnected;
	/**
	 * Set by the posted start task and cleared only when the requester actually issues a native
	 * stop; startSpeedPlayAirServer returns early while it is true.
	 */
	private boolean mServerStarted;
	// AirPlay 视频显示宽高
	private Rect mVideoSize;


	/**
	 * Always equal to mAirPlayConnected, since only setAirPlayConnected writes it.
	 */
	private boolean mirroring;
	private HandlerThread mWorkThread;
	private Handler mWorkHandler;
    /**
     * Holds video frames while the renderer cannot take them; the queue is drained ahead of the
     * next frame once the renderer has started, and reset when an SPS frame arrives.
     */
    private final LinkedBlockingQueue<VideoFrame> mPendingInputBuffers = new LinkedBlockingQueue<>();
    // 需要开启 AirPlay 的标志位
	private boolean useAirPlay = true;
	// 当前的播放状态：-1 初始，0 横竖屏旋转，1 固定播放
	private int mSessionId = -1;
	// H.264 NAL 起始码
	private final byte head[] = new byte[] { 0, 0, 0, 1 };

	public static AirPlayManager getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new AirPlayManager();
				}
			}
		}
		return instance;
	}

	private AirPlayManager() {
		mWorkThread = new HandlerThread("AirPlayWorkThread");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
	}


	// 首个公开接口，用于创建 AirPlay 实例，并开启服务
	public void initialize(Context ctx) {
		this.setContext(ctx);
		mAirPlayJni = new AirPlayJni(new AirPlayCallbackListener());
		this.setAirPlayRequester(new AirPlayRequester());
		startSpeedPlayAirServer();
	}

	/**
	 * 开启 AIRPLAY
	 */
	public void startSpeedPlayAirServer() {

		if (isServerStarted()) {
			return;
		}
		// The start task runs 10 ms later on the work thread, and the started flag is only set
		// inside it, after start_server returns.
		mWorkHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Gives mVideoSize a value before any video_size callback, so getMirrorRect has a
				// size to scale from.
				setVideoSize(546, 972);
				byte[] mac = MirrorWifiManager.getInstance()
						.getWifiHardwareAddress();

				AirPlayCmdSender.getInstance().start_server(
						mac,
						"SpeedAirPlay",
						0, 0, true, false, 180);

				setServerStarted(true);
			}
		}, 10);

	}

	/**
	 * @return 返回全局上下文变量
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置全局的上下文变量，初始化时使用
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * @see AirPlayManager#mAirPlayRequester
	 * @return AirPlayRequester 类的实例
	 */
	public AirPlayRequester getAirPlayRequester() {
		return mAirPlayRequester;
	}

	/**
	 * 设置全局的 AirPlayRequester 变量，初始化时使用
	 */
	public void setAirPlayRequester(AirPlayRequester airplayRequester) {
		this.mAirPlayRequester = airplayRequester;
	}

	/**
	 * @see AirPlayManager#mAirPlayConnected
	 * @return 返回 AirPlay 的链接状态
	 */
	public boolean isAirPlayConnected() {
		return mAirPlayConnected;
	}

	/**
	 * 设置 AirPlay 的链接状态，状态改变时通知界面并处理音频
	 */
	public void setAirPlayConnected(boolean connected) {
		// Repeated calls with the same value do nothing, so the messages and audio track changes
		// happen once per transition.
		if (this.mAirPlayConnected != connected) {
			this.mAirPlayConnected = connected;

			setMirroring(connected);
			if (connected) {
				LogUtils.tagLog(TAG, "AirPlay connected");
				SpeedPlayManager.getInstance().setPhoneMode(
						"airplay_wireless");
				MsgHandlerCenter.dispatchMessage(1002);
				MsgHandlerCenter.removeMessages(4501);
				MsgHandlerCenter.dispatchMessage(4500);
				AirPlayAudioTrackManagerMusic.getInstance().initAudioTrack(44100, 2, 16, AirPlayAudioTrackManagerMusic.EAudioTrackType.MEDIA);
			} else {
				LogUtils.tagLog(TAG, "AirPlay disconnected");
				// Teardown runs only while the phone mode is still airplay_wireless; if another
				// mode has replaced it, a disconnect changes only the flags.
				if ("airplay_wireless".equals(SpeedPlayManager
						.getInstance().getPhoneMode())) {
					MsgHandlerCenter.removeMessages(4500);
					MsgHandlerCenter.dispatchMessage(4501);
					MsgHandlerCenter.dispatchMessage(1000);
					AirPlayAudioTrackManagerMusic.getInstance().pauseAudioTrack();
				}
			}
		}
	}

	/**
	 * @return 返回之前设置 Mirroring 的值
	 */
	public boolean isMirroring() {
		return mirroring;
	}

	/**
	 * 内部方法，用于设置 Mirroring 的值
	 */
	private void setMirroring(boolean mirroring) {
		this.mirroring = mirroring;
	}

	/**
	 * @see AirPlayManager#mVideoSize
	 * @param width
	 *            AirPlay 的视频宽度
	 * @param height
	 *            AirPlay 的视频高度
	 */
	public void setVideoSize(int width, int height) {
		mVideoSize = new Rect(0, 0, width, height);
	}

	public Rect getVideoSize() {
		return mVideoSize;
	}

	public boolean isScaleToScreen() {
		int mScreenHeight = PhoneUtil.getInstance().getScreenHeight();
		int mScreenWidth = PhoneUtil.getInstance().getScreenWidth();
		Context mContext = GlobalTool.getInstance().getContext();
		if (PhoneUtil.getInstance().isScreenOrientationPortrait(mContext)) {
			// 竖屏
		} else {
			// 横屏
		}

		// 480 的也全屏显示
		if (mScreenHeight == 480) {

		} else {

		}
		// The result is true whatever screen size or orientation was read above.
		return true;
	}

	
	
	/**
	 * @return 镜像画面在渲染表面中的显示区域
	 */
	public Rect getMirrorRect() {
		int mWidth = SpeedPlayManager.getInstance().getSettings()
				.getRenderSurfaceWidth();
		
		int mHeight = SpeedPlayManager.getInstance().getSettings()
				.getRenderSurfaceHeight();
		
		Rect mirrorRect = new Rect(0, 0, mWidth, mHeight);
		// Because isScaleToScreen returns true, the result is always the centred, aspect-fitted
		// viewport rather than the full surface.
		if(isScaleToScreen()) {
			mirrorRect = makeViewport(mWidth, mHeight, getVideoSize(), isScaleToScreen());
		}
		return mirrorRect;
	}

	/**
	 * 按视频宽高比计算在渲染表面中居中的显示区域
	 */
	private Rect makeViewport(int surface_w, int surface_h, Rect airplay_size, boolean fill_screen) {
		// Example: a 1280x720 surface and a 546x972 video give ratio_w about 2.344 and ratio_h
		// about 0.741. The smaller ratio wins, so the video becomes about 404.4x720 and the result
		// is Rect(438, 0, 842, 720).
		float video_w = airplay_size.right;
		float video_h = airplay_size.bottom;
		if (fill_screen) {

			float ratio_w = (float) surface_w / (float) video_w;
			float ratio_h = (float) surface_h / (float) video_h;
			float ratio_min = Math.min(ratio_w, ratio_h);
			video_w *= ratio_min;
			video_h *= ratio_min;
		}

		// Rounds to the nearest int, then drops to an even value, so 405 becomes 404.
		int view_w = (Math.round(video_w) / 2) * 2;
		int view_h = (Math.round(video_h) / 2) * 2;
		// Clamping matters when fill_screen is false, because the unscaled video may be larger
		// than the surface.
		view_w = Math.min(view_w, surface_w);
		view_h = Math.min(view_h, surface_h);
		// Centres the area; integer division sends an odd leftover pixel to the right or bottom
		// margin.
		int view_x = (surface_w - view_w) / 2;
		int view_y = (surface_h - view_h) / 2;

		return new Rect(view_x, view_y, view_x + view_w, view_y + view_h);
	}
	
	
	/**
	 * @see AirPlayManager#mSessionId
	 * @return 返回之前设置的 SessionID
	 */
	public int getSessionId() {

		return mSessionId;

	}

	public void setSessionId(int sessionId, byte[] data) {
		// The value passed in is the NAL type from dataAvailableCallback, or -1 on disconnect;
		// nothing happens unless it differs from the stored one.
		if (this.mSessionId != sessionId) {

			Log.d(TAG, "sessionId: " + sessionId);

			// 状态：-1 初始未播放，0 横竖屏旋转，1 固定播放
			switch (mSessionId) {
			case -1:
				Log.d(TAG, "原来处于这初始状态，未播放");
				if (sessionId == 0) {
					Log.d(TAG, "进行了横竖屏旋转");
				}
				break;
			case 0:
				Log.d(TAG, "原来处于横竖屏旋转状态，未播放");
				if (sessionId == 1) {
					Log.d(TAG, "进入了固定播放状态");
				}
				break;
			case 1:
				Log.d(TAG, "原来处于固定播放状态，已播放");
				// Only a change from 1 to 0 dispatches a message: the data must start with the
				// start code and carry NAL type 7, and then 4531 is sent after 300 ms. Every other
				// change is only logged.
				if (sessionId == 0) {
					Log.d(TAG, "进行了横竖屏旋转");
					// 收到 SPS 帧时延迟 300ms 发送通知
					if (null != data) {
						byte[] temp = new byte[4];
						System.arraycopy(data, 0, temp, 0, 4);
						boolean flag = Arrays.equals(head, temp);
						if (flag) {
							// The low five bits of the byte after the start code are the H.264 NAL
							// unit type.
							byte data_u = (byte) (data[4] & 0xFF);
							byte first = (byte) (data_u & 0x1F);
							Log.d(TAG, "whether SPS Frame or not,first: "
									+ first);
							if (first == 7) {
								Log.d(TAG, "is SPS Frame ,first: " + first);
								MsgHandlerCenter.dispatchMessageDelay(
										4531, 300);
							}
						}
					}

				} else if (sessionId == -1) {
					Log.d(TAG, "准备处于未播放状态-1");
				}
				break;
			}
			mSessionId = sessionId;
		}
	}

	public boolean isServerStarted() {
		return mServerStarted;
	}

	private void setServerStarted(boolean started) {
		this.mServerStarted = started;
	}

	/**
	 * @return 数据是否以起始码开头且为 SPS 帧
	 */
	private boolean isSpsFrame(byte[] data) {
		// Five bytes are needed: the four-byte start code plus the NAL header byte. Example: 00 00
		// 00 01 67 gives 0x67 & 0x1F = 7, so the result is true.
		if (data == null || data.length < 5) {
			return false;
		}
		for (int i = 0; i < head.length; i++) {
			if (data[i] != head[i]) {
				return false;
			}
		}
		return (data[4] & 0x1F) == 7;
	}

	public boolean isUseAirPlay() {
		return useAirPlay;
	}

	public void setUseAirPlay(boolean isOpen) {
		this.useAirPlay = isOpen;
	}

	/**
	 * AirPlay 发送请求到 AirPlay 的通道
	 * <p>
	 * 请通过 {@link AirPlayCmdSender} 来与 AirPlay 通信<br>
	 * AirPlayRequester 负责请求 AirPlay 的 JNI 行为。
	 */
	public class AirPlayRequester {

		private AirPlayRequester() {

		}

		/**
		 * 请求 AirPlay 的 JNI 开启服务
		 * 
		 * @see AirPlayJni#start_server(byte[], String, int, int, boolean,
		 *      boolean, int)
		 * @return JNI 的结果，未开启 AirPlay 时为 1。
		 */
		public int start_server(byte[] mac_addr, String name_in_airplay,
				int audio_port, int video_port, boolean enable_time_reset,
				boolean rtsp_client_sends_OPTION, int idle_timeout) {
			// Without the native object, or with useAirPlay off, nothing starts and 1 is returned,
			// the same value AirPlayCmdSender returns when there is no requester.
			if (AirPlayManager.this.mAirPlayJni != null
					&& isUseAirPlay()) {
				return AirPlayManager.this.mAirPlayJni.start_server(
						mac_addr, name_in_airplay, audio_port, video_port,
						enable_time_reset, rtsp_client_sends_OPTION,
						idle_timeout);

			} else {
				return 1;
			}

		}

		/**
		 * 请求 AirPlay 的 JNI 停止服务
		 * 
		 * @see AirPlayJni#stop_server()
		 * @return 固定为 1。
		 */
		public int stop_server() {
			if (AirPlayManager.this.mAirPlayJni != null
					&& isUseAirPlay()) {
				// The started flag is cleared only when a stop was actually sent, which lets a
				// later startSpeedPlayAirServer start again.
				AirPlayManager.this.mAirPlayJni.stop_server();
				setServerStarted(false);
			}
			return 1;
		}

	}

	/**
	 * AirPlay 回调实现空间，JNI 会调用 JNI java 层里的方法，然后再回调到这个类来实现。
	 */
	private class AirPlayCallbackListener implements AirPlayJni.AirPlayJniCallback {

		@Override
		public void conn_init() {
			Log.d(TAG, "conn_init");
			// The connected state is raised only when SpeedPlayManager reports no connection;
			// otherwise the AirPlay flags stay unchanged.
			if(!SpeedPlayManager.getInstance().isConnected()){
				setAirPlayConnected(true);
			}
		}

		@Override
		public void conn_destroy() {
			Log.d(TAG, "conn_destroy");
			setAirPlayConnected(false);
			// Resetting to -1 with null data means the next frame's NAL type is compared against
			// the initial state, and the null skips the SPS check.
			setSessionId(-1, null);
		}

		/**
		 * Counts logged frames, so only the first two video frames produce the debug log.
		 */
		int test = 0;
		@Override
		public void audio_process(int len, int ts, byte[] media) {
			AirPlayAudioTrackManagerMusic.getInstance().writeAudioTrack(media, 0, len);
		}

		@Override
		public void audio_flush() {
		}

		@Override
		public void video_flush() {
		}

		@Override
		public void audio_set_volume(float value) {
		}

		@Override
		public void log_callback(int level, String msg) {
		}

		@Override
		public void dataAvailableCallback(int nal_type_, long pkg_timestamp,
				ByteBuffer nal_byteBuffer) {
			// array() needs a buffer with an accessible backing array and throws otherwise; the
			// same array is read again by isSpsFrame.
			setSessionId(nal_type_, nal_byteBuffer.array());

			VideoFrame videoBuffer = new VideoFrame(nal_type_, pkg_timestamp,
					nal_byteBuffer);
			if(test < 2) {
				test++;
				Log.d("decode", "onProjectionUpdate:"+ SpeedPlayManager.getInstance().getProjectionRenderer() +"  "+ !CarplayManager.getInstance().isCarplayConnected());
			}

            ProjectionRenderer projectionRenderer = SpeedPlayManager.getInstance().getProjectionRenderer();
            // Frames go to the decoder only when the renderer exists, has started, and CarPlay is
            // not connected; otherwise they are queued.
            if (projectionRenderer != null && projectionRenderer.isStarted() && !CarplayManager.getInstance().isCarplayConnected()) {
                if (mPendingInputBuffers.size() > 0) {
                    // The new frame is appended behind the queued ones and the whole queue is
                    // decoded, which keeps arrival order; the queue is then emptied.
                    mPendingInputBuffers.add(videoBuffer);
                    SpeedPlayManager.getInstance().getProjectionRenderer().decodeBufferQueue(mPendingInputBuffers);
                    mPendingInputBuffers.clear();
                } else {
                    SpeedPlayManager.getInstance().getProjectionRenderer().decodeBuffer(videoBuffer);
                }
            } else {
                // A new SPS starts a fresh decodable sequence, so older queued frames are dropped.
                if (isSpsFrame(nal_byteBuffer.array())) {
                    mPendingInputBuffers.clear();
                }
                // Every frame is queued while the renderer is unavailable, so after an SPS the
                // queue holds that SPS and the frames that followed it.
                mPendingInputBuffers.add(videoBuffer);
            }
		}

		@Override
		public void video_size(int width, int height) {
			Log.d(TAG, "video_size, width: " + width
					+ " height: " + height);

			// Replaces the default size set before the server start; getMirrorRect reads this
			// value on its next call.
			setVideoSize(width, height);
		}

	}
}
