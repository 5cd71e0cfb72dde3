/*
 * Opens a client TCP connection to the Wi-Fi Direct group owner whose host and port arrive as
 * intent extras. A connected socket goes first to every registered IWifiP2pTool listener and then
 * to the device manager, which starts the launcher's client mode with it. IntentService runs
 * onHandleIntent on a worker thread, one intent at a time.
 */
package com.cyveria.android.projection.wifip2p;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * A service that process each request i.e Intent by opening a
 * socket connection with the WiFi Direct Group Owner
 */
public class P2pTransferService extends IntentService {
	/**
	 * Connect timeout in milliseconds; a group owner that does not accept within 5 seconds makes
	 * connect throw, which is logged and leads to the socket being closed.
	 */
	private static final int SOCKET_TIMEOUT = 5000;
	public static final String EXTRAS_GROUP_OWNER_ADDRESS = "go_host";
	public static final String EXTRAS_GROUP_OWNER_PORT = "go_port";
	private static final String TAG = "P2pTransferService";
	public static final String ACTION_SEND_FILE = "com.cyveria.android.wifidirect.SEND_DATA";

	public P2pTransferService(String name) {
		super(name);
	}

	public P2pTransferService() {
		super("P2pTransferService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Socket socket = null;
		// The manager sets this action when it starts the service; an intent with any other action
		// is ignored.
		if (intent.getAction().equals(ACTION_SEND_FILE)) {
			String host = intent.getExtras().getString(EXTRAS_GROUP_OWNER_ADDRESS);
			socket = new Socket();
			int port = intent.getExtras().getInt(EXTRAS_GROUP_OWNER_PORT);

			try {
				Log.d(TAG, "Opening client socket - ");
				// Binding to null picks any local address and an ephemeral port before the
				// connect.
				socket.bind(null);
				socket.connect((new InetSocketAddress(host, port)), SOCKET_TIMEOUT);
				Log.d(TAG, "Client socket - " + socket.isConnected());
				OutputStream stream = socket.getOutputStream();
				Log.d(TAG, "Client socket - "+stream);
				Log.d(TAG, "Client: Data written");
				if(stream != null) {
					// Listeners and the manager all receive the same Socket object, and listeners
					// are called before the manager.
					CopyOnWriteArrayList<IWifiP2pTool> list = WifiP2pMobileDeviceManager.getInstance().getWifiP2pToolList();
					if(list != null && list.size() > 0) {
						for (IWifiP2pTool tool : list) {
							tool.onConnectServerSuccess(socket);
						}
					}
					WifiP2pMobileDeviceManager.getInstance().handleConnectServerSuccess(socket);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				// A connected socket now belongs to the launcher and stays open; a socket that
				// failed to connect is closed.
				if (socket != null) {
					if (!socket.isConnected()) {
						try {
							socket.close();
						} catch (IOException e) {
							// Give up
							e.printStackTrace();
						}
					}
				}
			}

		}
	}
}
