package com.cyveria.android.projection.common;

import java.io.IOException;

/**
 * 从Wifi读取数据, 用两倍mMinBufferLength长度的缓存片段保存多读的数据
 */
public class WifiInputReader
{
	/**
	 * Same contract as the USB reader: read fills exactly count bytes or throws, and surplus bytes
	 * stay in mBufferFragment for the next call.
	 */
	private final RawWifiInputReader mWifiInputReader;
	private final int mMinBufferLength;
	private final byte[] mBufferFragment;	// buffer片段; 长度=mMinBufferLength*2
	private int mFragBufferEndPosition = 0;
	private int mFragBufferStartPosition = 0;

	public interface RawWifiInputReader
	{
		int read(byte[] buffer, int offset, int count) throws IOException;
	}

	public WifiInputReader(RawWifiInputReader rawWifiInputReader, int minBufferLength)
	{
		mWifiInputReader = rawWifiInputReader;
		mMinBufferLength = minBufferLength;
		/*
		 * Two times the minimum buffer length: the data still missing when
		 * reading into the fragment is at most the minimum buffer length,
		 * plus one read of the minimum buffer length.
		 */
		mBufferFragment = new byte[minBufferLength*2];
	}

	// 先从缓存片段中取出上次多读的数据, 再从Wifi读取剩余数据;
	// 读满count个字节, 放入buffer的offset开始位置
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		// Check remaining data in buffer fragment
		int fragBufferCount = mFragBufferEndPosition-mFragBufferStartPosition;
		int copySize = count;

		if (fragBufferCount > 0) {
			int copyLargestSize = Math.min(count, fragBufferCount);

			// Copy fragmented buffer data into buffer
			System.arraycopy(mBufferFragment, mFragBufferStartPosition, buffer, offset, copyLargestSize);
			// Enough buffered data serves the call alone. With 100 buffered and count 30, start
			// moves to 30 and 70 bytes are left.
			if (fragBufferCount >= copySize) {
				mFragBufferStartPosition += copySize;
				return copySize;
			}
			
			// Otherwise all fragment bytes were used, and only the rest comes from the raw reader.
			copySize -= fragBufferCount;
			offset += fragBufferCount;
		}
		
		// Start location again
		mFragBufferEndPosition = 0;
		// The fragment is fully drained, so reuse starts at offset 0. Without this, the chunked
		// reads below could run past the 2*min array.
		mFragBufferStartPosition = 0;

		final Thread thread = Thread.currentThread();

		// 剩余长度大于mMinBufferLength时直接读入目标buffer
		while (copySize > mMinBufferLength) {
			// The interrupt flag is only tested, never cleared. A read result of 0 loops again
			// without progress.
			if (thread.isInterrupted()) {
				throw new IOException("interrupted");
			}
			int readCount = mWifiInputReader.read(buffer, offset, copySize);
			
			if (readCount > 0) {
				// Move offset and decrement copy size
				copySize -= readCount;
				offset += readCount;
			} else if (readCount < 0) {
				throw new IOException("read failed " + readCount);
			}
		}
		
		// 剩余部分先读入缓存片段, 多读的数据留给下次
		while (copySize > mFragBufferEndPosition) {
			if (thread.isInterrupted()) {
				throw new IOException("interrupted");
			}
			int readCount = mWifiInputReader.read(mBufferFragment, mFragBufferEndPosition, mMinBufferLength);
			if (readCount > 0) {
				// Just increment the end marker location
				mFragBufferEndPosition += readCount;
			} else if (readCount < 0) {
				throw new IOException("read failed " + readCount);
			}
		}

		// Copy fragmented buffer data into buffer
		System.arraycopy(mBufferFragment, 0, buffer, offset, copySize);
		
		// Bytes past copySize remain in the fragment, and start marks where the next call begins.
		mFragBufferStartPosition += copySize;
		
		return count;
	}
}
