/*
 * A single shared instance turns each CarLife control call into a job on its own HandlerThread,
 * which then calls the matching method on CarlifeManager's requester. Jobs posted to that handler
 * run one at a time, in the order they were posted, away from the caller's thread. Every method
 * returns 1 as soon as the job is queued, not when it has run.
 */
package com.cyveria.baidu.carlife;

import android.os.Handler;
import android.os.HandlerThread;

public class CarlifeCmdSender {
	
	private static volatile CarlifeCmdSender instance;
	private static final Object mLock = new Object();
	
	private HandlerThread mInstallThread;
	private Handler mInstallHandler;
	
	private CarlifeCmdSender (){
		try {
			// The thread and handler are made once, in the private constructor, so every job
			// shares one queue; any exception here is caught and ignored.
			mInstallThread = new HandlerThread("CarlifeCmdSenderThread");
			mInstallThread.start();
			mInstallHandler = new Handler(mInstallThread.getLooper());
		}catch (Exception e) {
		}
	}
	
	public static CarlifeCmdSender getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new CarlifeCmdSender();
				}
			}
		}
		return instance;
	}
	
	public int connectionSetup(final int item){
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().connectionSetup(item);
			}
		});
		return 1;
	}
	
	/**
	 * disconnect runs on a new thread rather than the handler queue, so it is not ordered after
	 * touch or setup jobs that are already queued.
	 */
	public int disconnect(){
		new Thread(){
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().disconnect();
			}
		}.start();
		return 1;
	}
	
	public int ctrlTouchAction(final int action,final int x,final int y){
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().ctrlTouchAction(action, x, y);
			}
		});
		return 1;
	}

	public int ctrlTouchActionDown(final int x,final int y){
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().ctrlTouchActionDown(x, y);
			}
		});
		return 1;
	}
	
	public int ctrlTouchActionUp(final int x,final int y){
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().ctrlTouchActionUp(x, y);
			}
		});
		return 1;
	}
	
	public int ctrlTouchActionMove(final int x,final int y){
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().ctrlTouchActionMove(x, y);
			}
		});
		return 1;
	}
	
	/**
	 * Going to the foreground starts the requester's video encoder, and gotoBackground pauses it;
	 * neither one resets it.
	 */
	public int gotoForeground(){
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().cmdVideoEncoderStart();
			}
		});
		return 1;
	}
	
	public int gotoBackground(){
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CarlifeManager.getInstance().getCarlifeRequester().cmdVideoEncoderPause();
			}
		});
		return 1;
	}
	

}
