/*
 * Carries one Wi-Fi P2P broadcast from the receiver to observers. The type code decides which
 * other field matters: the enabled flag only for the state-changed type, and networkInfo only for
 * the connection-changed type.
 */
package com.cyveria.android.projection.wifip2p;

import android.net.NetworkInfo;

import java.io.Serializable;

public class WifiEventMessage implements Serializable {

	/**
	 * A message whose type was never set keeps 0, which no case in the manager's update matches.
	 */
	public static final int TYPE_WIFI_P2P_STATE_CHANGED_ACTION = 1;
	public static final int TYPE_WIFI_P2P_PEERS_CHANGED_ACTION = 2;
	public static final int TYPE_WIFI_P2P_CONNECTION_CHANGED_ACTION = 3;
	public static final int TYPE_WIFI_P2P_THIS_DEVICE_CHANGED_ACTION = 4;
	
	private static final long serialVersionUID = 1L;
	private int type;
	
	private boolean isWifiP2pEnabled;
	private NetworkInfo networkInfo;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isWifiP2pEnabled() {
		return isWifiP2pEnabled;
	}
	public void setWifiP2pEnabled(boolean isWifiP2pEnabled) {
		this.isWifiP2pEnabled = isWifiP2pEnabled;
	}
	public NetworkInfo getNetworkInfo() {
		return networkInfo;
	}
	public void setNetworkInfo(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}
}
