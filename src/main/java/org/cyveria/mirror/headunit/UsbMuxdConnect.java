/*
 * Looks through the devices attached to the Android USB host and decides whether a wired iPhone or
 * an Android phone is present, skipping single-interface mass-storage devices first. One shared
 * instance is created lazily. init must run before either scan, since both return false while the
 * context or UsbManager is still null. The iPhone scan also checks two feature settings and asks
 * the CarPlay native layer about the port, then dispatches the outcome as message 4523. The
 * usbAttach flag is only stored and read back here.
 */
package org.cyveria.mirror.headunit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.cyveria.carplayjni.CarplayManager;

import java.util.HashMap;
import java.util.Iterator;

import org.cyveria.mirror.message.MsgHandlerCenter;
import org.cyveria.mirror.util.DigitalTrans;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;

/**
 * 判断接入的usb设备是苹果手机还是安卓手机
 */
public class UsbMuxdConnect {

    public static final String TAG = "UsbMuxdConnect";

    /**
     * Set by init and null until then.
     */
    private Context mContext = null;

    // get the access to UsbManager
    private UsbManager mUsbManager = null;

    /**
     * Matching uses only VID_IPHONE, so any device with this vendor ID is handled as an iPhone.
     */
    private static final int VID_IPHONE = 0x05AC;
    private static final int PID_IPHONE = 0x12A8;

    /**
     * Values that mark a USB mass-storage interface using the SCSI transparent command set over
     * bulk-only transport, as defined by the USB class codes.
     */
    private static final int STORAGE_INTERFACE_CLASS     = 0x08; // 接口的类码
    private static final int STORAGE_INTERFACE_SUBCLASS  = 0x06; // 接口的子类码
    private static final int STORAGE_INTERFACE_PROTOCOL  = 0x50; // 接口的协议码
    private static final int STORAGE_INTERFACE_ID        = 0x00; // 接口的id
    private static final int STORAGE_INTERFACE_CONUT     = 0x01; // usb接口数量

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile UsbMuxdConnect mInstance = null;

    /**
     * Declared volatile so a value set on one thread is seen by isUsbAttach on another.
     */
    private volatile boolean usbAttach = false;

    /**
     * Checks for null once without the lock, then again under the class lock, so two racing
     * threads create only one instance.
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
     * Must run before scanIphoneDevices or isAndroidPhonePlugin. Calling it again replaces the
     * stored context and manager.
     */
    public void init(Context context) {
        LogUtil.d(TAG, "init");
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    public void setUsbAttach(boolean usbAttach1) {
        usbAttach = usbAttach1;
        Log.d("aa", "setUsbAttach");

    }

    public boolean isUsbAttach() {
        return usbAttach;
    }

    /**
     * 扫描设备,确定是否为苹果手机
     */
    public boolean scanIphoneDevices() {
        // On products where this check is true, detection is skipped and no iPhone is reported.
        if (FileUtil.isReverseProduct()) {
            return false;
        }

        if ((mContext == null) || (mUsbManager == null)) {
            LogUtil.e(TAG, "scanUsbDevices fail");
            return false;
        }

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        LogUtil.d(TAG, "device count = " + deviceList.size());

        if (0 == deviceList.size()) {
            return false;
        }

        Iterator<UsbDevice> interator = deviceList.values().iterator();

        while (interator.hasNext()) {
            UsbDevice device = interator.next();
            if (device == null) {
                continue;
            }
            // USB flash drives are skipped before any vendor check.
            if (isUsbStorageDevice(device)) {
                // U盘设备
                continue;
            }
            int Vid = device.getVendorId();
            int Pid = device.getProductId();
            LogUtil.d(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(Vid, 4));
            LogUtil.d(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(Pid, 4));
            // 判断是苹果手机还是安卓手机
            if (device.getVendorId() == VID_IPHONE) {
                LogUtil.d(TAG, "the device is iPhone: " + device.getDeviceName());
                LogUtil.d(TAG, "the device is iPhone: " + device);

                // Either of the two setting checks ends the whole scan with false, even if more
                // devices follow in the list.
                if(SpeedPlayManager.getInstance().getSettings().isOEMDisableWiredCarplayFunction()) {
                    LogUtil.d(TAG, "the device is iPhone,but wired CarPlay is disable");
                    return false;
                }

                if(!ProductManager.getInstance().isWiredCarplayActivated()) {
                    LogUtil.d(TAG, "the device is iPhone,but wired CarPlay not activated");
                    return false;
                }

                CarplayManager carplayManager = CarplayManager.getInstance();
                int ret = carplayManager.getCarplayRequester().checkUsbOtgInferface(device.getDeviceName());
                LogUtil.d(TAG, "the device is iPhone,isOtg: " + ret);
                // Only a result of 100 makes the scan return true. Any other result dispatches
                // "true" and the loop moves on, so the scan still returns false unless a later
                // device reaches the 100 case.
                if(ret == 100) {
                    LogUtil.d(TAG, "the device is iPhone,and plugined in otg usb interface,ignore it... ");
                    MsgHandlerCenter.dispatchMessage(4523, "false");
                    return true;
                } else {
                    LogUtil.d(TAG, "the device is iPhone,and plugined in normal usb interface ");
                    MsgHandlerCenter.dispatchMessage(4523, "true");
                }


            }


            LogUtil.d(TAG, device.toString());
        }   // end of while

        return false;
    }

    @SuppressLint("NewApi")
    public boolean isAndroidPhonePlugin() {
        // Uses a different product check from scanIphoneDevices to decide whether Android
        // detection is skipped.
        if (FileUtil.isReverseProductExceptNoAA()) {
            return false;
        }

        if ((mContext == null) || (mUsbManager == null)) {
            LogUtil.e(TAG, "scanAndroidDevices fail");
            return false;
        }

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        LogUtil.d(TAG, "device count = " + deviceList.size());

        if (0 == deviceList.size()) {
            return false;
        }

        Iterator<UsbDevice> interator = deviceList.values().iterator();

        while (interator.hasNext()) {
            UsbDevice device = interator.next();
            if (device == null) {
                continue;
            }
            if (isUsbStorageDevice(device)) {
                // U盘设备
                continue;
            }
            int Vid = device.getVendorId();
            int Pid = device.getProductId();
            LogUtil.d(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(Vid, 4));
            LogUtil.d(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(Pid, 4));
            // 判断是苹果手机还是安卓手机
            if (device.getVendorId() != VID_IPHONE) {
                if (UsbHostSetup.isAndroidDevice(device, mContext)) {
                    LogUtil.d(TAG, "the device is Android");
                    return true;
                }
            }


            LogUtil.d(TAG, device.toString());


        }   // end of while

        return false;
    }


    /**
     * Only a device with exactly one interface is inspected, and interface 0 must carry all three
     * storage codes. A composite device that exposes storage among other interfaces returns false.
     */
    public boolean isUsbStorageDevice(UsbDevice device) {

        if (device == null) {
            LogUtil.e(TAG, "this device is null");
            return false;
        }

        // 判断是否为USB存储设备
        if (STORAGE_INTERFACE_CONUT == device.getInterfaceCount()) {
            UsbInterface interface0 = device.getInterface(STORAGE_INTERFACE_ID);
            if ((STORAGE_INTERFACE_CLASS == interface0.getInterfaceClass())
                    && (STORAGE_INTERFACE_SUBCLASS == interface0.getInterfaceSubclass())
                    && (STORAGE_INTERFACE_PROTOCOL == interface0.getInterfaceProtocol())) {
                LogUtil.e(TAG, "this device is mass storage 2");
                return true;
            }
        }

        return false;
    }

}
