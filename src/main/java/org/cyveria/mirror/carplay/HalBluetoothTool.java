package org.cyveria.mirror.carplay;

/**
 * Bluetooth facts that a phone-link stack learns and the head unit's Bluetooth side needs.
 */
public interface HalBluetoothTool {

    void onLocalBluetoothMacAddressGet(byte[] mac);

    void onBluetoothMacAddressChange(byte[] mac);

    void onBluetoothIapState(int state);
}
