package com.cyveria.android.projection.sink.transport.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import org.cyveria.mirror.util.DigitalTrans;
import com.cyveria.android.projection.transport.DataConnection;
import com.cyveria.android.projection.transport.usb.UsbHostConnection;

import java.util.HashSet;
import java.util.Set;

/**
 * A class for enumerating supported Android devices.
 */
public final class MirrorUsbHostSetup {

    private static final String TAG = "AHU.USB_HOST_CONNECTION";

    // Accessory mode product IDs
    private static final int ACCESSORY_PRODUCT_ID0 = 0x2D00;
    /**
     * These are the Android Open Accessory product IDs a phone reports after it switches. The
     * second is the variant that also exposes ADB.
     */
    private static final int ACCESSORY_PRODUCT_ID1 = 0x2D01;

    // Timeout for USB read and send operations, set to 100 seconds.
    private static final int USB_TIMEOUT_MS = 100000;

    // Send operation request, the identification information of the mobile phone
    private static final int AOAP_STR_MANUFACTURER_NAME = 0,  //Manufacturers
            AOAP_STR_MODEL_NAME = 1,        //Model number
            AOAP_STR_DESCRIPTION = 2,       //Product description
            AOAP_STR_VERSION = 3,           //Edition
            AOAP_STR_URI = 4,               //URL
            AOAP_STR_SERIAL_NUMBER = 5;     //Serial number

    /**
     * Sent as identification strings in index order 0 to 5. The phone uses them to pick an app for
     * the accessory, and offers the URI when none matches.
     */
    private static final String ACCESSORY_MANUFACTURER_NAME = "ExampleVendor";
    private static final String ACCESSORY_MODEL_NAME = "SpeedPlay";
    private static final String ACCESSORY_DESCRIPTION = "SpeedPlay";
    private static final String ACCESSORY_VERSION = "1.0";
    private static final String ACCESSORY_URI = "https://downloads.example/app.apk";
    private static final String ACCESSORY_SERIAL_NUMBER = "1233333333";

    /**
     * Vendor IDs accepted as Android devices. A device with one of these vendor IDs
     * and an accessory product ID is treated as already in accessory mode.
     */
    private static final Set<Integer> VENDOR_IDS = new HashSet<>();

    static {
        // A phone whose vendor is missing here is never seen as switched, so it keeps getting
        // switch requests instead of a connection.
        VENDOR_IDS.add(0x18D1);
        VENDOR_IDS.add(0x04E8);
        VENDOR_IDS.add(0x22B8);
        VENDOR_IDS.add(0x0BB4);
        VENDOR_IDS.add(0x1004);
        VENDOR_IDS.add(0x12D1);
        VENDOR_IDS.add(0x2717);
        VENDOR_IDS.add(0x0502);
        VENDOR_IDS.add(0x1F3A);
        VENDOR_IDS.add(0x1B8E);
        VENDOR_IDS.add(0x16D5);
        VENDOR_IDS.add(0x0E79);
        VENDOR_IDS.add(0x0B05);
        VENDOR_IDS.add(0x1D91);
        VENDOR_IDS.add(0x04B7);
        VENDOR_IDS.add(0x1219);
        VENDOR_IDS.add(0x413C);
        VENDOR_IDS.add(0x03FC);
        VENDOR_IDS.add(0x297F);
        VENDOR_IDS.add(0x2207);
        VENDOR_IDS.add(0x0489);
        VENDOR_IDS.add(0x04C5);
        VENDOR_IDS.add(0x0F1C);
        VENDOR_IDS.add(0x091E);
        VENDOR_IDS.add(0x0414);
        VENDOR_IDS.add(0x1E85);
        VENDOR_IDS.add(0x271D);
        VENDOR_IDS.add(0x201E);
        VENDOR_IDS.add(0x19A5);
        VENDOR_IDS.add(0x109B);
        VENDOR_IDS.add(0x0C2E);
        VENDOR_IDS.add(0x03F0);
        VENDOR_IDS.add(0x2314);
        VENDOR_IDS.add(0x8087);
        VENDOR_IDS.add(0x067E);
        VENDOR_IDS.add(0x2420);
        VENDOR_IDS.add(0x24E3);
        VENDOR_IDS.add(0x2216);
        VENDOR_IDS.add(0x2237);
        VENDOR_IDS.add(0x0482);
        VENDOR_IDS.add(0x1949);
        VENDOR_IDS.add(0x17EF);
        VENDOR_IDS.add(0x2006);
        VENDOR_IDS.add(0x25E3);
        VENDOR_IDS.add(0x0DB0);
        VENDOR_IDS.add(0x0E8D);
        VENDOR_IDS.add(0x0409);
        VENDOR_IDS.add(0x2080);
        VENDOR_IDS.add(0x0955);
        VENDOR_IDS.add(0x22D9);
        VENDOR_IDS.add(0x2257);
        VENDOR_IDS.add(0x2836);
        VENDOR_IDS.add(0x10A9);
        VENDOR_IDS.add(0x1D4D);
        VENDOR_IDS.add(0x0471);
        VENDOR_IDS.add(0x04DA);
        VENDOR_IDS.add(0x1662);
        VENDOR_IDS.add(0x29E4);
        VENDOR_IDS.add(0x1D45);
        VENDOR_IDS.add(0x05C6);
        VENDOR_IDS.add(0x0408);
        VENDOR_IDS.add(0x2207);
        VENDOR_IDS.add(0x04DD);
        VENDOR_IDS.add(0x1F53);
        VENDOR_IDS.add(0x29A9);
        VENDOR_IDS.add(0x054C);
        VENDOR_IDS.add(0x0FCE);
        VENDOR_IDS.add(0x1BBB);
        VENDOR_IDS.add(0x1D09);
        VENDOR_IDS.add(0x2340);
        VENDOR_IDS.add(0x0451);
        VENDOR_IDS.add(0x0930);
        VENDOR_IDS.add(0x2A49);
        VENDOR_IDS.add(0xE040);
        VENDOR_IDS.add(0x0531);
        VENDOR_IDS.add(0x2916);
        VENDOR_IDS.add(0x1EBF);
        VENDOR_IDS.add(0x19D2);
        VENDOR_IDS.add(0x2A45);
        VENDOR_IDS.add(0x9BB5);
        VENDOR_IDS.add(0x2B0E);
        VENDOR_IDS.add(0x2A70);


    }

