/*
 * Process-wide holder for USB state: an attached flag and the last attached device, written by the
 * broadcast receiver and read back when host mode starts. init must be given a Context before the
 * scans run; until then both scans return false. Both scans read UsbManager's current device list
 * and skip mass storage devices through the same interface check used to filter broadcasts.
 */
package com.cyveria.android.projection.sdk;

import android.annotation.SuppressLint;
import org.cyveria.mirror.util.DigitalTrans;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class UsbMuxdConnect {
    public static final String TAG = "UsbMuxdConnect";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UsbMuxdConnect mInstance;
    /**
     * volatile so a value written on the broadcast thread is seen by readers on other threads.
     */
    private volatile boolean usbAttach = false;
    private UsbManager mUsbManager = null;
    private Context mContext = null;

    /**
     * The last non-storage device seen on attach; null after a detach.
     */
    private UsbDevice mUsbDevice;

    private static final int VID_IPHONE = 0x05AC;
    private static final int PID_IPHONE = 0x12A8;

    //USB Accessory
    private static final int ACCESSORY_PRODUCT_ID0 = 0x2D00;
    private static final int ACCESSORY_PRODUCT_ID1 = 0x2D01;


    //USB mass storage interface (single interface, class 8, subclass 6, protocol 80)
    private static final int STORAGE_INTERFACE_ID = 0;
    private static final int STORAGE_INTERFACE_CLASS = 8;
    private static final int STORAGE_INTERFACE_SUBCLASS = 6;
    private static final int STORAGE_INTERFACE_PROTOCOL = 80;
    /**
     * A device counts as storage only if it has exactly one interface and that interface is class
     * 8, subclass 6, protocol 80. A composite device with a storage interface plus any other
     * interface is not treated as storage.
     */
    private static final int STORAGE_INTERFACE_CONUT = 1;

    /**
     * The second null check inside the lock stops two racing first callers from each creating an
     * instance.
     */
    public static UsbMuxdConnect getInstance() {
        if (mInstance == null) {
            synchronized (UsbMuxdConnect.class) {
                if (mInstance == null) {
                    mInstance = new UsbMuxdConnect();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before scanIphoneDevices or isAndroidPhonePlugin, which both return false while the
     * manager is null.
     */
    public void init(Context context) {
        Log.d(TAG, "init");
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public void setUsbAttach(boolean b) {
        usbAttach = b;
        Log.d("aa", "aa");
    }

    public boolean isUsbAttach() {
        return usbAttach;
    }

    // Logs the attached devices; always reports no iPhone
    public boolean scanIphoneDevices() {
        if (mContext == null || mUsbManager == null) {
            Log.e(TAG, "scanUsbDevices fail");
            return false;
        }
        HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
        Log.d(TAG, "device count = " + deviceHashMap.size());
        if (deviceHashMap.size() == 0) {
            return false;//Not inserted into the device
        }
        Collection<UsbDevice> devices = deviceHashMap.values();
        for (UsbDevice device : devices) {
            if (device == null) {
                continue;
            }
            //Filter out storage device
            if (isUsbStorageDevice(device))
                continue;

            int mVid = device.getVendorId();
            int mPid = device.getProductId();
            Log.d(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(mVid, 4));
            Log.d(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(mPid, 4));
            // A match is only logged; it does not change the result.
            if (device.getVendorId() == VID_IPHONE) {
                Log.d(TAG, "the device is iPhone: " + device.getDeviceName());
                Log.d(TAG, "the device is iPhone: " + device);
                Log.d(TAG, "the device is iPhone,isOtg: ");
            }
            Log.d(TAG, device.toString());
        }
        // Every path through this method returns false.
        return false;
    }

    @SuppressLint("NewApi")
    public boolean isAndroidPhonePlugin() {
        if (mContext == null || mUsbManager == null) {
            Log.e(TAG, "scanAndroidDevices fail");
            return false;
        }
        HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
        Log.d(TAG, "device count = " + deviceHashMap.size());
        if (deviceHashMap.size() == 0) {
            return false;
        }
        Collection<UsbDevice> devices = deviceHashMap.values();
        for (UsbDevice device : devices) {
            if (device == null) {
                continue;
            }

            //Filter out storage device
            if (isUsbStorageDevice(device))
                continue;


            int mVid = device.getVendorId();
            int mPid = device.getProductId();
            Log.d(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(mVid, 4));
            Log.d(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(mPid, 4));

            if (device.getVendorId() != VID_IPHONE) {
                Log.d(TAG, "the device is Android");
                return true;
            }

            // Reached only for devices with vendor ID 0x05AC, which are logged and skipped.
            Log.d(TAG, device.toString());
        }
        return false; //No Android device found
    }

    public boolean isUsbStorageDevice(UsbDevice device) {
        if (device == null) {
            Log.e(TAG, "this device is null");
            return false;
        }
        if (device != null) {
            // Only interface 0 is inspected, and only when the interface count is exactly one.
            if (STORAGE_INTERFACE_CONUT == device.getInterfaceCount()) {
                UsbInterface usbInterface = device.getInterface(0);
                if (STORAGE_INTERFACE_CLASS == usbInterface.getInterfaceClass()
                        && STORAGE_INTERFACE_SUBCLASS == usbInterface.getInterfaceSubclass()
                        && STORAGE_INTERFACE_PROTOCOL == usbInterface.getInterfaceProtocol()) {
                    Log.e(TAG, "this device is mass storage 2");
                    return true;
                }
            }
        }
        return false;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    /**
     * Called with null on detach; not synchronized, so callers see whichever write came last.
     */
    public void setUsbDevice(UsbDevice usbDevice) {
        mUsbDevice = usbDevice;
    }
}
