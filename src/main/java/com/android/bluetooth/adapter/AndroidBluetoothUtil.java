/*
 * Returns the default Bluetooth adapter's address, or a fixed string when the device has no
 * default adapter.
 */
package com.android.bluetooth.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class AndroidBluetoothUtil {

    public static String getLocalBluetoothMac(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter!=null){
            return  mBluetoothAdapter.getAddress();
        }
        return "8E:2F:63:10:12:3F";

    }


}