    // Don't allow instantiation of this class.
    private MirrorUsbHostSetup() {
    }

    //查询USB设备是否进入AOA模式即（hostmode）
    public static boolean isDeviceInAccessoryMode(final UsbDevice usbDevice) {
        // Null counts as not in accessory mode. Both the vendor and the product ID must match. For
        // example, vendor 0x18D1 with product 0x2D01 passes, while the same vendor with any other
        // product ID fails. An accessory product ID under an unlisted vendor also fails.
        if (usbDevice == null) {
            return false;
        }
        boolean isAndroidAccessory;

        int mVid = usbDevice.getVendorId();
        int mPid = usbDevice.getProductId();
        Log.i(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(mVid, 4));
        Log.i(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(mPid, 4));

        //AOA_PRODUCT_IDS
        isAndroidAccessory = VENDOR_IDS.contains(usbDevice.getVendorId()) && (usbDevice.getProductId() == ACCESSORY_PRODUCT_ID0
                || usbDevice.getProductId() == ACCESSORY_PRODUCT_ID1);
        Log.i(TAG, "isDeviceInAccessoryMode(), isAndroidAccessory = " + isAndroidAccessory);

        return isAndroidAccessory;
    }

    /**
     * Processes one of the system-attached android devices.
     * <p>
     * If device is not in Accessory mode,
     * <p>
     * attempt to switch device into Accessory mode and return null.
     *
     * @param usbDevice the device to process
     * @param context   the context used to open a USB connection
     * @return a USB connection or null
     */
    public static DataConnection processDevice(final UsbDevice usbDevice, final Context context) {

        // usbDevice must not be null, since it is dereferenced at once.
        int mVid = usbDevice.getVendorId();
        int mPid = usbDevice.getProductId();
        Log.i(TAG, "vid = 0x" + DigitalTrans.algorismToHEXString(mVid, 4));
        Log.i(TAG, "pid = 0x" + DigitalTrans.algorismToHEXString(mPid, 4));

        boolean isAndroidAccessory;

        //AOA_PRODUCT_IDS
        isAndroidAccessory = VENDOR_IDS.contains(usbDevice.getVendorId()) && (usbDevice.getProductId() == ACCESSORY_PRODUCT_ID0
                || usbDevice.getProductId() == ACCESSORY_PRODUCT_ID1);
        Log.i(TAG, "processDevice(), isAndroidAccessory = " + isAndroidAccessory);

        // A failed open and a sent switch request both return null, so the caller cannot tell them
        // apart. After a successful switch the phone leaves the bus and comes back with an
        // accessory product ID.
        if (!isAndroidAccessory) {
            // Not in accessory mode: open the device and ask it to switch.
            Log.i(TAG, "startHostMode 000000");
            UsbInterface usbInterface = usbDevice.getInterface(0);  //get Interface
            Log.i(TAG, "startHostMode 000001");
            UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            Log.i(TAG, "startHostMode 000002");
            // openDevice gives null when the device cannot be opened, for example without USB
            // permission.
            UsbDeviceConnection usbDeviceConnection = mUsbManager.openDevice(usbDevice);
            if (usbDeviceConnection == null) {
                Log.e(TAG, "startHostMode 000003");
                return null;
            } else {
                Log.e(TAG, "processDevice 001");
                //true: detach the kernel driver if needed before claiming the interface
                usbDeviceConnection.claimInterface(usbInterface, true);
                Log.e(TAG, "processDevice 002");
                // The boolean result is only logged here; null is returned either way.
                switchAccessory(usbDeviceConnection);  //switch to accessory mode  connect USB hostMode
                usbDeviceConnection.releaseInterface(usbInterface);
                usbDeviceConnection.close();
                Log.e(TAG, "processDevice 003");
                return null;
            }
        } else {
            Log.i(TAG, "processDevice 002");
            // Only this branch returns a connection.
            DataConnection dataConnection = new UsbHostConnection(context, usbDevice);
            Log.i(TAG, "processDevice 003");
            return dataConnection;
        }
    }

