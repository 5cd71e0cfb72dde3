/*
 * Connects to a USB device in host mode: the constructor registers a device-detached receiver,
 * onStart builds a UsbHostTransport for the device and hands it to the callback set by
 * DataConnection.start, and onShutdown unregisters the receiver once.
 */
package com.cyveria.android.projection.transport.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.cyveria.android.projection.transport.DataConnection;

import java.io.IOException;

public final class UsbHostConnection extends DataConnection {

    private static final String TAG = "AHU.USB_HOST_CONNECTION";

    private final Context mAppContext;
    private final UsbDevice mUsbDevice;

    private boolean mIsReceiverRegistered;

    /**
     * Only shuts down when the detached device equals the one this connection was created for;
     * detaches of other devices are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null && usbDevice.equals(mUsbDevice)) {
                    Log.d(TAG, "Shuting down USB host connection due to device disconnection");
                    shutdown();
                }
            }
        }
    };

    public UsbHostConnection(Context context, UsbDevice usbDevice) {
        mAppContext = context.getApplicationContext();
        mUsbDevice = usbDevice;
        mAppContext.registerReceiver(mReceiver,
                new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        mIsReceiverRegistered = true;
    }

    @Override
    public void onShutdown() {
        // Guarded so the receiver is unregistered at most once, since a repeated unregister throws
        // IllegalArgumentException.
        if(mIsReceiverRegistered) {
            mAppContext.unregisterReceiver(mReceiver);
            mIsReceiverRegistered = false;
        }
    }

    @Override
    public void onStart() throws IOException {
        Log.i(TAG, "UsbHostConnection Starting...");
        UsbManager usbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            throw new IOException("Unable to get USB manager");
        }
        // Opening the device, claiming the interface or finding endpoints can throw IOException,
        // which leaves start before onConnected; the receiver stays registered until shutdown is
        // called.
        UsbHostTransport accTransport = new UsbHostTransport(usbManager, mUsbDevice);
        Log.i(TAG, "Started USB host connection");
        mCallback.onConnected(accTransport);
    }
}
