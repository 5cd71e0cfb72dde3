/*
 * Handles the system's USB broadcasts for a projection sink. On attach, a device that is not mass
 * storage is recorded in the UsbMuxdConnect singleton (flag plus device), and then a branch is
 * chosen. The branch either asks MirrorLinkCmdSender to switch a phone into accessory mode, or
 * starts host mode through CarShadowLauncher if the device already reports accessory IDs. Detach
 * clears the recorded state. The permission action starts host mode with the device recorded at
 * attach, so it depends on an earlier attach for the same device.
 */
package com.cyveria.android.projection.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyveria.android.mirrorlink.MirrorLinkCmdSender;
import com.cyveria.android.projection.sink.transport.usb.MirrorUsbHostSetup;

/**
 * Usb status broadcast
 * [1.Connect /Disconnect]
 * [2.iPhone/Android/other]
 */

public class UsbEventReceiver extends BroadcastReceiver {
    private static final String TAG = "AoA";

    public static final String USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    /**
     * Custom action matched only by string equality, so the permission result must be broadcast
     * with exactly this string for host mode to start.
     */
    public static final String USB_DEVICE_PERMISSION = "com.google.android.projection.sink.transport.usb.ACTION_USB_DEVICE_PERMISSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null or empty action stops here; the later branches call intent.getAction() again and
        // see the same value.
        if (TextUtils.isEmpty(action))
            return;

        Log.d(TAG, "receive action: " + action);

        if (USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            Log.e(TAG, "Usb device attached ");

            // isUsbStorageDevice returns false for a null device, so a missing extra is not
            // filtered out here.
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            //Filter out storage device
            if (UsbMuxdConnect.getInstance().isUsbStorageDevice(usbDevice))
                return;
            // Recorded before the branch so that a later permission broadcast can fetch this
            // device from the singleton.
            UsbMuxdConnect.getInstance().setUsbAttach(true);
            UsbMuxdConnect.getInstance().setUsbDevice(usbDevice);
            // The scan walks the host's whole device list rather than only usbDevice, and its
            // result alone picks the branch.
            if (UsbMuxdConnect.getInstance().scanIphoneDevices()) {
                Log.e(TAG, "iPhone attached, connect vehicle ");
            } else {
                Log.e(TAG, "Android attached, connect vehicle ");
                //check VID/PID for accessory mode
                if (!MirrorUsbHostSetup.isDeviceInAccessoryMode(usbDevice)) {
                    //not in accessory mode yet: request the switch to AOA mode
                    Log.e(TAG, "Android attached, connect vehicle,switch Aoa mode ");
                    // Accessory mode means a vendor ID in MirrorUsbHostSetup's list together with
                    // product ID 0x2D00 or 0x2D01. For example, vendor 0x18D1 with product 0x1234
                    // fails that check, so its VID/PID pair is sent off to request the switch.
                    MirrorLinkCmdSender.getInstance().switchMirrorLinkAoa(usbDevice.getVendorId(), usbDevice.getProductId());
                } else {
                    //Aoa ok,In accessory mode,starting link
                    Log.e(TAG, "Android attached, connect vehicle,already in Aoa mode,link... " + usbDevice.getDeviceName());
                    CarShadowLauncher.getInstance().startHostMode(usbDevice);
                }

            }
        } else if (USB_DEVICE_DETACHED.equals(intent.getAction())) {
            // Storage devices are skipped here as on attach, so they leave the phone's flag and device.
            if (UsbMuxdConnect.getInstance().isUsbStorageDevice((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)))
                return;
            // Clearing both values means a permission broadcast arriving after this point passes
            // null to startHostMode.
            UsbMuxdConnect.getInstance().setUsbAttach(false);
            UsbMuxdConnect.getInstance().setUsbDevice(null);
            Log.d(TAG, "#######  Usb device detached  [Change default Usb Connected type]");
        } else if (USB_DEVICE_PERMISSION.equals(action)) {  //USB permission result: start host mode with the stored device
            // Uses the stored device rather than any device in this intent.
            CarShadowLauncher.getInstance().startHostMode(UsbMuxdConnect.getInstance().getUsbDevice());
        }


    }

}