    /**
     * Checks the accessory protocol, sends the identification strings and starts accessory mode.
     *
     * @param usbDeviceConnection open connection to the device
     * @return true if all requests succeeded
     */
    private static boolean switchAccessory(UsbDeviceConnection usbDeviceConnection) {
        // The protocol is queried first. The six strings must go out before the start request,
        // because the phone reads them when it switches. The first failing step ends the sequence
        // before start is sent, leaving the phone in its normal mode.
        Log.d(TAG, "switchAccessory 000");

        int protocol = getAccessoryProtocol(usbDeviceConnection);

        // 0 means the phone reports no accessory support; -1 means the query itself failed.
        if (protocol <= 0) {
            Log.d(TAG, String.format("Incorrect accessory protocol %d", protocol));

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_MANUFACTURER_NAME, ACCESSORY_MANUFACTURER_NAME)) {
            Log.d(TAG, "Unable to send manufacturer name");

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_MODEL_NAME, ACCESSORY_MODEL_NAME)) {
            Log.d(TAG, "Unable to send model name");

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_DESCRIPTION, ACCESSORY_DESCRIPTION)) {
            Log.d(TAG, "Unable to send description");

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_VERSION, ACCESSORY_VERSION)) {
            Log.d(TAG, "Unable to send version");

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_URI, ACCESSORY_URI)) {
            Log.d(TAG, "Unable to send URI");

            return false;
        }

        if (!sendAccessoryString(usbDeviceConnection, AOAP_STR_SERIAL_NUMBER, ACCESSORY_SERIAL_NUMBER)) {
            Log.d(TAG, "Unable to send serial number");

            return false;
        }

        if (!startAccessory(usbDeviceConnection)) {
            Log.d(TAG, "Unable to start accessory mode");

            return false;
        }

        Log.d(TAG, "switchAccessory 001");
        return true;
    }

    // Encode and send requests as strings.
    private static boolean sendAccessoryString(UsbDeviceConnection usbDeviceConnection, int index, String str) {
        // Success means the reported byte count equals str.length(); for example, "1.0" must
        // report 3. The index selects which identification field the string fills.
        return sendAccessoryControlTransfer(usbDeviceConnection, AOAP_SEND_IDENTIFICATION, index, str.getBytes()) == str.length();
    }


    /**
     * Start connection
     */
    private static final int AOAP_START_ACCESSORY = 53;

    /**
     * Asks the device to start accessory mode.
     *
     * @return true if the request succeeded.
     */
    private static boolean startAccessory(UsbDeviceConnection usbDeviceConnection) {
        int error;
        // There is no data stage, so a successful transfer reports 0 bytes.
        error = sendAccessoryControlTransfer(usbDeviceConnection, AOAP_START_ACCESSORY, 0, null);
        //If successful, it returns 0
        return (error == 0);
    }

    /**
     * Request string
     */
    private static final int AOAP_SEND_IDENTIFICATION = 52;

    /**
     * Query the accessory protocol version; 0 or less means unsupported
     */
    private static final int AOAP_ACCESSORY_GET_PROTOCOL = 51;

    /**
     * Asking an android protocol version number
     *
     * @param usbConn USB device connection
     * @return the protocol version, or -1 if the request failed
     */
    private static int getAccessoryProtocol(UsbDeviceConnection usbConn) {
        // The version comes back as two little-endian bytes, so {0x02, 0x00} gives 2. Any reply
        // length other than 2, including a negative failure code, gives -1.
        byte[] getProtocolCmd = new byte[2];
        int len = usbConn.controlTransfer(UsbConstants.USB_DIR_IN
                        | UsbConstants.USB_TYPE_VENDOR, AOAP_ACCESSORY_GET_PROTOCOL, 0, 0, getProtocolCmd, 2,
                USB_TIMEOUT_MS);
        if (len == 2) {
            return getProtocolCmd[0] + (getProtocolCmd[1] << 8);
        }
        return -1;
    }

    /**
     * Send a vendor request to the Android device
     *
     * @param usbConn     USB device connection
     * @param outCode     Request encoding
     * @param buff        Request index
     * @param controlData USB control transmission data, may be null
     * @return the number of bytes transferred, or a negative value on failure
     */
    private static int sendAccessoryControlTransfer(UsbDeviceConnection usbConn, int outCode, int buff, byte[] controlData) {
        // This is a vendor request from host to device. The value field is always 0 and buff
        // becomes the index field. A null array is sent with length 0.
        int requestType = UsbConstants.USB_DIR_OUT | UsbConstants.USB_TYPE_VENDOR;
        int length = (controlData == null ? 0 : controlData.length);
        return usbConn.controlTransfer(requestType, outCode, 0, buff, controlData, length, USB_TIMEOUT_MS);
    }


}
