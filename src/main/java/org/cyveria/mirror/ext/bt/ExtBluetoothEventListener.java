/*
 * Callbacks for the module's raw connection state and the connected phone's MAC address.
 */
package org.cyveria.mirror.ext.bt;

public interface ExtBluetoothEventListener {

    void onBluetoothConnectState(int btState);

    void onBluetoothMacAddressChange(byte[] macAddress);
}
