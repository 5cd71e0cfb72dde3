/*
 * Wraps a socket that the caller has already connected in a WifiClientTransport when the
 * connection starts, and hands that transport to the DataConnection callback.
 */
package com.cyveria.android.projection.transport.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;
import java.net.Socket;

public class WifiClientConnection extends DataConnection {
    private static final String TAG = "WifiClientConnection";
    private final Context mAppContext;
    private final Socket mSocket;

    public WifiClientConnection(Context context, Socket socket) {
        // Only the application context is kept, so a short-lived caller context such as an
        // Activity is not held for the life of the connection.
        mAppContext = context.getApplicationContext();
        mSocket = socket;
    }

    @Override
    protected void onShutdown() {
    }

    @Override
    protected void onStart() throws IOException {
        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new IOException("Unable to get wifi manager");
        }

        Socket socket = mSocket;

        // A null socket makes this constructor throw IOException, which ends onStart before
        // onConnected is called.
        WifiClientTransport transport = new WifiClientTransport(
                wifiManager, socket);
        Log.i(TAG, "Started Wifi client connection");
        mCallback.onConnected(transport);
    }    
}
