/*
 * Singleton that runs the phone side of Wi-Fi Direct. initialize(context) must come before
 * onCreate(mode), which opens the P2P channel, asks listeners for location permission and, in
 * server mode, creates a group and then starts an accept thread on SERVER_PORT. Broadcasts arrive
 * indirectly: the receiver registered in onResume posts WifiEventMessage objects to the shared
 * ObserverManager observable, and update turns them into peer or connection-info requests whose
 * answers land in onPeersAvailable and onConnectionInfoAvailable. Accepted or connected sockets go
 * to each registered IWifiP2pTool and then to CarShadowLauncher.
 */
package com.cyveria.android.projection.wifip2p;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.os.Build;
import android.util.Log;

import com.cyveria.android.projection.sdk.CarShadowLauncher;
import com.cyveria.speedplay.util.ObserverManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiP2pMobileDeviceManager implements Observer, WifiP2pManager.PeerListListener,
		WifiP2pManager.ConnectionInfoListener, WifiP2pManager.ChannelListener {
	public static final String TAG = "WifiP2pMobileDeviceManager";

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly
	 * constructed instance.
	 */
	private static volatile WifiP2pMobileDeviceManager mInstance;
	private static final Object mLock = new Object();

	// TCP connection
	private boolean mConnected;
	private Thread mThread;
	private WifiP2pInfo mWifiP2pInfo;
	private ServerRunnable mServerRunnable;

	/** The group owner's server port, which a client connects to. */
	public static final int SERVER_PORT = 8988;

	// WIFI_P2P_STATE_CHANGED
	private boolean mWifiP2pEnabled = false;
	private boolean retryChannel = false;
	private Context mContext;
	private final IntentFilter intentFilter = new IntentFilter();
	private BroadcastReceiver receiver = null;
	private List<WifiP2pDevice> mPeers;
	private WifiP2pManager mWifiP2pManager;
	private WifiP2pManager.Channel mChannel;
	private WifiP2pDevice device;

	public static final int MODE_SERVER = 0;
	public static final int MODE_CLIENT = 1;

	/**
	 * Set by onCreate; MODE_SERVER triggers group creation, and any other value skips it.
	 */
	private int CURRENT_RUNNING_MODE = MODE_SERVER;

	private static final int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;
	private CopyOnWriteArrayList<IWifiP2pTool> mWifiP2pToolList;

	/**
	 * Registering with the shared observable here means broadcast events can reach update from the
	 * first getInstance call, even before initialize.
	 */
	private WifiP2pMobileDeviceManager() {
		mPeers = new ArrayList<WifiP2pDevice>();
		mWifiP2pToolList = new CopyOnWriteArrayList<IWifiP2pTool>();
		mServerRunnable = new ServerRunnable();
		ObserverManager.getObserver().addObserver(this);
	}

	public static WifiP2pMobileDeviceManager getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null) {
					mInstance = new WifiP2pMobileDeviceManager();
				}
			}
		}
		return mInstance;
	}

	protected CopyOnWriteArrayList<IWifiP2pTool> getWifiP2pToolList() {
		return mWifiP2pToolList;
	}

	/**
	 * Returns false for null or for a tool already in the list (by equals), so a tool never gets
	 * the same callback twice.
	 */
	public boolean setWifiP2pTool(IWifiP2pTool tool) {
		if (tool != null && !mWifiP2pToolList.contains(tool)) {
			mWifiP2pToolList.add(tool);
			return true;
		} else {
			return false;
		}
	}

	public boolean removeWifiP2pTool(IWifiP2pTool tool) {
		if (tool != null && mWifiP2pToolList.contains(tool)) {
			mWifiP2pToolList.remove(tool);
			return true;
		} else {
			return false;
		}
	}

	public void initialize(Context context) {
		mContext = context;
	}

	public List<WifiP2pDevice> getPeersWifiP2pDevices() {
		return mPeers;
	}

	/**
	 * Does nothing until initP2p has set up a channel and a state broadcast has reported P2P
	 * enabled. Found peers come back through the peers-changed broadcast, then update,
	 * requestPeers and onPeersAvailable.
	 */
	public void discoverPeers() {

		if (mWifiP2pManager != null && mChannel != null) {

			if (isWifiP2pEnabled()) {
				Log.d(TAG, "Discovery discoverPeers");
				mWifiP2pManager.discoverPeers(mChannel, new ActionListener() {
					@Override
					public void onSuccess() {
						Log.d(TAG, "Discovery Initiated");
					}

					@Override
					public void onFailure(int reasonCode) {
						Log.d(TAG, "Discovery Failed : " + reasonCode);
					}
				});
			}
		}
	}

	public void stopDiscoverPeers() {

		if (mWifiP2pManager != null && mChannel != null) {
			if (isWifiP2pEnabled()) {
				Log.d(TAG, "Discovery stopDiscoverPeers");
				mWifiP2pManager.stopPeerDiscovery(mChannel, new ActionListener() {
					@Override
					public void onSuccess() {
						Log.d(TAG, "stopDiscoverPeers success");
					}

					@Override
					public void onFailure(int reasonCode) {
						Log.d(TAG, "stopDiscoverPeers Failed : " + reasonCode);
					}
				});
			}
		}
	}

	public void connect(WifiP2pConfig config) {
		if (mWifiP2pManager != null && mChannel != null) {

			if (isWifiP2pEnabled()) {

				mWifiP2pManager.connect(mChannel, config, new ActionListener() {
					@Override
					public void onSuccess() {
						Log.d(TAG, "Connect onSuccess.");
					}

					@Override
					public void onFailure(int reason) {
						Log.d(TAG, "Connect failed. Retry.");
					}
				});
			}
		}
	}

	public void disconnect() {
		if (mWifiP2pManager != null && mChannel != null) {

			if (isWifiP2pEnabled()) {

				mWifiP2pManager.removeGroup(mChannel, new ActionListener() {
					@Override
					public void onFailure(int reasonCode) {
						Log.d(TAG, "Disconnect failed. Reason :" + reasonCode);
					}

					@Override
					public void onSuccess() {
					}
				});
			}
		}
	}

	/**
	 * With no known device, or a connected one, the group is removed; an available or invited
	 * device has its pending negotiation cancelled; any other status leads to no action.
	 */
	public void cancelConnect() {
		if (mWifiP2pManager != null && mChannel != null) {

			if (isWifiP2pEnabled()) {
				if (getDevice() == null || getDevice().status == WifiP2pDevice.CONNECTED) {
					disconnect();
				} else if (getDevice().status == WifiP2pDevice.AVAILABLE || getDevice().status == WifiP2pDevice.INVITED) {
					mWifiP2pManager.cancelConnect(mChannel, new ActionListener() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure(int reasonCode) {
						}
					});
				}
			}
		}
	}

	/**
	 * Checks in order: the Wi-Fi Direct feature, the Wi-Fi service, P2P support, the P2P service,
	 * and finally a channel on the main looper with this object as the channel listener. Returns
	 * true only if the channel was obtained. mContext must already be set by initialize.
	 */
	private boolean initP2p() {
		boolean initFlag = false;
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
			Log.e(TAG, "Wi-Fi Direct is not supported by this device.");
			initFlag = false;
		} else {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				Log.e(TAG, "Cannot get Wi-Fi system service.");
				initFlag = false;
			} else if (!wifiManager.isP2pSupported()) {
				Log.e(TAG, "Wi-Fi Direct is not supported by the hardware or Wi-Fi is off.");
				initFlag = false;
			} else {
				mWifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
				if (mWifiP2pManager == null) {
					Log.e(TAG, "Cannot get Wi-Fi Direct system service.");
					initFlag = false;
				} else {
					mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), this);
					if (mChannel == null) {
						Log.e(TAG, "Cannot initialize Wi-Fi Direct.");
						initFlag = false;
					} else {
						Log.e(TAG, "Success initialize Wi-Fi Direct.");
						initFlag = true;
					}
				}
			}
		}
		return initFlag;
	}

	public void onCreate(int mode) {
		CURRENT_RUNNING_MODE = mode;
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		// On failure, tools are asked to finish but the method goes on; createGroup below is then
		// skipped because the manager or the channel is still null.
		boolean initP2pFlag = initP2p();
		if (!initP2pFlag) {
			// Only tools registered before onCreate receive these finish and permission requests.
			for (IWifiP2pTool tool : mWifiP2pToolList) {
				tool.onRequestFinishActivity();
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				for (IWifiP2pTool tool : mWifiP2pToolList) {
					tool.onRequestPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
				}
			}
		}

		if (CURRENT_RUNNING_MODE == MODE_SERVER) {
			if (mWifiP2pManager != null && mChannel != null) {
				mWifiP2pManager.createGroup(mChannel, new ActionListener() {
					@Override
					public void onSuccess() {
						Log.d(TAG, "createGroup onSuccess");

						// The accept thread starts only after group creation succeeds, so a server
						// never listens without a group.
						WifiP2pMobileDeviceManager.this.startServer();

					}

					@Override
					public void onFailure(int reason) {
						Log.d(TAG, "createGroup onFailure");
					}
				});
			}
		}
	}

	/**
	 * A new receiver is made on each resume; onPause must unregister it before the next onResume.
	 */
	public void onResume() {
		receiver = new WiFiDirectBroadcastReceiver();
		mContext.registerReceiver(receiver, intentFilter);
	}

	public void onPause() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
		}
	}

	public void onDestroy() {
		stopServer();

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION: {
			// An empty result array, as from a cancelled permission dialog, is treated as denied.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "Fine location permission is not granted!");
				for (IWifiP2pTool tool : mWifiP2pToolList) {
					tool.onRequestFinishActivity();
				}
			}
		}
			return;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof WifiEventMessage) {
			WifiEventMessage message = (WifiEventMessage) data;

			// The this-device-changed type falls to default and is ignored.
			switch (message.getType()) {
			case WifiEventMessage.TYPE_WIFI_P2P_STATE_CHANGED_ACTION: {
				this.setWifiP2pEnabled(message.isWifiP2pEnabled());
				Log.d(TAG, "TYPE_WIFI_P2P_STATE_CHANGED_ACTION: " + message.isWifiP2pEnabled());
			}
				break;
			case WifiEventMessage.TYPE_WIFI_P2P_PEERS_CHANGED_ACTION: {
				if (mWifiP2pManager != null) {
					// getInstance returns this same singleton, used here as the PeerListListener.
					mWifiP2pManager.requestPeers(mChannel, this.getInstance());
				}
			}
				break;
			case WifiEventMessage.TYPE_WIFI_P2P_CONNECTION_CHANGED_ACTION: {
				// A connected network leads to requestConnectionInfo; any other state marks the
				// link down, which also clears the stored WifiP2pInfo and the peer list.
				if (message.getNetworkInfo().isConnected() && mWifiP2pManager != null) {
					Log.d(TAG, "It's a connect");
					mWifiP2pManager.requestConnectionInfo(mChannel, this.getInstance());
				} else {
					this.setConnected(false);
					Log.d(TAG, "It's a disconnect");
					resetData();
				}
			}
				break;
			default:
				break;
			}

		}
	}

	public void resetData() {
		mPeers.clear();
	}

	public boolean isWifiP2pEnabled() {
		return mWifiP2pEnabled;
	}

	public void setWifiP2pEnabled(boolean isWifiP2pEnabled) {
		mWifiP2pEnabled = isWifiP2pEnabled;
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {

		Log.d(TAG, "onPeersAvailable-->start");
		// Out with the old, in with the new.
		mPeers.clear();
		mPeers.addAll(peers.getDeviceList());

		if (mPeers.size() > 0) {
			Log.d(TAG, "onPeersAvailable-->size: " + mPeers.size());
			for (WifiP2pDevice device : mPeers) {
				Log.d(TAG, "onPeersAvailable each device: " + device.toString());
			}
		}
		for (IWifiP2pTool tool : mWifiP2pToolList) {
			tool.onPeersAvailable(mPeers);
		}

		Log.d(TAG, "onPeersAvailable-->end");

	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		setWifiP2pInfo(info);
		Log.d(TAG, "connection info: " + info.toString());

		Log.d(TAG, "hostAddress: " + info.groupOwnerAddress.getHostAddress());

		this.setConnected(true);
		// A client connects to the group owner's server through P2pTransferService.
		if (info.groupFormed && !info.isGroupOwner && mContext != null) {
			Intent intent = new Intent(mContext, P2pTransferService.class);
			intent.setAction(P2pTransferService.ACTION_SEND_FILE);
			intent.putExtra(P2pTransferService.EXTRAS_GROUP_OWNER_ADDRESS, info.groupOwnerAddress.getHostAddress());
			intent.putExtra(P2pTransferService.EXTRAS_GROUP_OWNER_PORT, SERVER_PORT);
			mContext.startService(intent);
		}
	}

	@Override
	public void onChannelDisconnected() {
		// The channel is re-created only on the first loss; retryChannel then stays true, so later
		// losses do nothing here.
		if (mWifiP2pManager != null && !retryChannel) {
			resetData();
			retryChannel = true;
			mChannel = mWifiP2pManager.initialize(mContext, mContext.getMainLooper(), this);
		}
	}

	public WifiP2pDevice getDevice() {
		return device;
	}

	public void setDevice(WifiP2pDevice device) {
		this.device = device;
	}

	public WifiP2pInfo getWifiP2pInfo() {
		return mWifiP2pInfo;
	}

	private void setWifiP2pInfo(WifiP2pInfo wifiP2pInfo) {
		mWifiP2pInfo = wifiP2pInfo;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Notifies only on a real change, so two disconnect events in a row notify once; going down
	 * also drops the stored WifiP2pInfo.
	 */
	private void setConnected(boolean connected) {
		if (mConnected != connected) {
			mConnected = connected;
			for (IWifiP2pTool tool : mWifiP2pToolList) {
				tool.onWifiP2pConnectedChange(connected);
			}
			if (!mConnected) {
				setWifiP2pInfo(null);
			}
		}
	}

	/**
	 * A new thread starts only if none is alive, so a second group success does not bind the port
	 * twice; keepRun is set back to true because stopServer clears it.
	 */
	private void startServer() {
		if (mThread == null || !mThread.isAlive()) {
			mServerRunnable.setKeepRun(true);
			mThread = new Thread(mServerRunnable);
			mThread.start();
		}
	}

	/**
	 * Clearing the flag first and then closing the server socket makes a blocked accept throw, so
	 * the loop ends through its catch; the interrupt covers a thread that is asleep.
	 */
	private void stopServer() {
		mServerRunnable.setKeepRun(false);
		mServerRunnable.closeSocket();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	private void handleIncomingNewClient(Socket socket) {
		CarShadowLauncher.getInstance().startWifiP2pServerMode(socket);
	}
	
	public void handleConnectServerSuccess(Socket socket) {
		CarShadowLauncher.getInstance().startWifiP2pClientMode(socket);
	}

	/**
	 * A single instance is reused across server restarts; mSocket holds the latest ServerSocket so
	 * that closeSocket can reach it from another thread.
	 */
	private class ServerRunnable implements Runnable {

		private volatile boolean keepRun = true;
		private volatile ServerSocket mSocket;

		@Override
		public void run() {
			ServerSocket serverSocket = null;
			try {
				serverSocket = new ServerSocket();
				mSocket = serverSocket;
				// Address reuse must be set before bind; it lets the port be bound again soon
				// after an earlier server socket closed.
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(SERVER_PORT));

				Log.d(TAG, "Server: Socket opened");

				while (isKeepRun()) {
					// An interrupt during this sleep throws InterruptedException, which the catch
					// below handles like any other error.
					Thread.sleep(20);
					Log.d(TAG, "Server: Socket accept...");
					Socket client = serverSocket.accept();
					Log.d(TAG, "Server: Socket new client in..." + client);

					// Each accepted client goes to the listeners and then to the launcher's server
					// mode, and the loop keeps accepting more clients.
					for (IWifiP2pTool tool : mWifiP2pToolList) {
						tool.onIncomingNewClient(client);
					}

					handleIncomingNewClient(client);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// The server socket is only closed when the loop ends with an error
				Log.d(TAG, "Server: connection done");
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

		}

		public void closeSocket() {
			ServerSocket socket = mSocket;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public boolean isKeepRun() {
			return keepRun;
		}

		public void setKeepRun(boolean keepRun) {
			this.keepRun = keepRun;
		}
	}
}
