package org.cyveria.adapter.sdk.bt;

import java.util.List;

/**
 * What the core asks of whoever owns the Bluetooth radio: the adapter app over AIDL
 * (BluetoothResponse) or Android's own stack (AndroidBluetoothManager).
 */
public interface IAdapterBluetoothTool {

    void onRequestOpenRfcomm(byte[] mac, String uuid);

    void onRequestCloseRfcomm();

    void onRequestWriteRfcomm(byte[] data);

    void onRequestDisconnectBluetooth();

    int onRequestBluetoothConnectState();

    byte[] onRequestLocalBluetoothMacAddress();

    byte[] onRequestPairedPhoneBluetoothMacAddress();

    List<String> onRequestPairedBluetoothUuids();

    int onRequestRfcommConnectState();

    int onRequestMpuBackCarStatus();

    void onSpeedPlayConnectState(int state, String mode);
}
