/*
 * Recycles direct ByteBuffers in three size classes: up to 512 bytes, up to 16 KiB, and anything
 * larger. Each class has its own static free list and its own lock. getBuffer chooses the class
 * from the requested capacity and reuses the head of that list or allocates a new buffer.
 * returnBuffer resets the buffer and pushes it back onto the class matching its own capacity.
 */
package com.cyveria.apple.carplay.audio;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class BufferPool {
    private static final int SMALL_BUFFER_LIMIT = 512;
    private static final int MEDIUM_BUFFER_LIMIT = 16 * 1024;
    private static final int LARGE_BUFFER_SIZE = 256 *1024;
    private static final int NUM_INITIAL_SMALL_BUFFERS = 60;
    private static final int NUM_INITIAL_MEDIUM_LARGE_BUFFERS = 10;

    /**
     * The lists are static while the constructor fills them, so each new BufferPool adds another
     * set of buffers to the same shared pool.
     */
    private static final LinkedList<ByteBuffer> mSmallFreeBuffers = new LinkedList<>();
    private static final LinkedList<ByteBuffer> mMediumFreeBuffers = new LinkedList<>();
    private static final LinkedList<ByteBuffer> mLargeFreeBuffers = new LinkedList<>();

    private static final ReentrantLock mSmallBufferLock = new ReentrantLock();
    private static final ReentrantLock mMediumBufferLock = new ReentrantLock();
    private static final ReentrantLock mLargeBufferLock = new ReentrantLock();

    /**
     * Each construction seeds 10 × 16 KiB, 10 × 256 KiB and 60 × 512-byte direct buffers.
     */
    public BufferPool() {
        for (int i = 0; i < NUM_INITIAL_MEDIUM_LARGE_BUFFERS; ++i) {
            mMediumFreeBuffers.add(ByteBuffer.allocateDirect(MEDIUM_BUFFER_LIMIT));
            mLargeFreeBuffers.add(ByteBuffer.allocateDirect(LARGE_BUFFER_SIZE));
        }

        for (int i = 0; i < NUM_INITIAL_SMALL_BUFFERS; ++i) {
            mSmallFreeBuffers.add(ByteBuffer.allocateDirect(SMALL_BUFFER_LIMIT));
        }
    }

    public static ByteBuffer getBuffer(int capacity) {
        ByteBuffer buffer;
        LinkedList<ByteBuffer> bufferSource;
        ReentrantLock bufferPoolLock;

        // Example: a request for 600 bytes is served from the medium list and one for 20000 bytes
        // from the large list.
        if (capacity <= SMALL_BUFFER_LIMIT) {
            bufferSource = mSmallFreeBuffers;
            bufferPoolLock = mSmallBufferLock;
        } else if (capacity <= MEDIUM_BUFFER_LIMIT) {
            bufferSource = mMediumFreeBuffers;
            bufferPoolLock = mMediumBufferLock;
        } else {
            bufferSource = mLargeFreeBuffers;
            bufferPoolLock = mLargeBufferLock;
        }

        bufferPoolLock.lock();
        if (bufferSource.isEmpty()) {
            // The lock is released before allocateDirect, so an allocation for an empty list never
            // holds up other threads.
            bufferPoolLock.unlock();
            buffer = ByteBuffer.allocateDirect(capacity);
        } else {
            buffer =  bufferSource.removeFirst();
            bufferPoolLock.unlock();
            // A pooled buffer can be smaller than the request: a 300 KiB request gets a 256 KiB
            // large buffer, so a fresh buffer is allocated and the pooled one is not put back.
            if (buffer.capacity() < capacity) {
                buffer = ByteBuffer.allocateDirect(capacity);
            } else {
                // The limit equals the requested size; capacity may be larger, and the contents
                // from the previous use are not cleared.
                buffer.limit(capacity);
            }
        }
        return buffer;
    }

    public static void returnBuffer(ByteBuffer buffer) {
        int bufCapacity = buffer.capacity();
        ReentrantLock bufferPoolLock;
        LinkedList<ByteBuffer> bufferSource;

        // Restoring the full limit and a zero position gives the next getBuffer a known starting
        // state.
        buffer.limit(bufCapacity);
        buffer.rewind();

        if (bufCapacity <= SMALL_BUFFER_LIMIT) {
            bufferSource = mSmallFreeBuffers;
            bufferPoolLock = mSmallBufferLock;
        } else if (bufCapacity <= MEDIUM_BUFFER_LIMIT) {
            bufferSource = mMediumFreeBuffers;
            bufferPoolLock = mMediumBufferLock;
        } else {
            bufferSource = mLargeFreeBuffers;
            bufferPoolLock = mLargeBufferLock;
        }

        bufferPoolLock.lock();
        // addFirst together with removeFirst makes each list last-in, first-out.
        bufferSource.addFirst(buffer);
        bufferPoolLock.unlock();
    }
}
