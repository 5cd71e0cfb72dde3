/*
 * Classifies USB devices by vendor ID and product ID, and holds the control-transfer sequence that
 * asks a phone to switch into Android Open Accessory mode. The three public checks read only the
 * static vendor set and the two accessory product IDs, so they need no open connection. The switch
 * sequence runs in a fixed order: it reads the protocol version, sends six identifying strings by
 * index, then issues the start request. Each step must succeed before the next one is sent.
 */
package org.cyveria.mirror.headunit;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for recognising Android devices on the USB host and switching them into accessory mode.
 */

public final class UsbHostSetup {
    private static final String TAG = "UsbHostSetup";

    // Vendor IDs treated as Android devices
    private static final Set<Integer> VENDOR_IDS = new HashSet<>();
    static {
        // Filled once at class load. Membership here is the only test isAndroidDevice applies, so
        // a phone whose vendor ID is not listed is never reported as Android.
        VENDOR_IDS.add(6353);
        VENDOR_IDS.add(1256);
        VENDOR_IDS.add(8888);
        VENDOR_IDS.add(2996);
        VENDOR_IDS.add(4100);
        VENDOR_IDS.add(4817);
        VENDOR_IDS.add(13211);
        VENDOR_IDS.add(10007);
        VENDOR_IDS.add(1282);
        VENDOR_IDS.add(7994);
        VENDOR_IDS.add(7054);
        VENDOR_IDS.add(5845);
        VENDOR_IDS.add(3705);
        VENDOR_IDS.add(2821);
        VENDOR_IDS.add(7569);
        VENDOR_IDS.add(1207);
        VENDOR_IDS.add(4633);
        VENDOR_IDS.add(16700);
        VENDOR_IDS.add(1020);
        VENDOR_IDS.add(10623);
        VENDOR_IDS.add(8711);
        VENDOR_IDS.add(1161);
        VENDOR_IDS.add(1221);
        VENDOR_IDS.add(3868);
        VENDOR_IDS.add(2334);
        VENDOR_IDS.add(1044);
        VENDOR_IDS.add(7813);
        VENDOR_IDS.add(10013);
        VENDOR_IDS.add(8222);
        VENDOR_IDS.add(6565);
        VENDOR_IDS.add(4251);
        VENDOR_IDS.add(3118);
        VENDOR_IDS.add(1008);
        VENDOR_IDS.add(8980);
        VENDOR_IDS.add(32903);
        VENDOR_IDS.add(1662);

        VENDOR_IDS.add(9248);
        VENDOR_IDS.add(9443);
        VENDOR_IDS.add(8726);
        VENDOR_IDS.add(8759);
        VENDOR_IDS.add(1154);
        VENDOR_IDS.add(6473);
        VENDOR_IDS.add(6127);
        VENDOR_IDS.add(8198);
        VENDOR_IDS.add(9699);
        VENDOR_IDS.add(3504);
        VENDOR_IDS.add(3725);
        VENDOR_IDS.add(1033);
        VENDOR_IDS.add(8320);
        VENDOR_IDS.add(2389);
        VENDOR_IDS.add(8921);
        VENDOR_IDS.add(8791);
        VENDOR_IDS.add(10294);
        VENDOR_IDS.add(4265);
        VENDOR_IDS.add(7501);
        VENDOR_IDS.add(1137);
        VENDOR_IDS.add(1242);
        VENDOR_IDS.add(5730);
        VENDOR_IDS.add(10724);
        VENDOR_IDS.add(7493);
        VENDOR_IDS.add(1478);
        VENDOR_IDS.add(1032);
        VENDOR_IDS.add(8711);
        VENDOR_IDS.add(1245);
        VENDOR_IDS.add(8019);
        VENDOR_IDS.add(10665);
        VENDOR_IDS.add(1356);
        VENDOR_IDS.add(4046);
        VENDOR_IDS.add(7099);
        VENDOR_IDS.add(7433);
        VENDOR_IDS.add(9024);
        VENDOR_IDS.add(1105);
        VENDOR_IDS.add(2352);
        VENDOR_IDS.add(10825);
        VENDOR_IDS.add(57408);
        VENDOR_IDS.add(1329);
        VENDOR_IDS.add(10518);
        VENDOR_IDS.add(7871);
        VENDOR_IDS.add(6610);
        VENDOR_IDS.add(10821);
        VENDOR_IDS.add(39861);
        VENDOR_IDS.add(11669);
        VENDOR_IDS.add(11022);
        VENDOR_IDS.add(10864);
    }

    /**
     * Product IDs a device reports once it is in accessory mode; in decimal, 0x2D00 is 11520 and
     * 0x2D01 is 11521.
     */
    private final static int ACCESSORY_PRODUCT_ID0 = 0x2D00;
    private final static int ACCESSORY_PRODUCT_ID1 = 0x2D01;

    /**
     * Private constructor, since every member is static.
     */
    private UsbHostSetup() {}

    /**
     * Returns true only when the vendor ID is in VENDOR_IDS and the product ID is one of the two
     * accessory IDs. For example, vendor 6353 with product 0x2D01 gives true, while vendor 6353
     * with any other product gives false.
     */
    public static boolean processDevice(UsbDevice d, Context context) {
        boolean isAndroidAccessory = VENDOR_IDS.contains(d.getVendorId()) &&
                (d.getProductId() == ACCESSORY_PRODUCT_ID0 ||
                        d.getProductId() == ACCESSORY_PRODUCT_ID1);

        Log.i(TAG, "processDevice(), isAndroidAccessory = " + isAndroidAccessory);
        if (isAndroidAccessory) {
            Log.i(TAG, "processDevice 002");
            Log.i(TAG, "processDevice 003");
            //The device has the Android Accessory mode enabled, return
            return true;
        }


        return false;
    }

