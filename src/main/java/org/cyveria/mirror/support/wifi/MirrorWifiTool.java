package org.cyveria.mirror.support.wifi;

/**
 * Wi-Fi and hotspot events from MirrorWifiManager.
 */
public interface MirrorWifiTool {

    void wifiSwitchState(int state);

    void wifiAPSwitchState(int state);

    void onSoftApNumClientsChanged(int numClients);

    void onSoftApStateChanged(int state, int failureCode);

    void onStaConnected(String macAddress, int authRejectionReason);

    void onStaDisconnected(String macAddress, int disconnectReason);
}
