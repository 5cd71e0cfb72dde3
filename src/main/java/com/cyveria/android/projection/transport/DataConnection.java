/*
 * Base lifecycle for a link that yields a Transport: start stores the callback and runs the
 * subclass's onStart, which passes a Transport to onConnected, while shutdown calls
 * onDisconnected, drops the callback, then runs onShutdown.
 */
package com.cyveria.android.projection.transport;

import android.util.Log;

import com.cyveria.android.projection.protocol.Transport;

import java.io.IOException;

public abstract class DataConnection {

    private static final String TAG = "AHU.DATA_CONNECTION";

    protected Callback mCallback;
    /**
     * Starts true and is never set back, so only the first shutdown call does any work; later
     * calls, even after another start, return at once.
     */
    private boolean mIsInitialized = true;

    public interface Callback {
        void onConnected(Transport transport);

        void onDisconnected();
    }

    protected DataConnection() {
    }

    public void shutdown() {
        if(mIsInitialized) {
            Log.d(TAG, "Shuting down...");
            mIsInitialized = false;
            if (mCallback != null) {
                mCallback.onDisconnected();
                mCallback = null;
            }
            onShutdown();
            Log.d(TAG, "Shutdown completed.");
        }
    }

    public void start(Callback callback) throws IOException {
        Log.i(TAG, "Starting...");
        mCallback = callback;
        onStart();
        Log.i(TAG, "Start sequence finished.");
    }

    protected abstract void onShutdown();
    protected abstract void onStart() throws IOException;
}
