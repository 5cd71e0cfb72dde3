/*
 * Forwards mirror-link commands to the requester held by MirrorLinkManager. The private
 * constructor of the lazily created singleton starts one background HandlerThread. The stop,
 * background, foreground and AOA-switch requests are posted to that thread and run in posting
 * order, so each of them returns 1 at once without waiting. start_mirror alone runs on the
 * caller's thread and returns the requester's own result.
 */
package com.cyveria.android.mirrorlink;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class MirrorLinkCmdSender {
	private static final Object mLock = new Object();
	private static volatile MirrorLinkCmdSender instance;
	
	private HandlerThread mInstallThread;
	private Handler mInstallHandler;
	
	private MirrorLinkCmdSender() {
		mInstallThread = new HandlerThread("MirrorLinkCmdSender");
		mInstallThread.start();
		mInstallHandler = new Handler(mInstallThread.getLooper());
	}

	public static MirrorLinkCmdSender getInstance() {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new MirrorLinkCmdSender();
				}
			}
		}
		return instance;
	}

	public int start_mirror() {
		// Falls back to 1 when no requester is registered.
		if (MirrorLinkManager.getInstance().getMirrorLinkRequester() != null) {
			return MirrorLinkManager.getInstance().getMirrorLinkRequester().start_mirror();
		}
		return 1;
	}

	public int stop_mirror() {
		// The requester is looked up when the task runs, not when it is posted; if none is
		// registered then, the command is dropped.
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				if (MirrorLinkManager.getInstance().getMirrorLinkRequester() != null) {
					MirrorLinkManager.getInstance().getMirrorLinkRequester().stop_mirror();
				}
			}
		});
		return 1;
	}

	public int gotoBackground() {
		Log.d("MirrorLink", "gotoBackground");
		mInstallHandler.post(new Runnable() {
			@Override
			public void run() {
				if (MirrorLinkManager.getInstance().getMirrorLinkRequester() != null) {
					MirrorLinkManager.getInstance().getMirrorLinkRequester().setMirrorLinkForeground(false);
				}
			}
		});
		return 1;
	}

	public int gotoForeground() {
		Log.d("MirrorLink", "gotoForeground");
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (MirrorLinkManager.getInstance().getMirrorLinkRequester() != null) {
					MirrorLinkManager.getInstance().getMirrorLinkRequester().setMirrorLinkForeground(true);
				}
			}
		});
		return 1;
	}
	
	public int switchMirrorLinkAoa(int vendorId, int productId) {
		Log.d("MirrorLink", "switchMirrorLinkAoa");
		mInstallHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (MirrorLinkManager.getInstance().getMirrorLinkRequester() != null) {
					// vendorId and productId are captured by the task as effectively final values.
					MirrorLinkManager.getInstance().getMirrorLinkRequester().switchMirrorLinkAoa(vendorId, productId);
				}
			}
		});
		return 1;
	}

	public void forceStop() {
	}
}
