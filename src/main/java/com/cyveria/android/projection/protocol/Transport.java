package com.cyveria.android.projection.protocol;

import java.io.IOException;

/**
 * Byte channel passed to start(). read may return fewer bytes than requested, so callers loop
 * until done.
 */
public interface Transport {

	/**
	 * Reads available data to the given buffer.
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return the number of bytes actually read.
	 * @throws IOException
	 */
	int read(byte[] buffer, int offset, int length) throws IOException;

	/**
	 * Sends given data to the peer.
	 * @param buffer
	 * @param offset
	 * @param length
	 * @throws IOException
	 */
	void write(byte[] buffer, int offset, int length) throws IOException;
	
	void stopTransport();
}
