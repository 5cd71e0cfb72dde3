/*
 * When the connection starts, wraps the caller's socket in a WifiServerTransport and passes that
 * transport to the DataConnection callback. If the Wi-Fi system service cannot be obtained, it
 * throws IOException instead.
 */
package com.cyveria.android.projection.transport.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;
import java.net.Socket;

public class WifiServerConnection extends DataConnection {
    private static final String TAG = "WifiServerConnection";
    private final Context mAppContext;
    
    private final Socket mSocket;

    public WifiServerConnection(Context context, Socket socket) {
        mAppContext = context.getApplicationContext();
        mSocket = socket;
    }

    /**
     * Nothing to release here; within these classes the socket is closed by the transport's
     * stopTransport.
     */
    @Override
    protected void onShutdown() {
    }

    @Override
    protected void onStart() throws IOException {
        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new IOException("Unable to get wifi manager");
        }

        WifiServerTransport transport = new WifiServerTransport(wifiManager, mSocket);
        Log.i(TAG, "Started Wifi Server connection");
        mCallback.onConnected(transport);
    }
}
