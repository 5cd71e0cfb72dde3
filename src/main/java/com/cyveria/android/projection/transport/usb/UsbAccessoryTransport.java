/*
 * Carries bytes over an opened USB accessory: the constructor opens the accessory's file
 * descriptor and wraps it in one input and one output stream, writes go straight to the output
 * stream, and reads go through a 16384-byte UsbInputReader that pulls from the input stream. The
 * mIsOpened flag gates both directions, and stopTransport closes both streams and then the
 * descriptor.
 */
package com.cyveria.android.projection.transport.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.cyveria.android.projection.common.UsbInputReader;
import com.cyveria.android.projection.protocol.Transport;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsbAccessoryTransport implements Transport {

    private static final String TAG = "AHU.USB_ACC_CONNECTION";

    private static final int USB_ACCESSORY_BUFFER_SIZE = 16384;

    private final ParcelFileDescriptor mParcelAccessoryFd;
    private final InputStream mInputStream;
    private final OutputStream mOutputStream;
    private boolean mIsOpened;

    /**
     * Raw source handed to UsbInputReader; it reads directly from the accessory input stream and
     * does no open check of its own.
     */
    private final UsbInputReader.RawUsbInputReader
            mRawUsbInputReader = new UsbInputReader.RawUsbInputReader() {
        @Override
        public int read(final byte[] buffer, int start_offset, int len) throws IOException {
            return mInputStream.read(buffer, start_offset, len);
        }
    };
    private final UsbInputReader mUsbInputReader =
            new UsbInputReader(mRawUsbInputReader, USB_ACCESSORY_BUFFER_SIZE);

    public UsbAccessoryTransport(UsbManager usbManager, UsbAccessory accessory) throws IOException {
        // openAccessory returning null is turned into an IOException, so a constructed transport
        // always holds a usable descriptor.
        mParcelAccessoryFd = usbManager.openAccessory(accessory);
        if (mParcelAccessoryFd == null) {
            throw new IOException("Unable to open USB accessory");
        }
        FileDescriptor fd = mParcelAccessoryFd.getFileDescriptor();
        mOutputStream = new FileOutputStream(fd);
        mInputStream = new FileInputStream(fd);
        mIsOpened = true;
    }

    @Override
    public void stopTransport() {
        try {
            mInputStream.close();
            mOutputStream.close();
            mParcelAccessoryFd.close();
        } catch (IOException e) {
            Log.d(TAG, "Can't close USB accessory: " + e);
        }
        // The flag is cleared even when closing fails, so later read and write calls throw instead
        // of touching the streams.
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
            mOutputStream.write(bytes, start_offset, len);
        } else {
            throw new IOException("Connection was closed.");
        }
    }
}
