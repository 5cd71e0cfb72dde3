/*
 * Pools direct ByteBuffers in three size classes (up to 512 B, up to 16 KiB, larger) so callers
 * can reuse native memory. Lists and locks are static and shared by every instance; each
 * constructor call adds 10 medium, 10 large and 60 small buffers. getBuffer takes from the
 * matching list or allocates, and returnBuffer resets a buffer and files it by capacity.
 */
package com.cyveria.android.auto.audio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class BufferPool {
    private final static int SMALL_BUFFER_LIMIT = 0x0200;  //小于等于 512 Byte
    private final static int MEDIUM_BUFFER_LIMIT = 0x4000;  //小于等于 16 KBytes
    private final static int LARGE_BUFFER_SIZE = 0x40000; //大于16KBytes, 大小固定为 256 KBytes
    private final static int NUM_INITIAL_MEDIUM_LARGE_BUFFERS = 10; // 10 个16 KBytes的buff,
// 10个 256 KBytes的 buffer
    private final static int NUM_INITIAL_SMALL_BUFFERS = 60; // 60 个512 Bytes的Buffer

    private static final LinkedList<ByteBuffer> mSmallFreeBuffers = new LinkedList<>();
    private static final LinkedList<ByteBuffer> mMediumFreeBuffers = new LinkedList<>();
    private static final LinkedList<ByteBuffer> mLargeFreeBuffers = new LinkedList<>();

    private static final ReentrantLock mSmallBufferLock = new ReentrantLock();
    private static final ReentrantLock mMediumBufferLock = new ReentrantLock();
    private static final ReentrantLock mLargeBufferLock = new ReentrantLock();

    /**
     * Each construction appends another full set, so building two pools doubles the free lists.
     */
    public BufferPool() {
        for (int i = 0; i < NUM_INITIAL_MEDIUM_LARGE_BUFFERS; i++) {
            ByteBuffer mediumNewBuffer = ByteBuffer.allocateDirect(MEDIUM_BUFFER_LIMIT);
            mMediumFreeBuffers.add(mediumNewBuffer);

            ByteBuffer largeNewBuffer = ByteBuffer.allocateDirect(LARGE_BUFFER_SIZE);
            mLargeFreeBuffers.add(largeNewBuffer);
        }

        for (int i = 0; i<NUM_INITIAL_SMALL_BUFFERS; i++) {
            mSmallFreeBuffers.add(ByteBuffer.allocateDirect(SMALL_BUFFER_LIMIT));
        }
    }

    public static ByteBuffer getBuffer(int bufferSize) {
        ByteBuffer newBuffer;
        ReentrantLock bufferLock;
        LinkedList<ByteBuffer> linkedList;
        // Class is chosen by requested size: 100 bytes maps to small, 1000 to medium, 20000 to
        // large.
        if (bufferSize <= SMALL_BUFFER_LIMIT) {
            bufferLock = mSmallBufferLock;
            linkedList = mSmallFreeBuffers;
        } else if (bufferSize <= MEDIUM_BUFFER_LIMIT) {
            bufferLock = mMediumBufferLock;
            linkedList = mMediumFreeBuffers;
        } else {
            bufferLock = mLargeBufferLock;
            linkedList = mLargeFreeBuffers;
        }
        bufferLock.lock();
        // The lock is released before allocating; a fresh buffer has exactly bufferSize capacity.
        if (linkedList.isEmpty()) {
            bufferLock.unlock();
            return ByteBuffer.allocateDirect(bufferSize);
        } else {
            newBuffer = (ByteBuffer)linkedList.removeFirst();
            bufferLock.unlock();
        }

        // Pooled large buffers are 256 KiB, so a 300000-byte request takes one, finds it too small
        // and allocates new; the taken buffer is not put back.
        if (newBuffer.capacity() < bufferSize) {
            return ByteBuffer.allocateDirect(bufferSize);
        }

        ((Buffer) newBuffer).limit(bufferSize);
        // Limit equals the requested size; position is 0 after returnBuffer's rewind or for a new
        // buffer.
        return newBuffer;
    }

    /**
     * Filed by capacity, not by last requested size, and added at the head so the latest return is
     * reused first. A fresh 1000-byte buffer joins the medium list, and a later getBuffer(16000)
     * that takes it will allocate anew.
     */
    public static void returnBuffer(ByteBuffer oldBuffer) {
        int bufferSize = oldBuffer.capacity();
        ((Buffer) oldBuffer).limit(bufferSize);
        ((Buffer) oldBuffer).rewind();

        ReentrantLock bufferLock;
        LinkedList<ByteBuffer> linkedList;

        if (bufferSize <= SMALL_BUFFER_LIMIT) {
            bufferLock = mSmallBufferLock;
            linkedList = mSmallFreeBuffers;
        } else if (bufferSize <= MEDIUM_BUFFER_LIMIT) {
            bufferLock = mMediumBufferLock;
            linkedList = mMediumFreeBuffers;
        } else {
            bufferLock = mLargeBufferLock;
            linkedList = mLargeFreeBuffers;
        }
        bufferLock.lock();
        linkedList.addFirst(oldBuffer);
        bufferLock.unlock();
    }
}
