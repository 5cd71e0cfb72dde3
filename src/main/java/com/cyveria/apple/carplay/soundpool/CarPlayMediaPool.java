/*
 * A single shared instance moves CarPlay media audio on a worker thread from the native
 * requester's playStream call into the music audio track, and logs the byte rate as it goes.
 * audioStart stores the handle and PCM format, sets the run flag and starts a thread only if none
 * exists. audioStop clears the flag, then interrupts and joins that thread. The worker sizes
 * mBuffer from the format when it starts, writes one zero-filled block of the track's minimum
 * size, then loops over playStream, writeAudioTrack and printCurrentAutoDataSpeed until the flag
 * is cleared.
 */
package com.cyveria.apple.carplay.soundpool;

import android.util.Log;

import com.cyveria.apple.carplay.audio.AudioTrackManagerMusic;
import com.cyveria.carplayjni.CarplayManager;

public class CarPlayMediaPool {
	
	private static final String TAG = "CarPlayMediaPool";

	private int audioStreamType;
	private int rate;
	private int bits;
	private int channels;
	private int handle;
	
	private static volatile CarPlayMediaPool instance;
	private static final Object mLock = new Object();
	
	private Thread mThread = null;
	private CarPlayMediaRunnable mediaRunnable;
	
	private byte[] mBuffer;
	private final static int AUDIO_BUFFER_MAX_SIZE = 19200;

	/**
	 * These two fields hold the speed report's state: bytes counted since the last report and that
	 * report's time in whole seconds, where 0 means no sample has been taken yet.
	 */
	long length_5s = 0;
	long old_time = 0;
	
	@SuppressWarnings("static-access")
	private CarPlayMediaPool(){
		mBuffer = new byte[AUDIO_BUFFER_MAX_SIZE];
		mediaRunnable = new CarPlayMediaRunnable();
	}
	
	public static CarPlayMediaPool getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new CarPlayMediaPool();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A call while the worker runs changes handle for the next pass but not the buffer size, which
	 * run computed once at start.
	 */
	public synchronized void audioStart(int handle, int audioStreamType, int rate, int bits, int channels) {
		this.handle = handle;
		this.audioStreamType = audioStreamType;
		this.rate = rate;
		this.bits = bits;
		this.channels = channels;

		mediaRunnable.setKeepRun(true);
		if (mThread == null) {
			
			mThread = new Thread(mediaRunnable);
			mThread.start();
		}
	}
	
	/**
	 * Clearing the flag first lets the loop finish its current pass; join then blocks the caller
	 * under this monitor until run returns.
	 */
	public synchronized void audioStop() {
		mediaRunnable.setKeepRun(false);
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
			Log.d(TAG,"-=-=-==-=CarPlayMediaPool audioStop thread=null...-=-=-=-=-=-");
		}
	}
	
	/**
	 * print current auto data speed.
	 *
	 * @param length data length.
	 */
	private void printCurrentAutoDataSpeed(int length) {
		// Time is cut to whole seconds, so a report needs a gap of at least 5 of them; for
		// example, 960000 bytes counted over 5 s logs 192000 byte/s and then resets both fields.
		long current_time = System.currentTimeMillis() / 1000;
		if (old_time == 0)
			old_time = current_time;

		length_5s += length;
		if ((current_time - old_time) >= 5) {
			Log.d(TAG,"CarPlay audio: " + length_5s / (current_time - old_time) + " byte/s ");
			old_time = current_time;
			length_5s = 0;
		}
	}
	
	private class CarPlayMediaRunnable implements Runnable{
		
		private volatile boolean keepRun;
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// 20 ms of PCM data per buffer
			int buf_len = rate * 20 / 1000 * ((bits / 8) * channels);
			Log.d(TAG,"buf_len: "+buf_len);
			// At 44100 Hz, 16-bit stereo, 44100*20/1000 = 882 frames times 4 bytes gives 3528
			// bytes per pass.
			mBuffer = new byte[buf_len];

			int bytes = mBuffer.length;
			int packet = buf_len / ((bits / 8) * channels);
			int duration = 1000 * packet * 1000 / rate;
			Log.d(TAG,"CarPlayMusic play start...");

            byte[] mWriteData=new byte[AudioTrackManagerMusic.getInstance().getMinBufferSize()];
            AudioTrackManagerMusic.getInstance().writeAudioTrack(mWriteData,0,mWriteData.length);
			while(isKeepRun()){
				
				CarplayManager.getInstance().getCarplayRequester().playStream(handle, mBuffer, bytes, packet, System.nanoTime());
				
				AudioTrackManagerMusic.getInstance().writeAudioTrack(mBuffer,0,mBuffer.length);
				
				// Each pass counts the full buffer length, whatever playStream delivered.
				printCurrentAutoDataSpeed(mBuffer.length);
			}
			Log.d(TAG,"-=-=-==-=CarPlayMediaPool play end...-=-=-=-=-=-");
		}
		
		public boolean isKeepRun() {
    		return keepRun;
    	}

    	public void setKeepRun(boolean keepRun) {
    		Log.d(TAG,"-=-=-==-=CarPlayMediaPool setKeepRun-=-=-=-=-=-"+keepRun);
    		this.keepRun = keepRun;
    	}
		
	}
}
