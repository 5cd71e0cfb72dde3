/*
 * Keeps three static free lists of direct ByteBuffers (512 bytes, 16 KiB and 256 KiB), so callers
 * can borrow a buffer with getBuffer and hand it back with returnBuffer instead of allocating each
 * time. Both methods pick a list by the same size thresholds: the requested length on the way out,
 * the capacity on the way back. Each list has its own lock. The lists are static, so each
 * constructor call adds another 80 buffers to the shared pool, while the static methods work
 * without any instance and allocate fresh buffers when a list is empty.
 */
package com.cyveria.android.projection.common;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class BufferPool
{
	private static final int MEDIUM_BUFFER_LIMIT = 1024*16;
	private static final int LARGE_BUFFER_SIZE = 1024*256;
	private static final int	NUM_INITIAL_MEDIUM_LARGE_BUFFERS	= 10;
	private static final int	NUM_INITIAL_SMALL_BUFFERS = 60;
	private static final int SMALL_BUFFER_LIMIT = 512;	// 小=512大小的ByteBuffer的Pool; 中=16k, 大=256k
	
	private final static LinkedList<ByteBuffer> mLargeFreeBuffers = new LinkedList<ByteBuffer>();
	private final static LinkedList<ByteBuffer> mMediumFreeBuffers = new LinkedList<ByteBuffer>();
	private final static LinkedList<ByteBuffer> mSmallFreeBuffers = new LinkedList<ByteBuffer>();
	
	private final static ReentrantLock mSmallBufferLock = new ReentrantLock();
	private final static ReentrantLock mMediumBufferLock = new ReentrantLock();
	private final static ReentrantLock mLargeBufferLock = new ReentrantLock();

	/**
	 * BufferPool创建16k和256k两种大小的ByteBuffer各10个; 和512大小的小ByteBuffer 60个
	 */
	public BufferPool()
	{
		for (int i = 0; i < NUM_INITIAL_MEDIUM_LARGE_BUFFERS; i++) {
			mMediumFreeBuffers.add(ByteBuffer.allocateDirect(MEDIUM_BUFFER_LIMIT));
			mLargeFreeBuffers.add(ByteBuffer.allocateDirect(LARGE_BUFFER_SIZE));
		}
		for (int i = 0; i < NUM_INITIAL_SMALL_BUFFERS; i++) {
			mSmallFreeBuffers.add(ByteBuffer.allocateDirect(SMALL_BUFFER_LIMIT));
		}
	}

	/**
	 * 根据reqLength小于等于512、（大于512但是小于等于16*1024）或大于16*1024, 分别到小、中、大的ByteBuffer池中获取
	 * @param reqLength : 所需的buffer size
	 * @return limit为reqLength的ByteBuffer
	 */
	public static ByteBuffer getBuffer(int reqLength)
	{
		LinkedList<ByteBuffer> freeBufferList;
		ReentrantLock lock;

		// Requests up to 512 bytes use the small list, 513 to 16384 the medium list, and anything
		// larger the large list; for example, reqLength 1000 picks the medium list.
		if (reqLength <= SMALL_BUFFER_LIMIT) {
			freeBufferList = mSmallFreeBuffers;
			lock = mSmallBufferLock;
		} else if (reqLength <= MEDIUM_BUFFER_LIMIT) {
			freeBufferList = mMediumFreeBuffers;
			lock = mMediumBufferLock;
		} else {
			freeBufferList = mLargeFreeBuffers;
			lock = mLargeBufferLock;
		}
		
		// 从free（空闲）buffer列表中取出
		lock.lock();	// 同步
		// The unlock comes before the early return because that path skips the later unlock; the
		// fresh buffer has capacity and limit equal to reqLength and position 0.
		if (freeBufferList.isEmpty()) {
			lock.unlock(); // buffer列表为空, 新创建
			return ByteBuffer.allocateDirect(reqLength);
		}
		// remove first ByteBuffer from freeBufferList
		ByteBuffer resultBuffer = freeBufferList.removeFirst();	// 注意从链表头取
		lock.unlock();
		// Only the large list can fall short: a request of 300000 bytes takes a 256 KiB buffer,
		// fails this check and gets a freshly allocated buffer of 300000 bytes instead.
		if (resultBuffer.capacity() < reqLength) {	// 出来的buffer的capacity < reqLength, 不可以用, 新创建
			return ByteBuffer.allocateDirect(reqLength);
		}
		// Position stays at 0 from the rewind in returnBuffer, so the caller sees exactly
		// reqLength bytes starting at index 0.
		resultBuffer.limit(reqLength);
		
		return resultBuffer;
	}

	/**
	 * 根据buffer的容量大小存储到小(<=512)、中(<=16k)或大的ByteBuffer池中
	 * @param returnedBuffer
	 */
	public static void returnBuffer(ByteBuffer returnedBuffer)
	{
		LinkedList<ByteBuffer> freeBufferList;
		ReentrantLock lock;
		
		int bufferCapacity = returnedBuffer.capacity();
		// Resetting limit to capacity and position to 0 lets getBuffer apply a new limit to a
		// clean buffer; the list is chosen by capacity, so an on-demand 300000-byte buffer joins
		// the large list.
		returnedBuffer.limit(bufferCapacity);
		returnedBuffer.rewind();

		if (bufferCapacity <= SMALL_BUFFER_LIMIT) {
			freeBufferList = mSmallFreeBuffers;
			lock = mSmallBufferLock;
		} else if (bufferCapacity <= MEDIUM_BUFFER_LIMIT) {
			freeBufferList = mMediumFreeBuffers;
			lock = mMediumBufferLock;
		} else {
			freeBufferList = mLargeFreeBuffers;
			lock = mLargeBufferLock;
		}
		lock.lock();
		// addFirst here and removeFirst in getBuffer make each list last-in first-out, so the most
		// recently returned buffer is handed out next.
		freeBufferList.addFirst(returnedBuffer);	// 放回时在链表头存储buffer
		lock.unlock();
	}

}
