package org.cyveria.mirror.aidl;

import org.cyveria.mirror.aidl.IMirrorAdapterBluetoothCallback;

interface IMirrorAdapterBluetoothServer {
    void registerCallBack(IMirrorAdapterBluetoothCallback callback);
    void unregisterCallBack(IMirrorAdapterBluetoothCallback callback);
    void reportBluetoothConnectState(int state);
    void reportRfcommReadData(in byte[] data);
    void reportLocalBluetoothMacAddress(in byte[] mac);
    void reportPhoneBluetoothMacAddress(in byte[] mac, int businessType);
    void reportPairedBluetoothUuids(in List<String> uuids);
    void reportRfcommConnectState(int connectState);
    void reportMpuBackCarStatus(int status);
    int getSpeedPlayConnectState();
    boolean isConnected(String phoneMode);
    void setNightMode(boolean isDayMode);
    void sendKeyEventRequest(int event);
}
