/*
 * Adapts a pair of plain Java streams to the Transport interface, passing read and write straight
 * to the given streams and closing both on stopTransport.
 */
package com.cyveria.android.projection.transport;

import android.util.Log;

import com.cyveria.android.projection.protocol.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransport implements Transport {

    private static final String TAG = "AHU.TRANSPORT";

    private final InputStream mInputStream;
    private final OutputStream mOutputStream;

    public StreamTransport(InputStream inputStream, OutputStream outputStream) {
        mInputStream = inputStream;
        mOutputStream = outputStream;
    }

    @Override
    public void stopTransport() {
        // If closing the input stream throws, the output stream is not closed and the failure is
        // only logged.
        try {
            mInputStream.close();
            mOutputStream.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close streams: " + e);
        }
    }

    @Override
    public int read(byte[] buffer, int start_offset, int len) throws IOException {
        // Returns whatever the stream returns, including -1 at end of stream, so callers must
        // handle short and negative counts.
        return mInputStream.read(buffer, start_offset, len);
    }

    @Override
    public void write(byte[] bytes, int start_offset, int len) throws IOException {
        mOutputStream.write(bytes, start_offset, len);
    }
}
