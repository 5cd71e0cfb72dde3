/*
 * Carries bytes to a USB device through bulk transfers on interface 0: the constructor opens the
 * device, force-claims the interface and finds one bulk IN and one bulk OUT endpoint, releasing
 * and closing everything if a step fails. Writes are single bulk transfers on the OUT endpoint,
 * while reads go through a UsbInputReader whose raw reader does bulk transfers on the IN endpoint.
 * The mIsOpened flag, set last in the constructor and cleared by stopTransport, gates both paths.
 */
package com.cyveria.android.projection.transport.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.cyveria.android.projection.common.UsbInputReader;
import com.cyveria.android.projection.protocol.Transport;

import java.io.IOException;

public class UsbHostTransport implements Transport {

    private static final String TAG = "AHU.USB_HOST_CONNECTION";

    private final UsbDeviceConnection mAccessoryConnection;
    private final UsbInterface mAccessoryInterface;
    private final UsbEndpoint mBulkInEndpoint;
    private final UsbEndpoint mBulkOutEndpoint;
    private boolean mIsOpened;

    // Buffer size of the input reader.
    private static final int SCRATCH_SIZE = 32768;

    // Bulk transfer timeout of 10 hours.
    private static final int TIMEOUT_MILLIS = 100 * 60 * 60 * 100;

    private final UsbInputReader.RawUsbInputReader mRawUsbInputReader = new UsbInputReader.RawUsbInputReader() {
        @Override
        public int read(byte[] buffer, int start, int maxLen) throws IOException {
            if (!mIsOpened) {
                throw new IOException("USB device is closed");
            }
            int bytesRead = 0;
            try {
                // A null buffer gives a limit of 0, so any request fails the bounds check; for
                // example a 100-byte buffer with start 90 and maxLen 20 needs 110 bytes, so
                // nothing is transferred and 0 is returned.
                int limit = (buffer != null) ? buffer.length : 0;
                if ((start >= 0) && (start + maxLen <= limit)) {
                    // bulkTransfer returns the byte count or a negative value on failure, and that
                    // value is passed back unchanged to UsbInputReader.
                    bytesRead = mAccessoryConnection.bulkTransfer(mBulkInEndpoint, buffer, start, maxLen,
                                        TIMEOUT_MILLIS);
                } else {
                    Log.d(TAG, "Buffer start or length out of bounds.");
                }
            } catch (NullPointerException e) {
                // A NullPointerException raised during the transfer is rethrown as IOException,
                // the checked failure type the Transport read contract declares.
                throw new IOException(e);
            }
            return bytesRead;
        }
    };
    private final UsbInputReader mUsbInputReader = new UsbInputReader(mRawUsbInputReader, SCRATCH_SIZE);

    public UsbHostTransport(UsbManager usbManager, UsbDevice device)
                throws IOException {
        mAccessoryConnection = usbManager.openDevice(device);
        if (mAccessoryConnection == null) {
            throw new IOException("connection failed to open");
        }

        // Only the first interface is used; any other interfaces the device exposes are ignored.
        mAccessoryInterface = device.getInterface(0);

        if(mAccessoryInterface == null) {
            mAccessoryConnection.close();
            throw new IOException("interface not available");
        }
        // The true argument forces the claim, disconnecting a kernel driver bound to the interface
        // if needed.
        if(!mAccessoryConnection.claimInterface(mAccessoryInterface, true)) {
            mAccessoryConnection.close();
            throw new IOException("interface could not be claimed");
        }

        UsbEndpoint bulkInEndpoint = null;
        UsbEndpoint bulkOutEndpoint = null;
        // If the interface lists several bulk endpoints in one direction, the last one found is
        // kept.
        for(int i = 0; i < mAccessoryInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = mAccessoryInterface.getEndpoint(i);
            if(endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if(endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    Log.d(TAG, String.format("Found bulk IN endpoint at %d", i));
                    bulkInEndpoint = endpoint;
                } else if(endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    Log.d(TAG, String.format("Found bulk OUT endpoint at %d", i));
                    bulkOutEndpoint = endpoint;
                }
            }
        }
        // Each failure after the claim releases the interface before closing, so the device is not
        // left claimed.
        if(bulkInEndpoint == null) {
            mAccessoryConnection.releaseInterface(mAccessoryInterface);
            mAccessoryConnection.close();
            throw new IOException("Could not find USB bulk in endpoint");
        }
        if(bulkOutEndpoint == null) {
            mAccessoryConnection.releaseInterface(mAccessoryInterface);
            mAccessoryConnection.close();
            throw new IOException("Could not find USB bulk out endpoint");
        }
        mBulkInEndpoint = bulkInEndpoint;
        mBulkOutEndpoint = bulkOutEndpoint;
        // Connection is already opened by here.
        mIsOpened = true;
    }

    @Override
    public void stopTransport() {
        // Release comes before close because releasing the interface needs the connection still
        // open.
        mAccessoryConnection.releaseInterface(mAccessoryInterface);
        mAccessoryConnection.close();
        mIsOpened = false;
    }

    @Override
    public int read(byte[] buffer, int start_offset, int len) throws IOException {
        if(mIsOpened) {
            return mUsbInputReader.read(buffer, start_offset, len);
        }
        throw new IOException("Connection was closed.");
    }

    @Override
    public void write(byte[] bytes, int start_offset, int len) throws IOException {
        if(mIsOpened) {
            // Only a negative return is treated as failure, so a transferred count below len still
            // returns normally.
            if (mAccessoryConnection.bulkTransfer(mBulkOutEndpoint, bytes, start_offset, len, TIMEOUT_MILLIS) < 0) {
                throw new IOException("Bulk transfer failed.");
            }
        } else {
            throw new IOException("Connection was closed.");
        }
    }
}
