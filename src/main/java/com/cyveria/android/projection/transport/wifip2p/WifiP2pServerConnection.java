/*
 * Starts by creating a WifiP2pServerTransport over the caller's socket and delivering it to the
 * DataConnection callback. It throws IOException when the Wi-Fi system service is missing.
 */
package com.cyveria.android.projection.transport.wifip2p;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;
import java.net.Socket;

public class WifiP2pServerConnection extends DataConnection {
	private static final String TAG = "WifiP2pServerConnection";
	private final Context mAppContext;

	private final Socket mSocket;

	public WifiP2pServerConnection(Context context, Socket socket) {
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

		// If mSocket is null, this constructor throws IOException and onConnected is skipped.
		WifiP2pServerTransport transport = new WifiP2pServerTransport(
				wifiManager, mSocket);
		Log.i(TAG, "Started Wifi Server connection");
		mCallback.onConnected(transport);
	}
}
