/*
 * Lazily created singleton that owns one background HandlerThread. Callers post work to the
 * Handler from getThreadHandler, and the posted tasks run one at a time, in posting order, on that
 * single thread.
 */
package com.cyveria.speedplay.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadManager {

    private static final String TAG =HandlerThreadManager.class.getSimpleName();
    private static volatile HandlerThreadManager instance;
    private static final Object mLock = new Object();
    private HandlerThread mInstallThread = new HandlerThread("HandlerThreadManager");
    private Handler mInstallHandler;
    private HandlerThreadManager() {
        // The thread must be started before getLooper, which blocks until the thread's Looper is
        // ready.
        mInstallThread.start();
        mInstallHandler = new Handler(mInstallThread.getLooper());
    }

    public static HandlerThreadManager getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new HandlerThreadManager();
                }
            }
        }
        return instance;
    }
    public Handler getThreadHandler(){
        return mInstallHandler;
    }
}
