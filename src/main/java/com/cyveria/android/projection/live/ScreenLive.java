/*
 * Runs one capture session on its own thread. startLive stores the projection and callback and
 * starts the thread, whose run creates a VideoCodec; that codec encodes the screen and pushes
 * packets back through addPackage into a blocking queue. run takes the packets in FIFO order and
 * gives each to LiveCallback.onRequestSendData. stopLive clears the flag, interrupts this thread
 * and stops the recorder, after which run tells the codec to stop.
 */
package com.cyveria.android.projection.live;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.util.Log;

import org.cyveria.mirror.sink.video.H264Recorder;

import java.util.concurrent.LinkedBlockingQueue;

public class ScreenLive extends Thread{
	private MediaProjection mediaProjection;
	private LiveCallback liveCallback;
	private Context mContext;
	private LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Volatile because it is written by run and stopLive and read by addPackage on the codec
	 * thread.
	 */
	private volatile boolean isLiving;

	private byte[] sps;
	private byte[] pps;

	
	/**
	 * 开始直播
	 * @param mediaProjection MediaProjection
	 * @param liveCallback LiveCallback
	 * @param context Context
	 */
	public void startLive(MediaProjection mediaProjection, LiveCallback liveCallback, Context context) {
		this.mediaProjection = mediaProjection;
		this.liveCallback = liveCallback;
		this.mContext = context;
		this.start();
	}
	
	/**
	 * 停止直播
	 */

	public void stopLive() {
		isLiving = false;
		this.interrupt();
		H264Recorder.getInstance().stop();
		queue.clear();
	}
	
	/**
	 * 发送数据
	 */
	@Override
	public void run() {
		H264Recorder.getInstance().prepareStart();
		VideoCodec videoCodec = new VideoCodec(this);
		videoCodec.startLive(mediaProjection);
		// Set only after the codec has started its thread, so packets arriving before this line
		// are dropped by addPackage.
		isLiving = true;
		while (isLiving) {
			byte[] data = null;
			try {
				// The interrupt from stopLive makes take throw, which leaves data null and breaks
				// the loop even while the queue is empty.
				data = queue.take();//先进先出   
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (data == null) {
				break;
			}
			if (liveCallback != null && data != null && data.length != 0) {
				liveCallback.onRequestSendData(data, data.length);
			}
		}
		isLiving = false;
		// This only ends the codec's loop; the codec thread itself stops and releases the encoder,
		// display and projection.
		videoCodec.stopLive();
	}
	
	public void setSps(byte[] sps) {
		this.sps = sps;
	}
	
	public void setPps(byte[] pps) {
		this.pps = pps;
	}
	
	/**
	 * 添加数据包
	 * @param buffer
	 */
	public void addPackage(byte[] buffer) {
		Log.d("Live", "addPackage");
		// After stopLive, packets are discarded, so the queue cannot refill once cleared; the
		// queue is unbounded, so add never blocks the codec thread.
		if (!isLiving) {
			return;
		}
		queue.add(buffer);
	}
	
	/**
	 * 直播回调
	 *
	 */
	public interface LiveCallback {
		/**
		 * 请求发送数据包
		 * @param buffer
		 * @param size
		 */
		public void onRequestSendData(byte[] buffer, int size);
	}
	
}
