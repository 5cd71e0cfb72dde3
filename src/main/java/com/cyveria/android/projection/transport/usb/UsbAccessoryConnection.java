/*
 * Connects to a USB accessory: the constructor registers a detach receiver on the application
 * context, onStart opens the accessory through UsbManager and passes a UsbAccessoryTransport to
 * the callback, and onShutdown, reached through DataConnection.shutdown, unregisters the receiver.
 */
package com.cyveria.android.projection.transport.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;

public final class UsbAccessoryConnection extends DataConnection {

    private static final String TAG = "AHU.USB_ACC_CONNECTION";

    /**
     * Reacts to any accessory-detached broadcast without checking which accessory left, and
     * because it is registered in the constructor it can shut the connection down even before
     * start is called.
     */
    private final BroadcastReceiver mAccessoryDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "disconnected, finishing");
            shutdown();
        }
    };

    private final Context mAppContext;
    private final UsbAccessory mAccessory;
    private boolean mIsReceiverRegistered;

    public UsbAccessoryConnection(Context context, UsbAccessory accessory) {
        mAppContext = context.getApplicationContext();
        mAccessory = accessory;
        mAppContext.registerReceiver(mAccessoryDetachedReceiver,
                new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    protected void onShutdown() {
        // The flag keeps unregistering to a single call, since unregistering a receiver that is no
        // longer registered throws IllegalArgumentException.
        if(mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mAccessoryDetachedReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    protected void onStart() throws IOException {
        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }
        // An IOException from opening the accessory propagates out of start, so onConnected is not
        // called in that case.
        UsbAccessoryTransport accTransport = new UsbAccessoryTransport(usbManager, mAccessory);
        Log.d(TAG, "Started USB accessory connection");
        mCallback.onConnected(accTransport);
    }
}
