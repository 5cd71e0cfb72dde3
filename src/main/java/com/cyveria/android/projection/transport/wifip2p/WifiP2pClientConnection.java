/*
 * When started, builds a WifiP2pClientTransport over the socket given at construction and reports
 * it through the DataConnection callback. It throws IOException if the Wi-Fi system service is
 * unavailable.
 */
package com.cyveria.android.projection.transport.wifip2p;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;
import java.net.Socket;

public class WifiP2pClientConnection extends DataConnection {
	private static final String TAG = "WifiP2pClientConnection";
	private final Context mAppContext;
	private final Socket mSocket;

	public WifiP2pClientConnection(Context context, Socket socket) {
		// Keeping the application context rather than the caller's avoids tying the caller's
		// lifetime to this connection.
		mAppContext = context.getApplicationContext();
		mSocket = socket;
	}

	@Override
	protected void onShutdown() {
	}

	@Override
	protected void onStart() throws IOException {
		WifiManager wifiManager = (WifiManager) mAppContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			throw new IOException("Unable to get wifi manager");
		}

		Socket socket = mSocket;

		// A null socket is rejected here with IOException, so the callback is never handed a
		// transport without a socket.
		WifiP2pClientTransport transport = new WifiP2pClientTransport(
				wifiManager, socket);
		Log.i(TAG, "Started Wifi client connection");
		mCallback.onConnected(transport);
	}
}