    /**
     * Tests the vendor ID alone, so a listed vendor returns true in both normal and accessory
     * mode, whatever its product ID.
     */
    public static boolean isAndroidDevice(UsbDevice d, Context context) {
        boolean isAndroidDevice = VENDOR_IDS.contains(d.getVendorId());

        Log.i(TAG, "processDevice(), isAndroidDevice = " + isAndroidDevice);
        if (isAndroidDevice) {
            return true;
        }


        return false;
    }

    /**
     * Applies the same vendor-plus-product test as processDevice, so the two methods give the same
     * result for any device.
     */
    public static boolean isAOAMode(UsbDevice d, Context context) {
        boolean isAndroidAccessory = VENDOR_IDS.contains(d.getVendorId()) &&
                (d.getProductId() == ACCESSORY_PRODUCT_ID0 ||
                        d.getProductId() == ACCESSORY_PRODUCT_ID1);

        Log.i(TAG, "processDevice(), isAndroidAccessory = " + isAndroidAccessory);
        if (isAndroidAccessory) {
            Log.i(TAG, "processDevice 002");
            Log.i(TAG, "processDevice 003");
            //The device has the Android Accessory mode enabled, return
            return true;
        }


        return false;
    }


    /* Switching the device into Android Open Accessory mode. */
    private static final int USB_TIMEOUT_MS = 100000;

    /**
     * Identity strings sent to the phone, each tagged with one of the AOAP_STR indices below so
     * the phone can tell which field it is receiving.
     */
    private static final String ACCESSORY_MANUFACTURER_NAME = "Android";
    private static final String ACCESSORY_MODEL_NAME = "Android Auto";

    private static final String ACCESSORY_DESCRIPTION = "Android Auto";
    private static final String ACCESSORY_URI = "http://www.android.com/auto";
    private static final String ACCESSORY_SERIAL_NUMBER = "0000000012345678";
    private static final String ACCESSORY_VERSION = "1.0";

    /**
     * String indices for the send-string request; each value goes in the transfer's index field.
     */
    private static final int AOAP_STR_MANUFACTURER_NAME = 0;
    private static final int AOAP_STR_MODEL_NAME = 1;
    private static final int AOAP_STR_DESCRIPTION = 2;
    private static final int AOAP_STR_VERSION = 3;
    private static final int AOAP_STR_URI = 4;
    private static final int AOAP_STR_SERIAL_NUMBER = 5;

    /**
     * Needs a connection already opened to the device. It stops at the first failing step and
     * returns false, leaving any strings already sent in place. A protocol version of 0, or a
     * failed read that yields -1, ends it before anything is written. On success the device is
     * expected to reappear with an accessory product ID, which is what processDevice and isAOAMode
     * match.
     */
    private static boolean switchAccessory(final UsbDeviceConnection connection) {
        Log.d(TAG, "switchAccessory 000");
        int protocol = getAccessoryProtocol(connection);

        if (protocol <= 0) {
            Log.d(TAG, String.format("Incorrect accessory protocol %d", protocol));
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_MANUFACTURER_NAME, ACCESSORY_MANUFACTURER_NAME)) {
            Log.d(TAG, "Unable to send manufacturer name");
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_MODEL_NAME, ACCESSORY_MODEL_NAME)) {
            Log.d(TAG, "Unable to send model name");
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_DESCRIPTION, ACCESSORY_DESCRIPTION)) {
            Log.d(TAG, "Unable to send description");
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_VERSION, ACCESSORY_VERSION)) {
            Log.d(TAG, "Unable to send version");
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_URI, ACCESSORY_URI)) {
            Log.d(TAG, "Unable to send URI");
            return false;
        }

        if (!sendAccessoryString(connection, AOAP_STR_SERIAL_NUMBER, ACCESSORY_SERIAL_NUMBER)) {
            Log.d(TAG, "Unable to send serial number");
            return false;
        }

        if (!startAccessory(connection)) {
            Log.d(TAG, "Unable to start accessory mode");
            return false;
        }
        Log.d(TAG, "switchAccessory 001");

        return true;
    }

    /**
     * Sends request 52 with the string's bytes in the default charset. It counts as a success only
     * when the transferred byte count equals the string's length; for "Android Auto" that is 12.
     */
    private static boolean sendAccessoryString(final UsbDeviceConnection connection, final int type, final String string) {
        return sendAccessoryControlTransfer(connection, 52, type, string.getBytes()) == string.length();
    }

    /**
     * Request 53 carries no data, so controlTransfer returns 0 on success and a negative value on
     * failure.
     */
    private static boolean startAccessory(final UsbDeviceConnection connection) {
        return sendAccessoryControlTransfer(connection, 53, 0, null) == 0;
    }

    /**
     * Reads a two-byte answer to request 51 and combines it low byte first, so bytes {2, 0} give
     * 2. A short or failed read returns -1.
     */
    private static int getAccessoryProtocol(final UsbDeviceConnection connection) {
        byte[] response = new byte[2];

        if (connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_IN, 51, 0, 0, response, response.length, USB_TIMEOUT_MS) == response.length) {
            return (response[1] << 8)   + (response[0]);
        } else {
            return -1;
        }
    }

    /**
     * Issues a vendor-type, host-to-device control transfer with value 0, passing a length of 0
     * when buffer is null. It returns the transferred byte count or a negative error, and each
     * call may block for up to USB_TIMEOUT_MS, which is 100 seconds.
     */
    private static int sendAccessoryControlTransfer(final UsbDeviceConnection connection, final int operation, final int index, final byte[] buffer) {
        return connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT, operation, 0, index, buffer, buffer == null ? 0 : buffer.length, USB_TIMEOUT_MS);
    }
}
