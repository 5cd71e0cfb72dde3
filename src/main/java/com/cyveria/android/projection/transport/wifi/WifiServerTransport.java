/*
 * Moves raw bytes over a socket the caller supplies. Writes go directly to the socket's output
 * stream, and reads go through a WifiInputReader layered on the socket's input stream with a size
 * of 16384. Both calls first check an open flag: the constructor sets it and stopTransport clears
 * it, so use after stopping throws IOException.
 */
package com.cyveria.android.projection.transport.wifi;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.cyveria.android.projection.common.WifiInputReader;
import com.cyveria.android.projection.protocol.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class WifiServerTransport implements Transport {
    private static final String TAG = "WifiServerTransport";
    private final static int WIFI_SOCKET_BUFFER_SIZE = 16384;
    private final Socket mSocket;
    private final OutputStream mOutputStream;
    private final InputStream mInputStream;

    private boolean mIsOpened;
    
    /**
     * mInputStream is read when this method runs rather than when the object is built, which
     * matters because field initializers run before the constructor body assigns the stream.
     */
    private final WifiInputReader.RawWifiInputReader mRawWifiInputReader = 
            new WifiInputReader.RawWifiInputReader() {
        @Override
        public int read(byte[] buffer, int offset, int len) throws IOException {
            return mInputStream.read(buffer, offset, len);
        }
    };
    private final WifiInputReader mWifiInputReader =
            new WifiInputReader(mRawWifiInputReader, WIFI_SOCKET_BUFFER_SIZE);

    public WifiServerTransport(WifiManager wifiManager, Socket socket)
            throws IOException {
        if (socket == null) {
            throw new IOException("Unable to open WIFI server socket");
        }
        mSocket = socket;

        mOutputStream = socket.getOutputStream();
        mInputStream = socket.getInputStream();
        mIsOpened = true;
    }

    @Override
    public void stopTransport() {
        // Closing a socket stream also closes the socket, and closing an already closed Socket has
        // no effect, so the later calls here do not fail for that reason.
        try {
            mInputStream.close();
            mOutputStream.close();
            mSocket.close();
        } catch (IOException e) {
            // Ignore.
            Log.d(TAG, "Can't close WIFI server socket: " + e);
        }
        // Placed outside the try so the transport is marked closed whether or not the closes
        // succeed.
        mIsOpened = false;
    }

    @Override
    public int read(byte[] buffer, int offset, int len)
            throws IOException {
        if (!mIsOpened)
            throw new IOException("Connection was closed.");
        return mWifiInputReader.read(buffer, offset, len);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) throws IOException {
        if (!mIsOpened)
            throw new IOException("Connection was closed.");
        mOutputStream.write(buffer, offset, len);
    }
}
