/*
 * A single shared instance moves CarPlay audio on a worker thread from the native requester's
 * playStream call into the alternate audio track. audioStart stores the handle and PCM format,
 * sets the worker's run flag and starts a thread only if none exists. audioStop clears the flag,
 * then interrupts and joins that thread. When the worker starts, it sizes mBuffer from the stored
 * format, writes one zero-filled block of the track's minimum size, then repeats playStream
 * followed by writeAudioTrack on the same array until the flag is cleared.
 */
package com.cyveria.apple.carplay.soundpool;

import android.util.Log;

import com.cyveria.apple.carplay.audio.AudioTrackManagerAlt;
import com.cyveria.carplayjni.CarplayManager;

public class CarPlayAltPool {
	
	private static final String TAG = "CarPlayAltPool";

	private int audioStreamType;
	private int rate;
	private int bits;
	private int channels;
	private int handle;
	
	/**
	 * getInstance uses double-checked locking, which needs volatile so that no thread sees a
	 * partly built instance; mLock guards only creation.
	 */
	private static volatile CarPlayAltPool instance;
	private static final Object mLock = new Object();

	private Thread mThread = null;
	private CarPlayAltRunnable mRunnable;
	
	private byte[] mBuffer;
	private final static int AUDIO_BUFFER_MAX_SIZE = 19200;
	
	@SuppressWarnings("static-access")
	private CarPlayAltPool(){
		mBuffer = new byte[AUDIO_BUFFER_MAX_SIZE];
		mRunnable = new CarPlayAltRunnable();
	}
	
	public static CarPlayAltPool getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new CarPlayAltPool();
				}
			}
		}
		return instance;
	}
	
	/**
	 * If the worker is already running, only the fields and the flag change: the loop keeps the
	 * buffer size it computed at start, but it reads handle again on every pass.
	 */
	public synchronized void audioStart(int handle, int audioStreamType, int rate, int bits, int channels) {
		this.handle = handle;
		this.audioStreamType = audioStreamType;
		this.rate = rate;
		this.bits = bits;
		this.channels = channels;

		mRunnable.setKeepRun(true);
		if (mThread == null) {
			
			mThread = new Thread(mRunnable);
			mThread.start();
		}
	}
	
	public synchronized void audioStop() {
		// The flag is cleared before join, so the loop leaves after its current pass; join blocks
		// the caller, still holding this monitor, until run returns.
		mRunnable.setKeepRun(false);
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
			}
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
			Log.d(TAG,"-=-=-==-=CarPlayAltPool audioStop thread=null...-=-=-=-=-=-");
		}
	}
	
	private class CarPlayAltRunnable implements Runnable{
		
		private volatile boolean keepRun;
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// 20 ms of PCM data per buffer
			int buf_len = rate * 20 / 1000 * ((bits / 8) * channels);
			Log.d(TAG,"buf_len: "+buf_len);
			// For 48000 Hz, 16-bit stereo: 48000*20/1000 = 960 frames times 4 bytes per frame
			// gives 3840 bytes, which replaces the 19200-byte array from the constructor.
			mBuffer = new byte[buf_len];

			int bytes = mBuffer.length;
			// packet is the frame count of one buffer, so 960 in the example above.
			int packet = buf_len / ((bits / 8) * channels);
			int duration = 1000 * packet * 1000 / rate;
			Log.d(TAG,"CarPlayMusic play start...");
			
            byte[] mWriteData=new byte[AudioTrackManagerAlt.getInstance().getMinBufferSize()]; 
            AudioTrackManagerAlt.getInstance().writeAudioTrack(mWriteData,0,mWriteData.length);
			while(isKeepRun()){
				
				CarplayManager.getInstance().getCarplayRequester().playStream(handle, mBuffer, bytes, packet, System.nanoTime());
				
				AudioTrackManagerAlt.getInstance().writeAudioTrack(mBuffer,0,mBuffer.length);
			}
			Log.d(TAG,"-=-=-==-=CarPlayAltPool play end...-=-=-=-=-=-");
		}
		
		public boolean isKeepRun() {
    		return keepRun;
    	}

    	public void setKeepRun(boolean keepRun) {
    		this.keepRun = keepRun;
    		Log.d(TAG,"-=-=-==-=CarPlayAltPool setKeepRun-=-=-=-=-=-"+keepRun);
    	}
		
	}
}
