/*
 * Gives one process-wide entry point for starting and stopping the AirPlay server, and hands both
 * to the requester held by AirPlayManager. Start runs on the calling thread and returns the
 * requester's result. Stop is queued on a private handler thread and returns at once. With no
 * requester registered, start does nothing and returns 1.
 */
package com.cyveria.apple.airplay;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 請求 AirPlayRequester 做一些關於 AirPlay 的動作，請參考
 * {@link AirPlayManager.AirPlayRequester#start_server(byte[], String, int, int, boolean, boolean, int)}
 * 和 {@link AirPlayManager.AirPlayRequester#stop_server()}
 */
public class AirPlayCmdSender {
	// 單例實作
	private static volatile AirPlayCmdSender instance = null;
	/**
	 * Guards creation in getInstance; the volatile instance field lets the unlocked first check
	 * see a fully built object.
	 */
	private static final Object mLock = new Object();
	private HandlerThread mInstallThread;
	private Handler mInstallHandler;

	public static AirPlayCmdSender getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new AirPlayCmdSender();
				}
			}
		}
		return instance;
	}

	private AirPlayCmdSender() {
		mInstallThread = new HandlerThread("AirPlayCmdSenderThread");
		mInstallThread.start();
		mInstallHandler = new Handler(mInstallThread.getLooper());
	}

	/**
	 * @see AirPlayJni#start_server(byte[], String, int, int, boolean, boolean,
	 *      int)
	 * @return AirPlayRequester 的結果，沒有 AirPlayRequester 時為 1。
	 */
	public int start_server(byte[] mac_addr, String name_in_airplay,
			int audio_port, int video_port, boolean enable_time_reset,
			boolean rtsp_client_sends_OPTION, int idle_timeout) {
		if (AirPlayManager.getInstance().getAirPlayRequester() != null) {
			return AirPlayManager.getInstance().getAirPlayRequester()
					.start_server(mac_addr, name_in_airplay, audio_port,
							video_port, enable_time_reset,
							rtsp_client_sends_OPTION, idle_timeout);
		} else {
			return 1;
		}

	}

	/**
	 * 在背景執行緒請求停止服務。
	 * 
	 * @see AirPlayJni#stop_server()
	 * @return 固定為 1。
	 */
	public int stop_server() {
		// The stop runs later on the handler thread, so the returned 1 says nothing about whether
		// it succeeded; the requester is looked up when the task runs, not when it is posted.
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				if (AirPlayManager.getInstance().getAirPlayRequester() != null) {
					AirPlayManager.getInstance().getAirPlayRequester()
							.stop_server();
				}
			}
		});
		return 1;
	}

}
