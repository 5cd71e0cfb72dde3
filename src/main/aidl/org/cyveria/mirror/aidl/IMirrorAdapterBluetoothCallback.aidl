package org.cyveria.mirror.aidl;

interface IMirrorAdapterBluetoothCallback {
    void onRequestOpenRfcomm(in byte[] mac, String uuid);
    void onRequestCloseRfcomm();
    void onRequestWriteRfcomm(in byte[] data);
    void onRequestDisconnectBluetooth();
    int onRequestBluetoothConnectState();
    byte[] onRequestLocalBluetoothMacAddress();
    byte[] onRequestPairedPhoneBluetoothMacAddress();
    List<String> onRequestPairedBluetoothUuids();
    int onRequestRfcommConnectState();
    int onRequestMpuBackCarStatus();
    void onSpeedPlayConnectState(int state, String mode);
}
