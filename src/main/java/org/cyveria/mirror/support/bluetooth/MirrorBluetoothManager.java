/*
 * setContext must run first. Until then, or on hardware without Bluetooth, mAdapter is null and
 * both queries answer "not connected". A SecurityException, such as one from missing Bluetooth
 * permissions, is logged and also becomes that answer.
 */
package org.cyveria.mirror.support.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * The head unit's own Bluetooth adapter: its connection state and the phone connected to it.
 */
public class MirrorBluetoothManager {

    private static final String TAG = "MirrorBluetoothManager";
    private static MirrorBluetoothManager sInstance;
    private BluetoothAdapter mAdapter;

    public static synchronized MirrorBluetoothManager getInstance() {
        if (sInstance == null) {
            sInstance = new MirrorBluetoothManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null manager or adapter leaves mAdapter null, meaning no Bluetooth.
        mAdapter = bm == null ? null : bm.getAdapter();
    }

    /** BluetoothAdapter's connection state, STATE_DISCONNECTED with no adapter. */
    public int getConnectionState() {
        try {
            return mAdapter == null ? BluetoothAdapter.STATE_DISCONNECTED : mAdapter.getConnectionState();
        } catch (SecurityException e) {
            Log.e(TAG, "getConnectionState: " + e);
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
    }

    /** A bonded device that is connected now, or null. */
    public BluetoothDevice inqureRemoteDevice() {
        try {
            // BluetoothProfile.STATE_CONNECTED has the same value as the adapter's
            // STATE_CONNECTED, so the compare holds. The bonded list is scanned only while the
            // adapter is connected.
            if (mAdapter == null || getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                return null;
            }
            for (BluetoothDevice device : mAdapter.getBondedDevices()) {
                // Returns the first connected device in the bonded set's iteration order. With
                // several connected, which one is returned is not fixed.
                if (device.isConnected()) {
                    return device;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "inqureRemoteDevice: " + e);
        }
        return null;
    }
}
