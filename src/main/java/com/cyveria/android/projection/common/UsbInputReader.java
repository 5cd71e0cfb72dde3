package com.cyveria.android.projection.common;

import java.io.IOException;

// 从USB口读取数据, 用两倍mMinBufferLength长度的缓存片段保存多读的数据
public class UsbInputReader
{
	/**
	 * read returns only after exactly count bytes are delivered or an exception is thrown. Extra
	 * bytes read from the device wait in mBufferFragment for the next call.
	 */
	private final RawUsbInputReader mUsbInputReader;
	private final int mMinBufferLength;
	private final byte[] mBufferFragment;
	private int mFragBufferEndPosition = 0;
	private int mFragBufferStartPosition = 0;

	public interface RawUsbInputReader
	{
		int read(byte[] buffer, int offset, int count) throws IOException;
	}

	public UsbInputReader(RawUsbInputReader rawUsbInputReader, int minBufferLength)
	{
		mUsbInputReader = rawUsbInputReader;
		mMinBufferLength = minBufferLength;
		/*
		 * Two times the minimum buffer length: the data still missing when
		 * reading into the fragment is at most the minimum buffer length,
		 * plus one read of the minimum buffer length.
		 */
		mBufferFragment = new byte[minBufferLength*2];
	}

	// 先从缓存片段中取出上次多读的数据, 再从USB口读取剩余数据;
	// 读满count个字节, 放入byte[]数组buffer的offset开始位置
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		// Check remaining data in buffer fragment
		int fragBufferCount = mFragBufferEndPosition-mFragBufferStartPosition;
		int copySize = count;

		if (fragBufferCount > 0) {
			int copyLargestSize = Math.min(count, fragBufferCount);

			// Copy fragmented buffer data into buffer
			System.arraycopy(mBufferFragment, mFragBufferStartPosition, buffer, offset, copyLargestSize);
			// With 100 bytes buffered and count 30, only the fragment is used: 30 bytes are
			// copied, start advances to 30, and 70 remain.
			if (fragBufferCount >= copySize) {	// =表示全部读完了
				mFragBufferStartPosition += copySize;
				return copySize;
			}
			
			// Otherwise the whole fragment has been consumed, and only the remainder is read
			// below.
			copySize -= fragBufferCount;
			offset += fragBufferCount;
		}
		
		// Start location again
		mFragBufferEndPosition = 0;
		// The fragment is empty here, so refilling starts at 0. This keeps the later chunked reads
		// inside the 2*min array.
		mFragBufferStartPosition = 0;

		final Thread thread = Thread.currentThread();

		// 剩余长度大于mMinBufferLength时直接读入目标buffer
		while (copySize > mMinBufferLength) {
			// isInterrupted does not clear the flag, so later calls on this thread also throw. A
			// read returning 0 simply retries.
			if (thread.isInterrupted()) {
				throw new IOException("interrupted");
			}
			int readCount = mUsbInputReader.read(buffer, offset, copySize);
			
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
			int readCount = mUsbInputReader.read(mBufferFragment, mFragBufferEndPosition, mMinBufferLength);
			if (readCount > 0) {
				// Just increment the end marker location
				mFragBufferEndPosition += readCount;
			} else if (readCount < 0) {
				throw new IOException("read failed " + readCount);
			}
		}

		// Copy fragmented buffer data into buffer
		System.arraycopy(mBufferFragment, 0, buffer, offset, copySize);
		
		// Bytes between copySize and end stay in the fragment for the next call.
		mFragBufferStartPosition += copySize;
		
		return count;
	}
}
