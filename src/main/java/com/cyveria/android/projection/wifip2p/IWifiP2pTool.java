package com.cyveria.android.projection.wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.Socket;
import java.util.List;

/**
 * Callbacks a listener registers through WifiP2pMobileDeviceManager.setWifiP2pTool. Every
 * registered tool receives each event in registration order, before the manager does its own
 * handling of a new socket.
 */
public interface IWifiP2pTool {
	
	/**
	 * Asks the listener to request runtime permission
	 * 
	 * @param permissions
	 *            permissions
	 * @param requestCode
	 *            request code
	 */
	void onRequestPermission(String permissions[], int requestCode);
	
	/**
	 * Asks the listener to finish its activity
	 */
	void onRequestFinishActivity();
	
	/**
	 * Peers available
	 * 
	 * @param peers
	 */
	public void onPeersAvailable(List<WifiP2pDevice> peers);
	
	/**
	 * As the server, socket has incoming for the client
	 * 
	 * @param socket
	 */
	void onIncomingNewClient(Socket socket);

	/**
	 * As a client, the connection has been established with the server.
	 * 
	 * @param socket
	 */
	void onConnectServerSuccess(Socket socket);

	/**
	 * Wifi P2p's connection changed. connected is true while connected.
	 * 
	 * @param connected
	 */
	void onWifiP2pConnectedChange(boolean connected);
}
