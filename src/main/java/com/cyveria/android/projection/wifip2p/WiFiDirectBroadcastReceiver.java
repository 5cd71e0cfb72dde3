package com.cyveria.android.projection.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.cyveria.speedplay.util.ObserverManager;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = "WiFiDirectBroadcastReceiver";

	/**
	 * Turns the four Wi-Fi P2P system broadcasts into WifiEventMessage objects and posts them
	 * through ObserverManage, where WifiP2pMobileDeviceManager receives them in update(). Other
	 * actions are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// Check to see if Wi-Fi is enabled and notify observers
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			// A missing extra defaults to -1. That value, like any state other than ENABLED, is
			// reported as disabled.
			if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				// Wifi Direct is enabled
				WifiEventMessage message = new WifiEventMessage();
				message.setType(WifiEventMessage.TYPE_WIFI_P2P_STATE_CHANGED_ACTION);
				message.setWifiP2pEnabled(true);
				ObserverManager.getObserver().setMessage(message);
			} else {
				// Wi-Fi Direct is not enabled
				WifiEventMessage message = new WifiEventMessage();
				message.setType(WifiEventMessage.TYPE_WIFI_P2P_STATE_CHANGED_ACTION);
				message.setWifiP2pEnabled(false);
				ObserverManager.getObserver().setMessage(message);
			}
			Log.d(TAG, "P2P state changed " + state);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// Observers request the list of current peers
			WifiEventMessage message = new WifiEventMessage();
			// No peer list is attached. The receiver of the message must call requestPeers to
			// fetch it asynchronously.
			message.setType(WifiEventMessage.TYPE_WIFI_P2P_PEERS_CHANGED_ACTION);
			ObserverManager.getObserver().setMessage(message);
			Log.d(TAG, "P2P peers changed");
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Respond to new connection or disconnections
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			WifiEventMessage message = new WifiEventMessage();
			message.setType(WifiEventMessage.TYPE_WIFI_P2P_CONNECTION_CHANGED_ACTION);
			// The NetworkInfo travels with the message, and the manager uses its isConnected() to
			// decide between connect and disconnect.
			message.setNetworkInfo(networkInfo);
			ObserverManager.getObserver().setMessage(message);
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// Respond to this device's wifi state changing
			WifiEventMessage message = new WifiEventMessage();
			// Only the type is set; no device details are carried.
			message.setType(WifiEventMessage.TYPE_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
			ObserverManager.getObserver().setMessage(message);
		}
	}
}
