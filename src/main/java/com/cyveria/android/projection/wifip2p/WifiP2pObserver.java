/*
 * No-op implementation of IWifiP2pTool, so a listener can extend it and override only the
 * callbacks it needs, leaving every other event ignored.
 */
package com.cyveria.android.projection.wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.Socket;
import java.util.List;

public class WifiP2pObserver implements IWifiP2pTool {

	@Override
	public void onRequestPermission(String[] permissions, int requestCode) {

	}

	@Override
	public void onRequestFinishActivity() {

	}

	@Override
	public void onPeersAvailable(List<WifiP2pDevice> peers) {

	}

	@Override
	public void onIncomingNewClient(Socket socket) {

	}

	@Override
	public void onConnectServerSuccess(Socket socket) {

	}

	@Override
	public void onWifiP2pConnectedChange(boolean connected) {

	}

}
